/*
 * Imports one calendar event for the current ad while the player is paused. It creates an importer
 * for the ad's request id and attaches an error listener and an expand/collapse callback, each of
 * which resumes the player. It then pauses the player and starts the import. Any exception, from
 * creation onward, is swallowed.
 */
package com.bellemex.adspace.tasks;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.exception.ErrorCode;
import com.bellemex.internal.callback.Expandable;
import com.bellemex.internal.calendar.CalendarImporter;
import com.bellemex.listener.ErrorListener;

public class CalendarLoadTask implements Runnable {
    private AdSpaceController adSpace;
    private final String eventPayload;
    private final String eventId;

    public CalendarLoadTask(AdSpaceController adSpace, String eventId, String eventPayload) {
        this.adSpace = adSpace;
        this.eventId = eventId;
        this.eventPayload = eventPayload;
    }

    @Override
    public void run() {
        try {
            CalendarImporter calendarImporter = CalendarImporter.create( adSpace.getContext(), adSpace.getState().getAd().getReqId() );
            // A null importer skips everything, so the player is never paused.
            if ( calendarImporter != null ) {

                calendarImporter.setListener(new ErrorListener() {

                    @Override
                    public void reportError(Object adspace, ErrorCode errorCode, String message, Exception e) {
                        // The error goes to the controller first, then the player resumes so that
                        // a failed import does not leave it paused.
                        adSpace.dispatchError(errorCode, message, e);
                        adSpace.resumePlayer();
                    }

                });

                calendarImporter.setCallback( new Expandable() {
                    @Override
                    public void expand() {
                        adSpace.resumePlayer();
                    }

                    @Override
                    public void collapse() {
                        adSpace.resumePlayer();
                    }
                });

                // Pausing happens only after both listeners are attached. If importCalendar throws
                // instead, the catch drops the exception and nothing resumes the player.
                adSpace.pausePlayer();
                calendarImporter.importCalendar(eventId, eventPayload);
            }
        } catch ( final Exception e ) {
            // We simply ignore this problem, just means the operation failed
        }
    }
}
