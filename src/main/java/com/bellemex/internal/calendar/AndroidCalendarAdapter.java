package com.bellemex.internal.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Built on CalendarContract, which requires API 14 and the calendar read and write permissions.
 */
public class AndroidCalendarAdapter extends CalendarAdapter {

    private static final int PROJECTION_ID_INDEX = 0;
	private static final String CALENDAR_SELECTION = CalendarContract.Calendars.VISIBLE + "=1";
    private final String[] projection = { CalendarContract.Calendars._ID, CalendarContract.Calendars.VISIBLE };
          
    public AndroidCalendarAdapter(Context context) {
        this.context = context;
        // Resolved once, here. It stays null when no visible calendar exists or the query returns
        // no cursor.
        this.calendarId = queryCalendarId(getCalendarUri());
    }
    
    @Override
	protected Long queryCalendarId(Uri calendarUri) {
    	Long calendarId = null;
        // Takes the first visible calendar row. No sort order is given, so which calendar comes
        // first is up to the provider.
        Cursor cursor = context.getContentResolver().query(calendarUri, projection, CALENDAR_SELECTION, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            calendarId = cursor.getLong(PROJECTION_ID_INDEX);
        }
        if (cursor != null) {
            cursor.close();
        }
        return calendarId;
	}
    
    @Override
    protected Uri getCalendarUri() {
        return CalendarContract.Calendars.CONTENT_URI;
	}

    @Override
    protected long insertEvent(Long calendarId, CalendarEventBase event) {
		// Get an instance of the Android content resolver
        ContentResolver contentResolver = context.getContentResolver();
		
		// Required variables to create event
        ContentValues values = new ContentValues();
        values.put(
        		CalendarContract.Events.TITLE,
        		event.title);
        values.put(
        		CalendarContract.Events.DESCRIPTION,
        		event.description);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.RRULE, event.recurrenceRule);
        values.put(CalendarContract.Events.STATUS, event.status.getValue());
        
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        // Times are stored as epoch milliseconds. A missing date leaves that column unset; a
        // recurring event takes its length as DURATION instead of DTEND, as the provider requires.
        if (event.startDate != null) {
            values.put(CalendarContract.Events.DTSTART, event.startDate.getTime());
        }
        if (event.endDate != null && event.recurrenceRule != null && event.startDate != null) {
            values.put(CalendarContract.Events.DURATION, "P" + (event.endDate.getTime() - event.startDate.getTime()) / 1000 + "S");
        } else if (event.endDate != null) {
        	values.put(CalendarContract.Events.DTEND, event.endDate.getTime()); 
        }

        // Get events ContentURI and insert
        Uri eventsContentUri = CalendarContract.Events.CONTENT_URI;
        // The new row's id is the last path segment of the returned URI, e.g. ".../events/42"
        // gives 42.
        Uri uri = contentResolver.insert(eventsContentUri, values);

        // Return ID of created event
        String lastPathSegment = uri.getLastPathSegment();
		
        // Return Event ID
        return Long.parseLong(lastPathSegment);
    }
    
    @Override
    protected void deleteReminders(Long eventId) {
    	ContentResolver contentResolver = context.getContentResolver();
    	// The parameterised selection deletes every reminder row for this event id.
    	String selection = CalendarContract.Reminders.EVENT_ID + " = ?";
    	String[] selectionArgs = { String.valueOf(eventId) };
    	contentResolver.delete(CalendarContract.Reminders.CONTENT_URI, selection, selectionArgs);
    }
    
    @Override
    protected long insertReminder(Long eventId, long minutes) {
		// Get an instance of the Android content resolver
		ContentResolver contentResolver = context.getContentResolver();
		
		// Required variables to create a reminder
		ContentValues reminderValues = new ContentValues();
		reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
		// Each reminder is an alert fired the given number of minutes before the start, e.g. 15
		// fires a quarter hour early.
		reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		reminderValues.put(CalendarContract.Reminders.MINUTES, minutes);
		
		// Get ContentURI for dealing with reminders and insert
		Uri remindersContentUri = CalendarContract.Reminders.CONTENT_URI;
		// The reminder id is taken from the last path segment of the returned URI, as in
		// insertEvent.
		Uri uri = contentResolver.insert(remindersContentUri, reminderValues);
        
		// Return ID of created reminder
        String lastPathSegment = uri.getLastPathSegment();
		
        // Return Reminder ID
        return Long.parseLong(lastPathSegment);
	}
}
