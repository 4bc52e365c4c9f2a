/*
 * Moves an ad space from READY to IN_PROGRESS and retries on the controller's handler until the
 * provisioner is ready. It then starts a prefetch or an ad request through the state's loader.
 * Each attempt ends with flushErrors, and stop cancels the last posted retry and returns the
 * status to READY.
 */
package com.bellemex.adspace.control;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.state.LoadStatus;
import com.bellemex.internal.request.Provisioner;

/**
 * Verifies SDK readiness, manages retries, and prepares or loads ads once provisioning is complete.
 */
public class AdReadinessChecker {
    private AdSpaceController owner;
    /**
     * The retry posted last, removed again by stop
     */
    private Runnable pendingRetry;

    public AdReadinessChecker(AdSpaceController owner) {
        this.owner = owner;
    }

    /**
     * Checks SDK readiness before preparing new ad content.
     */
    public void checkReadiness() {
        if (owner.getState().getStatus() == LoadStatus.READY) {
            prepareAd();
        }
    }

    /**
     * The status stays IN_PROGRESS while retries run, so further checkReadiness calls do nothing
     * until stop resets it.
     */
    private void prepareAd() {
        owner.getState().setStatus(LoadStatus.IN_PROGRESS);
        Provisioner provisioner = Provisioner.getInstance(owner.getState().getConfig());

        // Retries while not provisioned or disabled. Once both checks pass, missing permissions or
        // an invalid sid mean no request is made and no retry follows.
        if (!provisioner.isProvisioned() || !provisioner.isSdkEnabled()) {
            scheduleRetry(provisioner, new Runnable() {
                @Override
                public void run() {
                    prepareAd();
                }
            });
        } else if (owner.hasRequiredPermissions() && owner.hasValidSid()) {
            owner.getState().getLoader().startPrefetchRequest();
        }
        owner.flushErrors();
    }

    /**
     * Performs a readiness tick while polling for provisioning.
     */
    public void onReadyTick() {
        pollReady();
    }

    private void pollReady() {
        Provisioner provisioner = Provisioner.getInstance(owner.getState().getConfig());
        // Unlike prepareAd, only a missing provisioner or missing provisioning retries; a
        // provisioned but disabled SDK ends polling without a request.
        if (provisioner == null || !provisioner.isProvisioned()) {
            scheduleRetry(provisioner, new Runnable() {
                @Override
                public void run() {
                    onReadyTick();
                }
            });
        } else if (provisioner.isSdkEnabled() && owner.hasRequiredPermissions() && owner.hasValidSid()) {
            owner.getState().getLoader().startAdRequest();
        }
        owner.flushErrors();
    }

    /**
     * Stops the retries and the scheduled refresh and makes the space ready to start again.
     */
    public void stop() {
        if (pendingRetry != null) {
            owner.getHandler().removeCallbacks(pendingRetry);
        }
        owner.getState().getLoader().stopRefreshing();
        owner.getState().setStatus(LoadStatus.READY);
    }

    private void scheduleRetry(Provisioner provisioner, Runnable runnable) {
        pendingRetry = runnable;
        // After failed provisioning it provisions again and retries in 5 seconds, or never once
        // the limit is reached, which leaves the status IN_PROGRESS. Otherwise, including a null
        // provisioner, it retries in 500 ms.
        if (provisioner != null && provisioner.getState() == Provisioner.ProvisionState.FAILED) {
            provisioner.provision();
            if (!provisioner.isProvisionLimitReached()) {
                owner.getHandler().postDelayed(runnable, 5000L);
            }
        } else {
            owner.getHandler().postDelayed(runnable, 500L);
        }
    }
}
