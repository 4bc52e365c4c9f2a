/*
 * ICalEventParser.parse unfolds continuation lines and splits each line with parseLine into a
 * name, parameters and a value. It tracks open BEGIN/END components on a stack, filling an
 * ICalEvent for each VEVENT directly inside VCALENDAR and an ICalReminder for each VALARM directly
 * inside such a VEVENT. At END:VEVENT, finish settles the end date and turns end-related alarm
 * offsets into absolute triggers. Dates go through parseDate and durations through parseDuration,
 * in milliseconds. ICalReminder.minutesBefore then turns either kind of trigger into minutes
 * before a start.
 */
package com.bellemex.internal.calendar;

import com.bellemex.exception.CalendarFormatException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the events of an iCalendar (RFC 5545) text: summary, description, location, start, end,
 * recurrence rule and the triggers of their alarms. Every event it returns has a start and an end.
 */
public class ICalParser {

    /**
     * Groups 1 to 3 hold year, month and day (YYYYMMDD). After T, groups 4 to 6 hold hour, minute
     * and second, and group 7 holds a trailing Z.
     */
    private static final Pattern DATE = Pattern.compile("(\\d{4})(\\d{2})(\\d{2})(?:T(\\d{2})(\\d{2})(\\d{2})(Z)?)?");
    /**
     * Group 1 is the sign, then weeks, days, hours, minutes and seconds. Every part is optional,
     * so "P" alone matches and parseDuration rejects it separately.
     */
    private static final Pattern DURATION = Pattern.compile("([+-])?P(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");
    private static final long MINUTE = 60 * 1000L;

    public static class ICalCalendar {
        /**
         * Events are kept in the order their END:VEVENT lines were read.
         */
        private final List<ICalEvent> events = new ArrayList<ICalEvent>();

        public List<ICalEvent> getEvents() {
            return events;
        }
    }

    public static class ICalEvent {
        // set by the parser, and by CalendarRemoteObject for an event described as a map
        String title;
        String location;
        String description;
        String recurrenceRule;
        Date startDate;
        Date endDate;
        /**
         * Reminders are kept in the order their END:VALARM lines were read.
         */
        private final List<ICalReminder> reminders = new ArrayList<ICalReminder>();

        public String getTitle() {
            return title;
        }

        public String getLocation() {
            return location;
        }

        public String getDescription() {
            return description;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        /**
         * The RRULE value, without the "RRULE:" name, or null.
         */
        public String getRecurrenceRule() {
            return recurrenceRule;
        }

        public List<ICalReminder> getReminders() {
            return reminders;
        }
    }

    /**
     * One VALARM: either an offset from the event's start or an absolute time.
     */
    public static class ICalReminder {
        /**
         * Signed milliseconds from a duration TRIGGER, counted from the start. It is unused once
         * trigger is set.
         */
        long offset;
        /**
         * An absolute time. When it is non-null, it wins over offset.
         */
        Date trigger;

        /**
         * With a trigger, the result is start minus trigger in whole minutes, truncated: 90 s
         * before the start gives 1. Without one, offset is negated: -PT15M is -900000 ms and gives
         * 15.
         */
        public long minutesBefore(Date start) {
            return trigger != null ? (start.getTime() - trigger.getTime()) / MINUTE : -offset / MINUTE;
        }
    }

    public static class ICalEventParser {

        /**
         * Throws CalendarFormatException for text that is not a calendar, is cut short, or holds an
         * event without a start or with a value that cannot be read.
         */
        public ICalCalendar parse(String content) throws CalendarFormatException {
            // Set at the first BEGIN:VCALENDAR. A later VCALENDAR does not replace it, so events
            // from a second calendar are added to this one.
            ICalCalendar calendar = null;
            // The stack of open component names, upper-cased, with the innermost on top.
            LinkedList<String> components = new LinkedList<String>();
            ICalEvent event = null;
            ICalReminder reminder = null;
            // The DTEND parameters with the value under the null key, kept for finish.
            Map<String, String> end = null;
            String duration = null;
            boolean endRelatedAlarm = false;
            boolean allDay = false;
            // Alarms of the current event whose TRIGGER has RELATED=END. Their offsets count from
            // the end, which is only known in finish.
            List<ICalReminder> endRelated = new ArrayList<ICalReminder>();

            // unfold: a line break followed by a space or a tab continues the line
            String unfolded = content == null ? "" : content.replaceAll("\r?\n[ \t]", "");
            for (String line : unfolded.split("\r?\n")) {
                if (line.trim().length() == 0) {
                    continue;
                }
                Map<String, String> params = new HashMap<String, String>();
                String name = parseLine(line, params);
                // Removing the value leaves only real parameters in the map.
                String value = params.remove(null);
                // The component around this line, read before BEGIN or END changes the stack. For
                // a BEGIN it is the parent.
                String inside = components.peek();
                // Outside every component, only BEGIN:VCALENDAR is accepted. Lines after the
                // calendar closes are skipped, while any other line before it fails.
                if (components.isEmpty() && !(name.equals("BEGIN") && value.equalsIgnoreCase("VCALENDAR"))) {
                    if (calendar != null) {
                        continue;
                    }
                    throw new CalendarFormatException();
                }
                if (name.equals("BEGIN")) {
                    // Unknown components are pushed too. Their lines then match no branch below,
                    // but their END must still match.
                    components.push(value.toUpperCase(Locale.US));
                    if (value.equalsIgnoreCase("VCALENDAR") && calendar == null) {
                        calendar = new ICalCalendar();
                    } else if (value.equalsIgnoreCase("VEVENT") && "VCALENDAR".equals(inside)) {
                        event = new ICalEvent();
                        end = null;
                        duration = null;
                        endRelated.clear();
                    } else if (value.equalsIgnoreCase("VALARM") && "VEVENT".equals(inside)) {
                        reminder = new ICalReminder();
                        endRelatedAlarm = false;
                    }
                } else if (name.equals("END")) {
                    // END must name the innermost open component, ignoring case, so END:VEVENT
                    // while a VALARM is still open fails.
                    if (!value.equalsIgnoreCase(inside)) {
                        throw new CalendarFormatException();
                    }
                    components.pop();
                    // A null reminder marks a VALARM that was not directly in a VEVENT, so nothing
                    // is added.
                    if (value.equalsIgnoreCase("VALARM") && reminder != null) {
                        event.reminders.add(reminder);
                        if (endRelatedAlarm) {
                            endRelated.add(reminder);
                        }
                        reminder = null;
                    } else if (value.equalsIgnoreCase("VEVENT") && event != null) {
                        // Throws when the event had no DTSTART, failing the whole parse.
                        finish(event, end, duration, allDay, endRelated);
                        calendar.events.add(event);
                        event = null;
                    }
                } else if ("VALARM".equals(inside) && reminder != null) {
                    if (name.equals("TRIGGER")) {
                        // VALUE=DATE-TIME gives an absolute trigger. Otherwise the value is a
                        // duration, from the start unless RELATED=END.
                        if ("DATE-TIME".equalsIgnoreCase(params.get("VALUE"))) {
                            reminder.trigger = parseDate(value, params);
                        } else {
                            reminder.offset = parseDuration(value);
                            endRelatedAlarm = "END".equalsIgnoreCase(params.get("RELATED"));
                        }
                    }
                } else if ("VEVENT".equals(inside) && event != null) {
                    if (name.equals("SUMMARY")) {
                        event.title = unescape(value);
                    } else if (name.equals("DESCRIPTION")) {
                        event.description = unescape(value);
                    } else if (name.equals("LOCATION")) {
                        event.location = unescape(value);
                    } else if (name.equals("RRULE")) {
                        // Kept raw, with no unescaping.
                        event.recurrenceRule = value;
                    } else if (name.equals("DTSTART")) {
                        event.startDate = parseDate(value, params);
                        // Eight characters means a date without a time, which finish treats as all
                        // day.
                        allDay = value.length() == 8;
                    } else if (name.equals("DTEND")) {
                        // Kept with its parameters so finish can pass the TZID to parseDate. DTEND
                        // also wins over DURATION whatever their order.
                        end = params;
                        end.put(null, value);
                    } else if (name.equals("DURATION")) {
                        duration = value;
                    }
                }
            }
            // Fails when no calendar began or some component is still open at the end.
            if (calendar == null || !components.isEmpty()) {
                throw new CalendarFormatException();
            }
            return calendar;
        }

        /**
         * The end is DTEND, else the start plus DURATION, else one day after a start date, else
         * the start itself. Alarms related to the end become absolute triggers.
         */
        private static void finish(ICalEvent event, Map<String, String> end, String duration, boolean allDay,
                List<ICalReminder> endRelated)
                throws CalendarFormatException {
            // An event without DTSTART fails the whole parse.
            if (event.startDate == null) {
                throw new CalendarFormatException();
            }
            if (end != null) {
                event.endDate = parseDate(end.get(null), end);
            } else if (duration != null) {
                event.endDate = new Date(event.startDate.getTime() + parseDuration(duration));
            } else if (allDay) {
                // A fixed 86,400,000 ms is added to the midnight start.
                event.endDate = new Date(event.startDate.getTime() + 24 * 60 * MINUTE);
            } else {
                event.endDate = event.startDate;
            }
            for (ICalReminder reminder : endRelated) {
                // A RELATED=END trigger of -PT5M becomes five minutes before the end.
                reminder.trigger = new Date(event.endDate.getTime() + reminder.offset);
            }
        }

        /**
         * Splits "NAME;PARAM=value;PARAM="quoted":value" into the upper-cased name it returns and
         * the params it fills, with the value under the null key.
         */
        private static String parseLine(String line, Map<String, String> params) throws CalendarFormatException {
            String name = null;
            String param = null;
            int start = 0;
            boolean quoted = false;
            // Quotes toggle, and inside them ';', ':' and '=' are plain text. '=' splits only the
            // name of a pending parameter, so '=' inside a value is kept.
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '"') {
                    quoted = !quoted;
                } else if (!quoted && (c == ';' || c == ':' || (c == '=' && name != null && param == null))) {
                    String token = line.substring(start, i);
                    // For DTSTART;TZID="A:B":1, the tokens are DTSTART, then TZID, then "A:B"
                    // stored without quotes. A parameter with no '=' before the ':' is dropped.
                    if (name == null) {
                        name = token.trim().toUpperCase(Locale.US);
                    } else if (param == null) {
                        param = token.trim().toUpperCase(Locale.US);
                    } else {
                        params.put(param, token.replace("\"", ""));
                        param = null;
                    }
                    start = i + 1;
                    if (c == ':') {
                        params.put(null, line.substring(start).trim());
                        return name;
                    }
                }
            }
            // A line with no unquoted ':' has no value.
            throw new CalendarFormatException();
        }

        private static String unescape(String text) {
            StringBuilder sb = new StringBuilder(text.length());
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\\' && i + 1 < text.length()) {
                    char next = text.charAt(++i);
                    // \n or \N gives a line break. Any other escaped character stands for itself,
                    // as in \, or \;, and a lone final backslash is kept.
                    sb.append(next == 'n' || next == 'N' ? '\n' : next);
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        /**
         * A DATE is midnight in the device's zone; a DATE-TIME is UTC with "Z", in the TZID zone
         * when it names a known zone, else floating (the device's zone).
         */
        private static Date parseDate(String value, Map<String, String> params) throws CalendarFormatException {
            Matcher m = DATE.matcher(value);
            // The whole value must match, so trailing text fails.
            if (!m.matches()) {
                throw new CalendarFormatException();
            }
            TimeZone zone = TimeZone.getDefault();
            String tzid = params.get("TZID");
            if (m.group(7) != null) {
                zone = TimeZone.getTimeZone("UTC");
            } else if (tzid != null) {
                // TimeZone.getTimeZone returns GMT for an unknown ID, so the zone is used only
                // when its ID equals the TZID, with or without a leading '/'. An unknown TZID
                // falls back to the device's zone.
                TimeZone named = TimeZone.getTimeZone(tzid.startsWith("/") ? tzid.substring(1) : tzid);
                if (named.getID().equals(tzid) || ("/" + named.getID()).equals(tzid)) {
                    zone = named;
                }
            }
            GregorianCalendar calendar = new GregorianCalendar(zone);
            // Clearing zeroes the fields not set below, milliseconds included, so a date means
            // midnight.
            calendar.clear();
            // Out-of-range fields such as month 13 raise IllegalArgumentException in time, which
            // becomes CalendarFormatException.
            calendar.setLenient(false);
            // Calendar months count from 0.
            calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
            if (m.group(4) == null) {
                return new Date(time(calendar));
            }
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
            // a leap second reads as the next minute
            calendar.set(Calendar.SECOND, Math.min(59, Integer.parseInt(m.group(6))));
            return new Date(time(calendar));
        }

        private static long time(Calendar calendar) throws CalendarFormatException {
            try {
                return calendar.getTimeInMillis();
            } catch (IllegalArgumentException e) {
                throw new CalendarFormatException();
            }
        }

        /**
         * "-PT15M" gives minus fifteen minutes, in milliseconds.
         */
        private static long parseDuration(String value) throws CalendarFormatException {
            Matcher m = DURATION.matcher(value);
            // The pattern alone accepts "P", "-P", "PT" and "P1DT", which these endings reject.
            if (!m.matches() || value.endsWith("P") || value.endsWith("T")) {
                throw new CalendarFormatException();
            }
            // Minutes in a week, a day, an hour and a minute, for groups 2 to 5. P1W2D gives 12960
            // minutes, which is 777,600,000 ms.
            long[] units = { 7 * 24 * 60, 24 * 60, 60, 1 };
            long millis = 0;
            for (int i = 0; i < units.length; i++) {
                if (m.group(i + 2) != null) {
                    millis += Long.parseLong(m.group(i + 2)) * units[i] * MINUTE;
                }
            }
            if (m.group(6) != null) {
                millis += Long.parseLong(m.group(6)) * 1000;
            }
            return "-".equals(m.group(1)) ? -millis : millis;
        }
    }
}
