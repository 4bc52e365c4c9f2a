/*
 * Drives ad requests for one ad space. It builds the request URL through RequestUrlBuilder,
 * fetches the body with HttpFetcher and parses it into an AdResponse in loadAdSpace.
 * handleResponse then routes the result to a ResultHandler, or to the failure paths that notify
 * the AdCallback listener. Delivered ads set the next refresh to their show time, while failure
 * paths set it to 60 seconds. With auto-update on, a PausableTimer starts a prefetch task when
 * that interval ends, unless refreshing is held. loadAdSpace rejects calls that come within 250 ms
 * of the last accepted one.
 */
package com.bellemex.internal.request;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.bellemex.AdResponse;
import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.control.AdQueue;
import com.bellemex.adspace.state.CacheStatus;
import com.bellemex.exception.BandwidthExceedException;
import com.bellemex.exception.ErrorCode;
import com.bellemex.exception.NetworkException;
import com.bellemex.exception.NoAdException;
import com.bellemex.exception.NotSufficientPermissionException;
import com.bellemex.exception.WSException;
import com.bellemex.internal.callback.AdCallback;
import com.bellemex.internal.handler.task.FetchAdTask;
import com.bellemex.internal.handler.task.PreloadTask;
import com.bellemex.internal.handler.task.ResultHandler;
import com.bellemex.internal.handler.task.TaskContext;
import com.bellemex.internal.model.RequestTimer;
import com.bellemex.internal.util.PausableTimer;
import com.bellemex.internal.util.SdkUtils;
import com.bellemex.internal.util.UrlEscaper;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;

public final class AdRequestManager {

    /**
     * Minimum gap in milliseconds between accepted loadAdSpace calls, enforced by
     * isRequestAllowed.
     */
    private static final long CONCURRENT_REQUEST_THRESHOLD = 250L;
    /**
     * Refresh delay in seconds used after a failure or an empty result, in place of an ad's own
     * show time.
     */
    private static final long ERROR_UPDATE_FREQUENCY = 60L;
    private static final int SECOND_TO_MILISECOND_CONVERSION_UNIT = 1000;
    private static final String TAG = AdRequestManager.class.getName();
    private HttpFetcher fetcher;
    private AdSpaceController adSpace;
    private TaskContext requestContext;
    private AdCallback listener;
    private AsyncTask loadTask;
    private AsyncTask prefetchTask;
    private PausableTimer scheduler;
    /**
     * Seconds until the next prefetch. Each delivered ad's show time and each failure path
     * overwrite it, and scheduleRefresh reads it when it arms the timer.
     */
    private long refreshIntervalSeconds = 60L;
    /**
     * Starts at -1, so the first request passes the 250 ms check.
     */
    private long lastRequestTime = -1L;
    private RequestUrlBuilder urlBuilder;
    /**
     * Set and cleared together with pausing and resuming the timer; scheduleRefreshIfActive reads
     * it, so no new refresh is armed while refreshing is held.
     */
    private Boolean paused = false;

    public AdRequestManager(Context context, AdSpaceController adSpace) {
        this.adSpace = adSpace;
        this.fetcher = new HttpFetcher();
        // The task context must exist first because the URL builder draws performance records from
        // its timer pool; the ad token fills the sid parameter until a session id is set.
        this.requestContext = new TaskContext(this, context, adSpace.getSettings());
        this.scheduler = new PausableTimer();
        this.urlBuilder = new RequestUrlBuilder(requestContext.getTimerPool(), adSpace.getSettings(), adSpace.getAdToken());
    }

    public void updateLocation(String sessionId, Location location) {
        setLocation(location);
        // Queued ads are discarded. setSessionId also clears the cached base URL, so the next
        // request rebuilds it with the new sid.
        adSpace.getAdQueue().clear();
        urlBuilder.setSessionId(sessionId);
    }

    public boolean addParameter(String key, String value) {
        return urlBuilder.addParameter(key, value);
    }

    public Map<String, String> getParameters() {
        return urlBuilder.getParameters();
    }

    public void clearParameters() {
        urlBuilder.clearParameters();
    }

    public void startAdRequest() {
        // Each call replaces the stored handle, so destroy can cancel only the most recently
        // started preload.
        loadTask = new PreloadTask(requestContext).execute();
    }

    public void startPrefetchRequest() {
        prefetchTask = new FetchAdTask(requestContext).execute();
    }

    public AdResponse getCurrentAdSpace() {
        return adSpace.getAdQueue().current();
    }

    public void resetFetcher() {
        fetcher.disconnect();
    }

    public void setCachingEnabled(boolean enabled) {
        requestContext.getMediaCache().setDownloadsDisabled(!enabled);
    }

    public void refreshAdSpace() {
        AdQueue queue = adSpace.getAdQueue();
        // Does nothing when there is no listener or no queued ad, and leaves any refresh already
        // scheduled as it is.
        if (this.listener != null && !queue.isEmpty()) {
            AdResponse currentAdSpace = queue.poll();
            // Set before scheduling so scheduleRefresh uses this ad's show time: a show time of 30
            // arms the timer for 30,000 ms.
            this.refreshIntervalSeconds = currentAdSpace.getShowTime();
            this.listener.onAdReady(currentAdSpace);
            if (adSpace.getState().getSettings().isAutoUpdate()) {
                scheduleRefreshIfActive();
                // A preload starts at once, alongside the timer that will later start a prefetch.
                startAdRequest();
            }
        }
    }

    /**
     * Handles a missing body or a NO_AD result. Unlike handleError, it tells the listener there is
     * no ad rather than reporting a failure, and it still falls back to the 60-second retry.
     */
    private void onRequestFailed() {
        this.refreshIntervalSeconds = ERROR_UPDATE_FREQUENCY;
        if (this.listener != null) {
            this.listener.onNoAd();
        }
        if (adSpace.getState().getSettings().isAutoUpdate()) {
            scheduleRefreshIfActive();
        }
    }

    private void notifyListenerLoading() {
        if (this.listener != null)
            this.listener.onLoadStarted();
    }

    private void notifyAdSpaceType(AdResponse.Type spaceType) {
        if (this.listener != null)
            this.listener.onLoaded(spaceType);
    }

    public void notifyAdEvent(CacheStatus status) {
        if (this.listener != null) {
            this.listener.onResult(status);
        }
    }

    /**
     * Synchronized, so the rate check and the fetch run for one caller at a time. Returns the
     * parsed response, or null when the call is rate-limited, the body is missing or an exception
     * occurs. Those failures have already been reported by then. timer must be non-null on the
     * exception paths, since its status is set there.
     */
    public synchronized AdResponse loadAdSpace(RequestTimer timer) {
        AdResponse result = null;
        if (!isRequestAllowed()) {
            // A rejected call reports a bandwidth error and arms the 60-second retry, but sets no
            // status on the timer.
            handleException(new BandwidthExceedException());
        } else {
            notifyListenerLoading();
            try {
                // The query part of the built URL is escaped once more before fetching; see
                // encodeUrlQuery.
                String requestUrl = encodeUrlQuery(urlBuilder.buildUrl(requestContext.getContext()));
                byte[] response = fetcher.fetchBytes(requestUrl, requestContext.getConfig().getUserAgent());
                String content = (response != null) ? SdkUtils.bytesToString(response) : null;
                if (content != null) {
                    result = new AdResponse(content);
                } else {
                    // A null body counts as an empty result rather than an error, so the listener
                    // gets onNoAd.
                    onRequestFailed();
                }
            } catch (JSONException e) {
                handleError(ErrorCode.JSON_PARSE_ERROR, e.getMessage(), e);
                timer.setStatus(RequestTimer.Status.JSON_PARSE_ERROR);
            } catch (NetworkException e) {
                handleException(e);
                timer.setStatus(mapHttpStatus(e.getStatusCode()));
            } catch (Exception e) {
                handleError(ErrorCode.SDK_ERROR, e.getMessage(), e);
                timer.setStatus(RequestTimer.Status.ERROR);
            }
        }
        return result;
    }

    /**
     * Dispatches a parsed response by status. OK goes to resultHandler after a permission check,
     * ERROR is reported with the server's error text, and NO_AD or a null response ends in onNoAd.
     * Any other status only closes the timer.
     */
    public void handleResponse(ResultHandler resultHandler, AdResponse response, RequestTimer requestTimer) {
        try {
            if (response != null) {
                if (response.getStatus() == AdResponse.Status.OK) {
                    if (!SdkUtils.canShowAd(response, requestContext.getContext())) {
                        handleException(new NotSufficientPermissionException());
                    } else {
                        if (requestTimer != null) {
                            // Labels the timer with the server's request id, which a later request
                            // URL can report as perf_reqid.
                            requestTimer.setName(response.getReqId());
                            requestTimer.setStatus(RequestTimer.Status.OK);
                        }
                        notifyAdSpaceType(response.getType());
                        // The listener learns the ad type before the handler processes the ad.
                        resultHandler.handle(response);
                    }
                } else if (response.getStatus() == AdResponse.Status.ERROR) {
                    handleException(new NoAdException(response.getErrorText()));
                } else if (response.getStatus() == AdResponse.Status.NO_AD) {
                    onRequestFailed();
                }
            } else {
                onRequestFailed();
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path, exceptions included, so the timer's end is recorded once
            // handling finishes.
            if (requestTimer != null)
                requestTimer.markEnd();
        }
    }

    /**
     * Only 403, 501, 502 and 504 get their own status; any other code, such as 500 or 404, becomes
     * ERROR.
     */
    private RequestTimer.Status mapHttpStatus(int status) {
        RequestTimer.Status result;
        switch (status) {
            case 403:
                result = RequestTimer.Status.HTTP_FORBIDDEN;
                break;
            case 501:
                result = RequestTimer.Status.HTTP_NOT_IMPLEMENTED;
                break;
            case 502:
                result = RequestTimer.Status.HTTP_BAD_GATEWAY;
                break;
            case 504:
                result = RequestTimer.Status.TIMEOUT;
                break;
            default:
                result = RequestTimer.Status.ERROR;
                break;
        }
        return result;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setLocation(Location location) {
        urlBuilder.setLocation(location);
    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

    public AdQueue getAdQueue() {
        return adSpace.getAdQueue();
    }

    /**
     * Clears the listener first, so nothing is reported to it during teardown. It then stops the
     * refresh timer, cancels both tasks with interruption, drops queued ads and custom parameters,
     * removes the session id and closes the connection. Any exception along the way is caught and
     * ignored.
     */
    public void destroy() {
        try {
            this.listener = null;
            stopRefreshing();
            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            if (prefetchTask != null && !prefetchTask.isCancelled()) {
                prefetchTask.cancel(true);
            }
            adSpace.getAdQueue().clear();
            clearParameters();
            urlBuilder.setSessionId(null);
            resetFetcher();
        } catch (Exception ignore) {
        }
    }

    /**
     * Splits at '?' and escapes only the query, leaving scheme, host and path as built: in
     * host/map/engine/sdk?x=1 only x=1 goes through UrlEscaper. buildUrl always appends
     * adSpaceWidth, so a query is present.
     */
    private String encodeUrlQuery(String url) {
        String[] parts = url.split("[?]");
        return parts[0] + "?" + UrlEscaper.escape(parts[1]);
    }

    public void setAdSpaceWidth(int adSpaceWidth) {
        urlBuilder.setAdSpaceWidth(adSpaceWidth);
    }

    public void handleException(WSException exception) {
        handleError(exception.getErrorCode(), exception.getMessage(), exception);
    }

    /**
     * Shared failure path: the next refresh moves to 60 seconds, the listener gets the code,
     * message and cause along with this manager, and with auto-update on a retry is armed.
     */
    public void handleError(ErrorCode errorCode, String message, Exception e) {
        this.refreshIntervalSeconds = ERROR_UPDATE_FREQUENCY;
        if (this.listener != null) {
            this.listener.onFailure(this, errorCode, message, e);
        }
        if (adSpace.getState().getSettings().isAutoUpdate()) {
            scheduleRefreshIfActive();
        }
    }

    public void scheduleRefreshIfActive() {
        if (!isPaused()) {
            scheduleRefresh();
        }
    }

    /**
     * Stops any pending refresh first, so a new schedule replaces it; the delay is converted to
     * milliseconds, so 60 seconds gives 60,000.
     */
    private void scheduleRefresh() {
        cancelScheduledRefresh();
        scheduler.schedule(new RefreshTask(), refreshIntervalSeconds * SECOND_TO_MILISECOND_CONVERSION_UNIT);
    }

    public void stopRefreshing() {
        cancelScheduledRefresh();
    }

    private void cancelScheduledRefresh() {
        if (scheduler != null) {
            scheduler.stop();
        }
    }

    public void enableAutoRefresh() {
        releaseRefreshHold();
    }

    /**
     * Clears paused along with resuming the timer, so later successes and failures can arm new
     * refreshes again.
     */
    private void releaseRefreshHold() {
        if (scheduler != null) {
            paused = false;
            scheduler.resume();
        }
    }

    public void disableAutoRefresh() {
        holdRefresh();
    }

    private void holdRefresh() {
        if (scheduler != null) {
            paused = true;
            scheduler.pause();
        }
    }

    /**
     * Accepts a call only when more than 250 ms have passed since the last accepted one, and only
     * accepted calls move lastRequestTime. After an accepted call at 10,000, a call at 10,250 is
     * rejected and one at 10,251 passes.
     */
    private boolean isRequestAllowed() {
        boolean result = true;
        long current = new Date().getTime();
        if (lastRequestTime + CONCURRENT_REQUEST_THRESHOLD < current) {
            this.lastRequestTime = current;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Each timer expiry starts a prefetch task instead of calling loadAdSpace directly.
     */
    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            startPrefetchRequest();
        }
    }

}
