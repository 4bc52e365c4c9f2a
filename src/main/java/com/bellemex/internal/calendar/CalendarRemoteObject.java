/*
 * Exposes two asynchronous remote methods under the name "wisp.ai.calendar" that let web content
 * add calendar events. addEventFromICS parses raw ICS text, and addEvent builds a single event
 * from a map. Both pass the resulting calendar to a new CalendarImporter, which asks the user to
 * confirm. setRemoteObjectController must run first, because it supplies the context taken from
 * the dispatcher's web view.
 */
package com.bellemex.internal.calendar;

import android.content.Context;

import com.bellemex.exception.CalendarFormatException;
import com.bellemex.internal.rpc.controller.RemoteObjectAware;
import com.bellemex.internal.rpc.dispatch.RemoteObjectDispatcher;
import com.bellemex.internal.rpc.remote.ParamType;
import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.rpc.remote.ResultHandler;
import com.bellemex.internal.util.RecurrenceRules;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarRemoteObject implements RemoteObjectAware {

    /**
     * Formats are tried from most to least precise; a format is accepted only when it consumes the
     * whole text.
     */
    private static final String[] DATE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd" };

    private Context context;
	RemoteObjectDispatcher controller;
	
	public static RemoteObject buildDescriptor() {
		RemoteObject remoteObject = new RemoteObject(CalendarRemoteObject.class, "wisp.ai.calendar");
		
		final RemoteMethod addEventFromICSString = new RemoteMethod("addEventFromICS", "addEventFromICS", ParamType.STRING);
		final RemoteMethod addEventDescription = new RemoteMethod("addEvent", "addEvent", ParamType.HASHMAP);

		addEventFromICSString.setHandler(new ResultHandler() {
			
		});
		addEventDescription.setHandler(new ResultHandler() {
			
		});

		remoteObject.addAsyncMethod(addEventFromICSString);
		remoteObject.addAsyncMethod(addEventDescription);
	
		return remoteObject;
	}

	@Override
	public void setRemoteObjectController(
			RemoteObjectDispatcher remoteObjectDispatcher) {
		this.controller = remoteObjectDispatcher;
        this.context = this.controller.getWebView().getContext();
	}

	/**
	 * Parses the ICS text and asks the user to add its events.
	 */
	public void addEventFromICS(String ics) throws CalendarFormatException {
		// A null session id is passed because the events are already parsed, and no download
		// occurs.
		CalendarImporter.create(context, null).importEvents(new ICalParser.ICalEventParser().parse(ics));
	}

	/**
	 * Asks the user to add one event given as a calendar event map: summary, description,
	 * location, start and end (ISO 8601), recurrence, and reminder (a date, or milliseconds from
	 * the start).
	 */
	public void addEvent(HashMap<String, Object> description) throws JSONException, ParseException {
		JSONObject json = new JSONObject(description);
		ICalParser.ICalEvent event = new ICalParser.ICalEvent();
		event.title = json.optString("summary", null);
		event.description = json.optString("description", null);
		event.location = json.optString("location", null);
		event.startDate = toDate(json.getString("start"));
		// A missing end makes the event end at its start, giving a zero-length event.
		event.endDate = json.has("end") ? toDate(json.getString("end")) : event.startDate;
		event.recurrenceRule = RecurrenceRules.toRRule(json.optString("recurrence", null));
		String reminder = json.optString("reminder", null);
		if (reminder != null) {
			ICalParser.ICalReminder iCalReminder = new ICalParser.ICalReminder();
			// A signed integer string such as "-900000" becomes an offset; any other value must
			// parse as a date, or toDate throws ParseException.
			if (reminder.matches("-?\\d+")) {
				iCalReminder.offset = Long.parseLong(reminder);
			} else {
				iCalReminder.trigger = toDate(reminder);
			}
			event.getReminders().add(iCalReminder);
		}
		ICalParser.ICalCalendar calendar = new ICalParser.ICalCalendar();
		calendar.getEvents().add(event);
		CalendarImporter.create(context, null).importEvents(calendar);
	}

	private static Date toDate(String value) throws ParseException {
		// "Z" and "+hh:mm" become the "+hhmm" that SimpleDateFormat reads
		String text = value.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		for (String format : DATE_FORMATS) {
			ParsePosition position = new ParsePosition(0);
			Date date = new SimpleDateFormat(format, Locale.US).parse(text, position);
			// The index check rejects partial parses: "yyyy-MM-dd" would parse the front of a
			// timed value but stop before the 'T'.
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		throw new ParseException(value, 0);
	}
}
