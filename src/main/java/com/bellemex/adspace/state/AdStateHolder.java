/*
 * Plain mutable holder for one ad space's flags and settings, with no logic beyond get and set.
 * The constructor takes the three request flags and fixes defaults for the rest. After that, each
 * setter assigns without validation, so null positions, playback state or ad type are stored as
 * given.
 */
package com.bellemex.adspace.state;

import com.bellemex.AdResponse;

public class AdStateHolder {
    private boolean autoStart;
    private boolean autoUpdate;
    private boolean locationEnabled;
    /**
     * True from construction until a caller sets it false; nothing in this class clears it.
     */
    private boolean firstAd;
    private Position collapsedPosition;
    private Position expandedPosition;
    private boolean modal;
    private boolean animationEnabled;

    private PlaybackState playbackState;
    private boolean regulatedMode;

    /**
     * Has no default, so getAdSettings returns null until setAdSettings is called.
     */
    private AdResponse.Type adSettings;

    public AdStateHolder( boolean autoStart, boolean autoUpdate, boolean locationEnabled ) {
        this.autoStart = autoStart;
        this.autoUpdate = autoUpdate;
        this.locationEnabled = locationEnabled;

        // Only the three flags come from the caller; the ad starts outside the modal view, animated,
        // as the first ad and with playback undefined.
        modal = false;
        animationEnabled = true;
        firstAd = true;
        playbackState = PlaybackState.UNDEFINED;

        collapsedPosition = Position.DOWN;
        expandedPosition = Position.UP;

        // Stays false until setRegulatedMode is called.
        regulatedMode = false;
    }

    public boolean isRegulatedMode() {
        return regulatedMode;
    }

    public void setRegulatedMode( boolean regulatedMode ) {
        this.regulatedMode = regulatedMode;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart( boolean autoStart ) {
        this.autoStart = autoStart;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate( boolean autoUpdate ) {
        this.autoUpdate = autoUpdate;
    }

    /**
     * The location flag and the expanded position can be set but have no getter here.
     */
    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public Position getCollapsedPosition() {
        return collapsedPosition;
    }

    public void setCollapsedPosition( Position collapsedPosition ) {
        this.collapsedPosition = collapsedPosition;
    }

    public boolean isFirstAd() {
        return firstAd;
    }

    public void setFirstAd( boolean firstAd ) {
        this.firstAd = firstAd;
    }

    public void setExpandedPosition( Position position ) {
        this.expandedPosition = position;
    }

    public AdResponse.Type getAdSettings() {
        return adSettings;
    }

    public void setAdSettings( AdResponse.Type adSettings ) {
        this.adSettings = adSettings;
    }

    /**
     * Returns UNDEFINED until it is set, and returns null only if null was passed to the setter.
     */
    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    /**
     * Takes any value, including null. No transition rules are checked, so PAUSED may follow
     * PAUSED.
     */
    public void setPlaybackState( PlaybackState playbackState ) {
        this.playbackState = playbackState;
    }

    /**
     * True from construction until a caller disables it.
     */
    public boolean isAnimationEnabled() {
        return this.animationEnabled;
    }

    public void setAnimationEnabled( boolean animationEnabled ) {
        this.animationEnabled = animationEnabled;
    }

    /**
     * False from construction until setModal(true) is called.
     */
    public boolean isModal() {
        return modal;
    }

    public void setModal( boolean modal ) {
        this.modal = modal;
    }
}
