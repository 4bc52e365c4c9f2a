/*
 * Checks ICalParser's event parser on iCalendar text: line folding, escapes, property parameters,
 * UTC, date-only, floating and zoned times, a defaulted end, alarms, and the rejection of
 * malformed input with ICS_PARSE_ERROR. setUp pins the default zone to Europe/Paris and tearDown
 * restores it, because date-only, floating and unknown-zone times are read in that zone. parse
 * joins its lines with CRLF and returns the events found.
 */
package com.bellemex.internal.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bellemex.exception.CalendarFormatException;
import com.bellemex.exception.ErrorCode;
import com.bellemex.internal.calendar.ICalParser.ICalEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ICalParserTest {

    private TimeZone defaultZone;

    @Before
    public void setUp() {
        defaultZone = TimeZone.getDefault();
        // The expected millisecond values in the second test hold only in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    private static List<ICalEvent> parse(String... lines) throws CalendarFormatException {
        // Lines are joined with CRLF. The trailing "" in the first test ends the last line with
        // one too.
        return new ICalParser.ICalEventParser().parse(String.join("\r\n", lines)).getEvents();
    }

    @Test
    public void readsFoldedEscapedTextRecurrenceAndAlarms() throws Exception {
        // The continuation line "  friends" loses its line break and one leading space, leaving "
        // friends" after "with". The \, \; \n and \\ escapes become a comma, a semicolon, a
        // newline and a backslash. LOCATION's parameter is dropped, and its value keeps the colon
        // and quotes after the first colon.
        List<ICalEvent> events = parse("BEGIN:VCALENDAR", "VERSION:2.0",
                "BEGIN:VTIMEZONE", "TZID:X", "BEGIN:STANDARD", "DTSTART:19700101T000000", "END:STANDARD", "END:VTIMEZONE",
                "BEGIN:VEVENT",
                "SUMMARY:Launch\\, party\\; with",
                "  friends",
                "DESCRIPTION:Line one\\nLine two\\\\",
                "LOCATION;LANGUAGE=en:Hall: \"A\"",
                "DTSTART:20300101T100000Z",
                "DTEND:20300101T113000Z",
                "RRULE:FREQ=WEEKLY;COUNT=3",
                "BEGIN:VALARM", "ACTION:DISPLAY", "TRIGGER:-PT15M", "END:VALARM",
                "BEGIN:VALARM", "TRIGGER;VALUE=DATE-TIME:20300101T080000Z", "END:VALARM",
                "BEGIN:VALARM", "TRIGGER;RELATED=END:-P1DT1H", "END:VALARM",
                "END:VEVENT", "END:VCALENDAR", "");

        assertEquals(1, events.size());
        ICalEvent event = events.get(0);
        assertEquals("Launch, party; with friends", event.getTitle());
        assertEquals("Line one\nLine two\\", event.getDescription());
        assertEquals("Hall: \"A\"", event.getLocation());
        assertEquals(1893492000000L, event.getStartDate().getTime());
        // The end is 5,400,000 ms, or 90 minutes, after the start.
        assertEquals(1893497400000L, event.getEndDate().getTime());
        assertEquals("FREQ=WEEKLY;COUNT=3", event.getRecurrenceRule());
        assertEquals(3, event.getReminders().size());
        // A -PT15M trigger is 15 minutes before the start.
        assertEquals(15, event.getReminders().get(0).minutesBefore(event.getStartDate()));
        // The absolute trigger lies two hours before the start time, so 120.
        assertEquals(120, event.getReminders().get(1).minutesBefore(event.getStartDate()));
        // one day and one hour before the end, which is 90 minutes after the start
        assertEquals(25 * 60 - 90, event.getReminders().get(2).minutesBefore(event.getStartDate()));
    }

    @Test
    public void readsDateFloatingAndZonedTimesAndDefaultsTheEnd() throws Exception {
        List<ICalEvent> events = parse("BEGIN:VCALENDAR",
                "BEGIN:VEVENT", "SUMMARY:day", "DTSTART;VALUE=DATE:20300102", "END:VEVENT",
                "BEGIN:VEVENT", "SUMMARY:floating", "DTSTART:20300102T090000", "DURATION:PT45M", "END:VEVENT",
                "BEGIN:VEVENT", "SUMMARY:zoned", "DTSTART;TZID=\"America/New_York\":20300102T090000", "END:VEVENT",
                "BEGIN:VEVENT", "SUMMARY:unknown zone", "DTSTART;TZID=Nowhere Standard Time:20300102T090000", "END:VEVENT",
                "END:VCALENDAR");

        // 2030-01-02 00:00 in Paris is 2030-01-01 23:00 UTC
        assertEquals(1893538800000L, events.get(0).getStartDate().getTime());
        // A date-only start with no end lasts one whole day, 24 * 3600000 ms.
        assertEquals(1893538800000L + 24 * 3600000L, events.get(0).getEndDate().getTime());
        // Floating 09:00 is read in Paris: 32,400,000 ms (9 h) after the Paris midnight of the
        // first event. DURATION PT45M then adds 2,700,000 ms for the end.
        assertEquals(1893571200000L, events.get(1).getStartDate().getTime());
        assertEquals(1893571200000L + 45 * 60000L, events.get(1).getEndDate().getTime());
        // 09:00 in New York is 14:00 UTC
        assertEquals(1893592800000L, events.get(2).getStartDate().getTime());
        // A timed start with neither DTEND nor DURATION ends at the start itself, unlike the
        // date-only event.
        assertEquals(events.get(2).getStartDate(), events.get(2).getEndDate());
        // An unknown TZID falls back to the default zone, giving the same value as the floating
        // time.
        assertEquals(1893571200000L, events.get(3).getStartDate().getTime());
        // With no RRULE line the recurrence rule is null.
        assertNull(events.get(3).getRecurrenceRule());
    }

    @Test
    public void rejectsWhatIsNotAReadableCalendar() {
        // In turn: not a calendar, empty input, an event without DTSTART, month 13, a DURATION
        // with no parts, a calendar never closed, an event never closed, and a line without a
        // colon.
        String[][] broken = {
                { "<html>not a calendar</html>" },
                { "" },
                { "BEGIN:VCALENDAR", "BEGIN:VEVENT", "SUMMARY:no start", "END:VEVENT", "END:VCALENDAR" },
                { "BEGIN:VCALENDAR", "BEGIN:VEVENT", "DTSTART:20301301T000000Z", "END:VEVENT", "END:VCALENDAR" },
                { "BEGIN:VCALENDAR", "BEGIN:VEVENT", "DTSTART:20300101", "DURATION:P", "END:VEVENT", "END:VCALENDAR" },
                { "BEGIN:VCALENDAR", "BEGIN:VEVENT", "DTSTART:20300101", "END:VEVENT" },
                { "BEGIN:VCALENDAR", "BEGIN:VEVENT", "END:VCALENDAR" },
                { "BEGIN:VCALENDAR", "SUMMARY no colon", "END:VCALENDAR" },
        };
        for (String[] lines : broken) {
            try {
                parse(lines);
                // Reached only if a case parsed. The joined lines in the message show which one.
                fail(String.join("|", lines));
            } catch (CalendarFormatException e) {
                // Each case must fail with ICS_PARSE_ERROR. Any other error code fails the
                // assertion, and any other exception ends the test.
                assertEquals(ErrorCode.ICS_PARSE_ERROR, e.getErrorCode());
            }
        }
    }
}
