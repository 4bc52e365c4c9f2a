/*
 * Copies an ICalEvent's title, location, start and end dates, recurrence rule and description into
 * an insertable event, and always sets its status to confirmed and its transparency to opaque.
 */
package com.bellemex.internal.calendar;

import com.bellemex.internal.calendar.ICalParser.ICalEvent;

public class CalendarEvent extends CalendarEventBase {
    public CalendarEvent(ICalEvent event) {
        title = event.getTitle();
        location = event.getLocation();
        startDate = event.getStartDate();
        endDate = event.getEndDate();
        recurrenceRule = event.getRecurrenceRule();
        description = event.getDescription();
        status = com.bellemex.internal.util.RecurrenceRules.EventStatus.CONFIRMED;
        transparency = com.bellemex.internal.util.RecurrenceRules.EventTransparency.OPAQUE;
    }
}
