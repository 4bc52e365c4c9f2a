package com.bellemex.adspace.callbacks;

import com.bellemex.internal.callback.Marker;
import com.bellemex.listener.AdSpaceEventListener;
import com.bellemex.listener.AdSpaceLayoutListener;
import com.bellemex.listener.AdSpaceStateListener;
import com.bellemex.listener.ErrorListener;
import com.bellemex.listener.LegacyAdSpaceListener;

/**
 * All the listeners used by an ad space.
 *
 */
public class AdSpaceListeners {
    /**
     * Each listener is null until its setter runs, and setters accept null.
     */
    private AdSpaceEventListener requestListener;
    private AdSpaceLayoutListener responseListener;
    private ErrorListener errorListener;
    private LegacyAdSpaceListener closeListener;
    /**
     * The layout listener has a setter but no getter in this class.
     */
    private Marker layoutListener;
    private AdSpaceStateListener eventListener;

    /**
     * @return the request listener
     */
    public AdSpaceEventListener getRequestListener() {
        return requestListener;
    }

    public void setRequestListener( AdSpaceEventListener requestListener ) {
        this.requestListener = requestListener;
    }

    public AdSpaceLayoutListener getResponseListener() {
        return responseListener;
    }

    public void setResponseListener( AdSpaceLayoutListener responseListener ) {
        this.responseListener = responseListener;
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener( ErrorListener errorListener ) {
        this.errorListener = errorListener;
    }

    public LegacyAdSpaceListener getCloseListener() {
        return closeListener;
    }

    public void setCloseListener( LegacyAdSpaceListener closeListener ) {
        this.closeListener = closeListener;
    }

    public void setLayoutListener( Marker layoutListener ) {
        this.layoutListener = layoutListener;
    }

    public AdSpaceStateListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(AdSpaceStateListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Will clear all the listeners currently set.
     */
    public void clearListeners() {
        // After this every getter returns null until a setter is called again, so callers must
        // check for null.
        layoutListener = null;
        closeListener = null;
        errorListener = null;
        responseListener = null;
        requestListener = null;
        eventListener = null;
    }

}
