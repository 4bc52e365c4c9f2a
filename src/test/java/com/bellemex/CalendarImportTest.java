/*
 * Tests the calendar feature of a served ad against a ContentProvider registered under the
 * calendar authority. A link in the ad's HTML and an addEvent call from the page both lead to a
 * confirmation dialog, then to an event row and a reminder row written to the provider.
 * CalendarProvider's static rows and hasCalendar are shared between the provider and the tests, so
 * setUp clears the rows and restores the calendar before each test. Dialogs are found through
 * ShadowAlertDialog and clicked through their buttons.
 */
package com.bellemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.webkit.WebView;

import com.bellemex.exception.ErrorCode;
import com.bellemex.internal.rpc.controller.ControllerHolder;
import com.bellemex.internal.util.RecurrenceRules;
import com.bellemex.standin.AdServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CalendarImportTest {

    /** The device's calendar provider: one visible calendar, and the rows written to it. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Each insert appends its table name, the URI's last segment, and the values, e.g. "events
         * title=..." and then "reminders ...".
         */
        static final List<String> rows = new ArrayList<String>();
        static boolean hasCalendar;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (hasCalendar) {
                // The single row's first value, 7, is the id that reappears as calendar_id=7 in
                // the inserted event; with hasCalendar false the cursor is empty.
                cursor.addRow(new Object[] { 7L, 1 });
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(uri.getLastPathSegment() + " " + values);
            // Ids are 100 plus the row count after the add, so the first insert, the event, gets
            // id 101, which the reminder then names as event_id=101.
            return ContentUris.withAppendedId(uri, 100 + rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private AdServerStandIn server;
    private AdSpace adSpace;

    @Before
    public void setUp() throws Exception {
        server = AdServerStandIn.start();
        CalendarProvider.rows.clear();
        CalendarProvider.hasCalendar = true;
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // Calendar read and write permissions are granted here along with the network ones, since
        // this setUp starts the server directly rather than through AdSpaceTest.startServer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        adSpace = ScriptBridgeTest.showing("calendar");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AlertDialog dialogSaying(String text) throws Exception {
        // Waits until the newest dialog's message contains text; the assert after it gives a
        // readable failure when the wait runs out.
        AdSpaceTest.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(text));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()), shadowOf(dialog).getMessage().toString().contains(text));
        return dialog;
    }

    private void clickCalendarLink() {
        Matcher marker = Pattern.compile("href=\"(/\\*SDK Calendar [^\"]*\\*/)\"").matcher(AdSpaceTest.shownHtml(adSpace));
        assertTrue(marker.find());
        WebView adPage = MediaAdTest.controller(adSpace).getPrimaryWebView().getWSWebView();
        // the WebView hands on the link resolved against the page, spaces escaped
        shadowOf(adPage).getWebViewClient().shouldOverrideUrlLoading(adPage,
                "http://127.0.0.1/" + marker.group(1).replace(" ", "%20"));
    }

    @Test
    public void calendarLinkInTheAdAddsTheConfirmedEventAndItsReminder() throws Exception {
        clickCalendarLink();

        AlertDialog confirm = dialogSaying("Stand-in product launch");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog done = dialogSaying("Event(s) added successfully.");
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The first dialog's positive button confirms the add and the second only acknowledges it,
        // so exactly two rows must exist: the event first, then its reminder.
        assertEquals(CalendarProvider.rows.toString(), 2, CalendarProvider.rows.size());
        String event = CalendarProvider.rows.get(0);
        assertTrue(event, event.startsWith("events "));
        assertTrue(event, event.contains("title=Stand-in product launch"));
        assertTrue(event, event.contains("calendar_id=7"));
        assertTrue(event, event.contains("dtstart=1894730400000"));
        assertTrue(event, event.contains("rrule=FREQ=WEEKLY;COUNT=3"));
        assertTrue(event, event.contains("duration=P3600S"));
        // The event is stored in the device's default time zone.
        assertTrue(event, event.contains("eventTimezone=" + TimeZone.getDefault().getID()));
        String reminder = CalendarProvider.rows.get(1);
        assertTrue(reminder, reminder.startsWith("reminders ") && reminder.contains("minutes=15")
                && reminder.contains("event_id=101") && reminder.contains("method=1"));
    }

    @Test
    public void adPageAddsAnEventDescribedAsAMap() throws Exception {
        WebView adPage = MediaAdTest.controller(adSpace).getPrimaryWebView().getWSWebView();
        ControllerHolder sdk = (ControllerHolder) shadowOf(adPage).getJavascriptInterface("sdk");
        // The call carries a null first parameter and the event as a map; its reminder is a
        // negative count of milliseconds.
        sdk.message("{\"id\":\"1\",\"method\":\"wisp.ai.calendar:addEvent\",\"params\":[null,{\"summary\":\"Sale\","
                + "\"start\":\"2030-01-15T19:00+01:00\",\"end\":\"2030-01-15T20:30:00Z\",\"reminder\":\"-900000\","
                + "\"recurrence\":{\"frequency\":\"daily\",\"daysInWeek\":[1,3]}}]}");

        dialogSaying("Sale").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialogSaying("Event(s) added successfully.");

        String event = CalendarProvider.rows.get(0);
        // The +01:00 start and the UTC end are 2.5 hours apart, written as P9000S. daysInWeek 1
        // and 3 come out as BYDAY=MO,WE, and a reminder of -900000 ms is 900000 / 60000 = 15
        // minutes.
        assertTrue(event, event.contains("dtstart=1894730400000") && event.contains("duration=P9000S")
                && event.contains("rrule=FREQ=DAILY;BYDAY=MO,WE;INTERVAL=1;"));
        assertTrue(CalendarProvider.rows.get(1), CalendarProvider.rows.get(1).contains("minutes=15"));
        // no days in the week leaves BYDAY out and keeps the rest of the rule
        assertEquals("FREQ=WEEKLY;INTERVAL=1;", RecurrenceRules.toRRule("{\"frequency\":\"weekly\",\"daysInWeek\":[]}"));
    }

    @Test
    public void withoutACalendarTheAppGetsAnErrorAndThePlayerResumes() throws Exception {
        CalendarProvider.hasCalendar = false;
        List<ErrorCode> errors = new ArrayList<ErrorCode>();
        adSpace.setAdErrorEventListener((space, error, message, e) -> errors.add(error));

        clickCalendarLink();
        AdSpaceTest.idleUntil(() -> !errors.isEmpty());

        // Without a calendar row the click leads to exactly one SDK_ERROR.
        assertEquals(Collections.singletonList(ErrorCode.SDK_ERROR), errors);
        // The loader's private paused field is read by reflection; false means playback resumed
        // after the calendar flow ended.
        Object loader = MediaAdTest.controller(adSpace).getState().getLoader();
        assertFalse((Boolean) ReflectionHelpers.getField(loader, "paused"));
    }
}
