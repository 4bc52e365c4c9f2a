/*
 * Reports ad playback events to the ad server by building a notification URL and requesting it in
 * the background, ignoring the reply. setParams, called directly or through the six-argument
 * constructor, supplies the identifiers that every URL carries, so it must run before any report
 * method. Each report method picks an operation name. Stop, pause and end reports also convert the
 * elapsed milliseconds to whole seconds and add them as playTime. Every send starts a new
 * SendEventTask, and all tasks share the one HttpFetcher.
 */
package com.bellemex.internal.request;

import android.net.Uri;
import android.os.AsyncTask;

import com.bellemex.internal.config.AdConfig;

public class AdEventReporter
{
    // Class Fields
    private static final String PATH = "/map/engine/adnotification";

    /**
     * buildUrl appends these query parameters in the order openUdid, adId, reqId, sid, operation,
     * mediaName, and sendWithPlayTime adds playTime last.
     */
    private static final String URL_PARAMETER_OPERATION = "operation";
    private static final String URL_PARAMETER_MEDIA_NAME = "mediaName";
    private static final String URL_PARAMETER_ADID = "adId";
    private static final String URL_PARAMETER_REQID = "reqId";
    private static final String URL_PARAMETER_OPEN_UDID = "openUdid";
    private static final String URL_PARAMETER_OPEN_UDID_REGULATED_MODE = "openUdid.sha1";
    private static final String URL_PARAMETER_SID = "sid";
    private static final String URL_PARAMETER_PLAY_TIME = "playTime";

    private static final String OP_VIDEO_START = "videoStart";
    private static final String OP_VIDEO_STOPPED = "videoStopped";
    private static final String OP_VIDEO_PLAYED_TO_END = "videoPlayedToEnd";

    private static final String OP_AUDIO_START = "audioStart";
    private static final String OP_AUDIO_PAUSED = "audioPaused";
    private static final String OP_AUDIO_PLAYED_TO_END = "audioPlayedToEnd";

    // Instance Fields
    private HttpFetcher fetcher;
    private String openUdid;
    private String sid;
    private String reqId;
    private String adId;
    private String mediaName;
    /**
     * When true, the device id goes out under the openUdid.sha1 name instead of openUdid; the
     * value sent is the same string either way.
     */
    private boolean openUdidRegulated = false;


    public AdEventReporter()
    {
        this.fetcher = new HttpFetcher();
    }

    public AdEventReporter(String openUdid, String sid, String reqId, String adId, String mediaName, boolean regulated)
    {
        super();
        this.fetcher = new HttpFetcher();
        this.setParams(openUdid, sid, reqId, adId, mediaName, regulated);
    }

    /**
     * Overwrites all six values at once, and later reports use the new values; nothing here checks
     * them for null.
     */
    public void setParams(String openUdid, String sid, String reqId, String adId, String mediaName, boolean regulated)
    {
        this.openUdid = openUdid;
        this.sid = sid;
        this.reqId = reqId;
        this.adId = adId;
        this.mediaName = mediaName;
        this.openUdidRegulated = regulated;
    }

    //video events
    public void reportVideoStart()
    {
        this.send(OP_VIDEO_START);
    }

    public void reportVideoStopped(int msec)
    {
        int playTime = this.toSeconds(msec);
        this.sendWithPlayTime(OP_VIDEO_STOPPED, playTime);
    }

    public void reportVideoPlayedToEnd(int msec)
    {
        int playTime = this.toSeconds(msec);
        this.sendWithPlayTime(OP_VIDEO_PLAYED_TO_END, playTime);
    }

    //audio events
    public void reportAudioStart()
    {
        this.send(OP_AUDIO_START);
    }

    public void reportAudioPaused(int msec)
    {
        int playTime = this.toSeconds(msec);
        this.sendWithPlayTime(OP_AUDIO_PAUSED, playTime);
    }

    public void reportAudioPlayedToEnd(int msec)
    {
        int playTime = this.toSeconds(msec);
        this.sendWithPlayTime(OP_AUDIO_PLAYED_TO_END, playTime);
    }


    //generic method for sending
    private void send(String operation)
    {
        String url = this.buildUrl(operation);
        this.sendUrl(url);
    }

    private int toSeconds(int msec)
    {
        // Non-positive input gives 0. Otherwise integer division truncates, so 2999 ms gives 2 and
        // 1000 ms gives 1, and Math.floor does not change the result.
        return (msec > 0) ? (int) Math.floor(msec/1000) : 0;
    }

    //generic method for sending with playTime
    private void sendWithPlayTime(String operation, int time)
    {
        String url = this.buildUrl(operation);
        // The finished base URL is parsed back into a builder so that playTime can be appended
        // after the shared parameters.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        //add playTime url parameter
        builder.appendQueryParameter(URL_PARAMETER_PLAY_TIME, Integer.toString(time));
        String timeUrl = builder.build().toString();
        //send
        this.sendUrl(timeUrl);
    }

    private void sendUrl(String url)
    {
        // Fire-and-forget: nothing waits on the task or learns whether the request reached the
        // server.
        new SendEventTask().execute(url);
    }

    private String buildUrl(String operation)
    {
        // The host comes from AdConfig.getServerUrl() on every call, so a changed server URL
        // applies to the next report.
        Uri.Builder builder = Uri.parse(AdConfig.getServerUrl() + PATH).buildUpon();
        if(this.openUdidRegulated) {
            builder.appendQueryParameter(URL_PARAMETER_OPEN_UDID_REGULATED_MODE, this.openUdid);
        } else {
            builder.appendQueryParameter(URL_PARAMETER_OPEN_UDID, this.openUdid);
        }
        builder.appendQueryParameter(URL_PARAMETER_ADID, this.adId);
        builder.appendQueryParameter(URL_PARAMETER_REQID, this.reqId);
        builder.appendQueryParameter(URL_PARAMETER_SID, this.sid);
        builder.appendQueryParameter(URL_PARAMETER_OPERATION, operation);
        builder.appendQueryParameter(URL_PARAMETER_MEDIA_NAME, this.mediaName);

        return builder.build().toString();
    }

    private class SendEventTask
            extends AsyncTask<String, Object, Void>
    {

        public SendEventTask()
        {
            super();
        }

        @Override
        protected Void doInBackground(String... params)
        {
            return fetchUrl(params);
        }

        protected Void fetchUrl(String... params)
        {
            try
            {
                // No user agent is passed. Any failure, including an error status raised by
                // checkResponse, is swallowed here and never reaches the player.
                fetcher.fetchBytes(params[0], null);
                //no callback
                //no use for result
            }
            catch (Exception e)
            {

            }
            return null;
        }
    }
}
