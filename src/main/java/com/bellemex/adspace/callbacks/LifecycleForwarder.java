/*
 * Maps player-control calls onto ad space animation notifications, one call each: play to anim
 * started, pause to anim ended, stop to anim-out started and reset to anim-out ended. The
 * controller is fixed at construction.
 */
package com.bellemex.adspace.callbacks;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.internal.callback.PlayerControls;

public class LifecycleForwarder implements PlayerControls {
    private AdSpaceController adSpace;

    public LifecycleForwarder(AdSpaceController adSpace) {
        this.adSpace = adSpace;
    }

    @Override
    public void play() {
        adSpace.notifyAnimStarted();
    }

    @Override
    public void pause() {
        adSpace.notifyAnimEnded();
    }

    @Override
    public void stop() {
        adSpace.notifyAnimOutStarted();
    }

    @Override
    public void reset() {
        adSpace.notifyAnimOutEnded();
    }
}
