package com.bellemex.internal.calendar;

import android.content.Context;
import android.net.Uri;

import com.bellemex.internal.calendar.ICalParser.ICalCalendar;

import java.util.List;

/**
 * Holds the calendar that every imported event is written to. CalendarImporter only imports when
 * hasCalendarId() is true.
 */
public abstract class CalendarAdapter {
    protected Context context;
    protected Long calendarId;

	/**
	 * 60000 ms per minute, so 120000 ms is 2 minutes.
	 */
	private static final int MILLISECOND_MINUTE_CONVERTION_UNIT = (1000 * 60);
    
    public boolean hasCalendarId(){
    	return calendarId != null;
    }
            
    // Gets the calendar uri and returns the first visible calendar
    // We use calendarId to insert all the events and their reminders to calendar
    protected abstract Uri getCalendarUri();
    	
    protected abstract Long queryCalendarId(Uri calendarUri);
    	
    protected abstract long insertEvent(Long calendarId, CalendarEventBase event);
    	
    protected abstract void deleteReminders(Long eventId);

    protected abstract long insertReminder(Long eventId, long minutes);

    /**
     * For each parsed event: insert it, then, only if it has a start date, clear its reminders and
     * add one per parsed reminder.
     */
    protected void importEvents(ICalCalendar calendar) {
        List<ICalParser.ICalEvent> events = calendar.getEvents();
        for (ICalParser.ICalEvent event : events) {
            // Insert an event
            long eventId = insertEvent(calendarId, new CalendarEvent(event));
            // if event start date present insert reminders
            if (event.getStartDate() != null) {
                // Replace existing reminders
            	deleteReminders(eventId);
                List<ICalParser.ICalReminder> reminders = event.getReminders();
                for (ICalParser.ICalReminder iCalReminder : reminders) {
                    // Reminders are offsets in minutes before the start date, which is why this
                    // block requires one.
                    long remindBefore = iCalReminder.minutesBefore(event
                            .getStartDate());
                    insertReminder(eventId, remindBefore);
                }
            }
        }
	}
}
