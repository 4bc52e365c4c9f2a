/*
 * Counts open media sessions for an ad space and tells its state listener when the first opens and
 * the last closes. The page side reaches it through the descriptor from buildDescriptor, whose
 * async claimSession and releaseSession calls are paired with claim and release.
 */
package com.bellemex.adspace.control;

import com.bellemex.AdSpace;
import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.callbacks.AdSpaceListeners;
import com.bellemex.internal.rpc.controller.BaseRemoteController;
import com.bellemex.internal.rpc.remote.RemoteMethod;
import com.bellemex.internal.rpc.remote.RemoteObject;
import com.bellemex.internal.rpc.remote.ResultHandler;

public class MediaSessionHandler extends BaseRemoteController {

    /**
     * Static and overwritten by each constructor, so only the most recently built controller is
     * remembered.
     */
    private static AdSpaceController currentAd;
    /**
     * The handler built last, like currentAd: the one of the ad space whose web views are being
     * built, which binds it for their pages.
     */
    private static MediaSessionHandler current;

    private int sessionCount;
    private AdSpaceListeners sessionHolder;
    private AdSpace adSpace;

    public MediaSessionHandler(AdSpace adSpace, AdSpaceController ctrl, AdSpaceListeners callbackListener) {
        currentAd = ctrl;
        current = this;
        this.adSpace = adSpace;
        this.sessionHolder = callbackListener;
        sessionCount = 0;
    }

    /**
     * For example claim, claim, release, release sends one opened and one closed event.
     */
    public void claim() {
        // The count rises even without a state listener, so a later release still balances it.
        if ((sessionCount++ == 0) && (sessionHolder.getStateListener() != null)) {
            sessionHolder.getStateListener().onAdSpaceOpened(adSpace);
        }
    }

    public void release() {
        // A release with no open session is ignored, so the count never goes below zero.
        if (sessionCount > 0 && --sessionCount == 0) {
            if (sessionHolder.getStateListener() != null) {
                sessionHolder.getStateListener().onAdSpaceClosed(adSpace);
            }
        }
    }

    public static MediaSessionHandler getCurrent() {
        return current;
    }

    public static RemoteObject buildDescriptor() {
        AdSpaceController controller = currentAd;
        // Registers this class under the remote name wisp.ctrl.media; each method pairs a remote
        // name with the name of a method of this class.
        RemoteObject remoteObject = new RemoteObject(MediaSessionHandler.class, "wisp.ctrl.media");
        RemoteMethod claimSession = new RemoteMethod("claimSession", "claim");
        claimSession.setHandler(new ResultHandler() {});
        remoteObject.addAsyncMethod(claimSession);

        RemoteMethod releaseSession = new RemoteMethod("releaseSession", "release");
        releaseSession.setHandler(new ResultHandler() {});
        remoteObject.addAsyncMethod(releaseSession);
        return remoteObject;
    }
}
