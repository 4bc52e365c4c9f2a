/*
 * Stores one reference for each of six listener kinds an ad space can report to: event, layout,
 * error, legacy, sound and state. Setters replace the stored reference with no checks, and getters
 * return whatever was last set. clearListeners drops all six at once, so any getter may return
 * null and callers must check before use.
 */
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
    private AdSpaceEventListener eventListener;
    private AdSpaceLayoutListener layoutListener;
    private ErrorListener errorListener;
    private LegacyAdSpaceListener legacyListener;
    /**
     * The sound listener has a setter but no getter in this class.
     */
    private Marker soundListener;
    private AdSpaceStateListener stateListener;

    /**
     * @return the event listener
     */
    public AdSpaceEventListener getEventListener() {
        return eventListener;
    }

    /**
     * Null is accepted and clears only this listener. The previous listener is replaced without
     * being told, and every setter here behaves the same way.
     */
    public void setEventListener( AdSpaceEventListener eventListener ) {
        this.eventListener = eventListener;
    }

    public AdSpaceLayoutListener getLayoutListener() {
        return layoutListener;
    }

    public void setLayoutListener( AdSpaceLayoutListener layoutListener ) {
        this.layoutListener = layoutListener;
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener( ErrorListener errorListener ) {
        this.errorListener = errorListener;
    }

    public LegacyAdSpaceListener getLegacyListener() {
        return legacyListener;
    }

    public void setLegacyListener( LegacyAdSpaceListener legacyListener ) {
        this.legacyListener = legacyListener;
    }

    public void setSoundListener( Marker soundListener ) {
        this.soundListener = soundListener;
    }

    public AdSpaceStateListener getStateListener() {
        return stateListener;
    }

    public void setStateListener(AdSpaceStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Will clear all the listeners currently set.
     */
    public void clearListeners() {
        // Nulls all six fields, the sound listener included. Every getter then returns null until
        // its setter is called again, and the order of these assignments does not matter.
        soundListener = null;
        legacyListener = null;
        errorListener = null;
        layoutListener = null;
        eventListener = null;
        stateListener = null;
    }

}
