/*
 * Takes calendar events from a downloaded iCalendar feed or from an already parsed calendar, asks
 * the user to confirm them, and then saves them through a CalendarAdapter bound to the first
 * visible calendar. importCalendar runs DownloadTask, which fetches and parses the feed in the
 * background and passes the result to showEvents. importEvents skips the download and calls
 * showEvents directly. Choosing OK starts SaveEventsTask, which inserts the events off the UI
 * thread and then shows a success dialog. Dialog work is posted through a Handler, and errors go
 * to the ErrorListener.
 */
package com.bellemex.internal.calendar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.bellemex.exception.CalendarFormatException;
import com.bellemex.exception.ErrorCode;
import com.bellemex.exception.NetworkException;
import com.bellemex.exception.WSException;
import com.bellemex.internal.calendar.ICalParser.ICalCalendar;
import com.bellemex.internal.calendar.ICalParser.ICalEvent;
import com.bellemex.internal.calendar.ICalParser.ICalEventParser;
import com.bellemex.internal.callback.Expandable;
import com.bellemex.internal.request.HttpFetcher;
import com.bellemex.internal.request.NetworkActivityCounter;
import com.bellemex.internal.util.SdkUtils;
import com.bellemex.listener.ErrorListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class CalendarImporter {

    private static final int ICS_VERSION = Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    private ErrorListener listener;
	private Context context;
    private final String sessionId;
    private HttpFetcher httpClient;
	private Handler handler;
    private Expandable callback;
    private final CalendarAdapter adapter;
	
	public static CalendarImporter create(Context context, String sessionId) {
        return new CalendarImporter(context, sessionId);
	}
	
	private CalendarImporter(Context context, String sessionId) {
		this.context = context;
        this.sessionId = sessionId;
		this.httpClient = new HttpFetcher();
		// new Handler() binds to the Looper of the constructing thread, so create must be called
		// on a thread that has one; every posted dialog step runs there.
		this.handler = new Handler();
        // The adapter looks up the first visible calendar once, here. If there is none,
        // importCalendar reports an error.
        this.adapter = createAdapter();
	}

    private CalendarAdapter createAdapter() {
        return new AndroidCalendarAdapter(context);
    }
	
	public void setListener(ErrorListener listener) {
		this.listener = listener;
	}

    public void setCallback(Expandable callback) {
        this.callback = callback;
    }
	
	
	/**
	 * Reports an error when no visible calendar was found. url is used as the host and sourceUrl
	 * as the uri (see fetchStream).
	 */
	public void importCalendar(String url, String sourceUrl) {
        // url reaches openStream as the host and sourceUrl reaches fetchBytes as the uri; when no
        // calendar was found, no task starts.
        if (hasCalendar()) {
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.setListener(listener);
            downloadTask.execute(url, sourceUrl);
        }
    }

    /**
     * Asks the user to confirm events that are already parsed, then saves them.
     */
    public void importEvents(ICalCalendar calendar) {
        // showEvents runs here on the caller's thread; progressDialog is still null and failed is
        // false, so the confirmation dialog is built at once.
        if (hasCalendar()) {
            DownloadTask confirmTask = new DownloadTask();
            confirmTask.setListener(listener);
            confirmTask.showEvents(calendar);
        }
    }

    private boolean hasCalendar() {
        // The error is reported on every call while no calendar id exists, and only when a
        // listener is set.
        if (!adapter.hasCalendarId() && listener != null) {
            listener.reportError(this, ErrorCode.SDK_ERROR, "No calendar found", null);
        }
        return adapter.hasCalendarId();
    }

    /**
     * Runs with params[0] as host and params[1] as uri; doInBackground records error and failed,
     * and showEvents reads them on the UI thread.
     */
    private class DownloadTask extends AsyncTask<String, Integer, ICalCalendar> {
    	ProgressDialog progressDialog;
        AlertDialog.Builder dialogBuilder;
        private Exception error;
        private ErrorListener listener;
        boolean started = false;
        private boolean failed = false;

    	protected void setListener(ErrorListener listener) {
			this.listener = CalendarImporter.this.listener;
		}
    	
    	@Override
    	protected void onPreExecute() {
    		handler.post(new Runnable() {
				
				@Override
				public void run() {
		    		// The dialog is indeterminate and cancelable; it is shown through the handler
		    		// rather than directly.
		    		progressDialog = ProgressDialog.show(context, "", "Downloading calendar events...", true,true);
				}
			});
    	}

		@Override
        protected ICalCalendar doInBackground(String... params) {
            // Each of the three checked failures is stored and null is returned, so showEvents
            // takes the error branch instead of building a dialog.
            try {
                return parseStream(openStream(params[0], params[1]));
            } catch (IOException e) {
                error = e;
                failed = true;
            } catch (NetworkException e) {
                error = e;
                failed = true;
            } catch (CalendarFormatException e) {
                error = e;
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ICalCalendar result) {
            showEvents(result);
        }

		protected void showEvents(final ICalCalendar events) {
			// progressDialog is null when showEvents is reached from importEvents, or when the
			// posted show has not run yet.
			if (progressDialog!=null && progressDialog.isShowing()) {
                handler.post(new Runnable() {
				
					@Override
					public void run() {
						progressDialog.dismiss();
					}
                });
            }
			if (failed) {
                if (listener != null) {
                    ErrorCode errCode = ErrorCode.SDK_ERROR;
                    // A WSException supplies its own error code; any other failure is reported as
                    // SDK_ERROR.
                    if(error instanceof WSException)
                    {
                        WSException wsException = (WSException) error;
                        errCode = wsException.getErrorCode();
                    }
                    listener.reportError(this, errCode, error.getMessage(), error);
                }
            } else {
                if (!this.isCancelled()) {
                    dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setTitle("Add calendar events");
                    String message = "";
                    try {
                        // An empty calendar gives an empty message, and the dialog still offers OK
                        // and Cancel.
                        message = buildMessage(events);
                    } catch (WSCalendarException e) {
                        listener.reportError(this, ErrorCode.SDK_ERROR, e.getErrorMessage(), e);
                    }
                    // The network activity counter is acquired when the dialog is shown and
                    // released when it is dismissed; cancelling through CancelDialogRunnable also
                    // leads to this release.
                    dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            NetworkActivityCounter.getInstance().release();
                        }
                    });
                    dialogBuilder.setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                // The confirmation dialog is closed, and the same calendar is then
                                // saved on a background task.
                                public void onClick(final DialogInterface dialog, int id) {
                                    handler.post(new CancelDialogRunnable(dialog));
                                    new SaveEventsTask(events).execute();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface alert, int id) {
                                    // Cancel collapses the callback, and nothing is saved.
                                    if (callback != null) {
                                        callback.collapse();
                                    }
                                    handler.post(new CancelDialogRunnable(alert));
                                }
                            });
                    handler.post(new Runnable() {
                        public void run() {
                            NetworkActivityCounter.getInstance().acquire();
                            dialogBuilder.show();
                        }
                    });
                }
			}
		}
		
		/**
		 * Each event adds its title and a line in the device's date and time formats, e.g.
		 * "Lunch\n<start date> <start time> - <end date> <end time>\n". A non-empty list gets the
		 * question prefixed.
		 */
		private String buildMessage(ICalCalendar calendar) throws WSCalendarException {
			List<ICalEvent> events = calendar.getEvents();
			java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
			java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

			StringBuilder builder = new StringBuilder();
			for (ICalEvent iCalEvent : events) {
				 builder.append(iCalEvent.getTitle())
				 .append("\n")
				 .append(dateFormat.format(iCalEvent.getStartDate()))
				 .append(" ")
				 .append(timeFormat.format(iCalEvent.getStartDate()))
				 .append(" - ")
				 .append(dateFormat.format(iCalEvent.getEndDate()))
				 .append(" ")
				 .append(timeFormat.format(iCalEvent.getEndDate()))
				 .append("\n");
			}
			
			return builder.toString().length()>0 ? "Are you sure you want to add following event(s)? \n" + builder.toString() : "";
		}
	
		private InputStream openStream(String host, String uri) throws NetworkException, IOException {
            return fetchStream(host, uri);
		}

        private InputStream fetchStream(String host, String uri) throws NetworkException, IOException {
			// fetchBytes is called with the uri before openStream is called with the host, both
			// under the session id; only the stream from openStream is parsed.
			httpClient.fetchBytes(uri, sessionId);
			return httpClient.openStream(host, sessionId);
		}
		
		private ICalCalendar parseStream(InputStream inputStream)
				throws CalendarFormatException, IOException {
			ICalEventParser parser = new ICalEventParser();
			// The whole stream is read into one string before parsing, so a format error surfaces
			// only after the download completes.
			String content = SdkUtils.readString(inputStream);
			return parser.parse(content);
		}
	}

    /**
     * Saves the confirmed calendar on a worker thread, then shows a success dialog whose OK
     * expands the callback.
     */
    private class SaveEventsTask extends AsyncTask<Void, Void, Void> {
    	ProgressDialog progressDialog;
        ICalCalendar events;
    	
    	public SaveEventsTask(ICalCalendar events) {
            this.events = events;
		}

		@Override
        protected void onPreExecute() {
        	handler.post(new Runnable() {
				
				@Override
				public void run() {
					progressDialog = ProgressDialog.show(context, "", "Saving calendar events...", true);
				}
			});
    	}
    	
		@Override
		protected Void doInBackground(Void... params) {
			try {
				saveEvents(params);
			} catch (WSCalendarException e) {
			}
			return null;
		}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		onSaveComplete(result);
    	}
    	
		protected Void saveEvents(Void... params) throws WSCalendarException {
            // Inserts each event and, for events with a start date, replaces their reminders; this
            // runs on the background thread, away from the UI.
            adapter.importEvents(events);
			return null;
		}
		
		protected void onSaveComplete(Void result) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					progressDialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Add calendar events");
			    	builder.setMessage("Event(s) added successfully.")
			    	.setCancelable(false)
			    	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			    		public void onClick(final DialogInterface alert, int id) {
			    			if (callback != null) {
                                callback.expand();
                            }
			    			handler.post(new CancelDialogRunnable(alert));
			    		}
			    	});
			    	builder.show();
				}
			});
		};
    }
    
    /**
     * dialog.cancel() also dismisses the dialog, so any OnDismissListener, such as the one that
     * releases the activity counter, still runs.
     */
    private class CancelDialogRunnable implements Runnable {
    	DialogInterface dialog;
    	
    	CancelDialogRunnable(DialogInterface dialog) {
			this.dialog = dialog;
		}
    	
		public void run() {
			dialog.cancel();
		}
    }
}
