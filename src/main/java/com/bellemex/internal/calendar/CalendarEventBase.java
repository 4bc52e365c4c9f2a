/*
 * Holds the values an adapter reads when it inserts one event; a subclass fills them in its
 * constructor.
 */
package com.bellemex.internal.calendar;

import java.util.Date;

/**
 * Class wrapping values needed later for event insertion.
 */
public abstract class CalendarEventBase {

    /**
     * When this and both dates are set, AndroidCalendarAdapter stores the event's length as
     * DURATION instead of DTEND.
     */
    protected String recurrenceRule;
    protected com.bellemex.internal.util.RecurrenceRules.EventTransparency transparency;
    protected com.bellemex.internal.util.RecurrenceRules.EventStatus status;
    protected String description;
    protected String location;
    protected Date endDate;
    protected Date startDate;
    protected String title;
}
