/*
 * Exposes play, pause, close, expand and collapse to the ad page as JavaScript interface methods,
 * each forwarding to the controller. A call returns to the page before the controller acts. The
 * controller handles the calls on its handler in the order they arrive.
 */
package com.bellemex.adspace.control;

import android.webkit.JavascriptInterface;

import com.bellemex.adspace.AdSpaceController;

/**
 * The ad page's "ad" object. The page calls it on a binder thread, so every call is posted to
 * the controller's handler.
 */
public class AdSpaceOwner {
    private AdSpaceController owner;

    public AdSpaceOwner(AdSpaceController owner) {
        this.owner = owner;
    }

    /**
     * Every argument is a string, as AdHtmlBuilder writes them: "true"/"false", and a width and
     * height that may be "auto".
     */
    @JavascriptInterface
    public void playVideoJS(final String url, final String name, final String closable, final String fullscreen,
            final String width, final String height) {
        owner.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // parseBoolean ignores case and turns anything but true, including the text null,
                // into false; width and height stay strings.
                owner.playVideo(url, name, Boolean.parseBoolean(closable), Boolean.parseBoolean(fullscreen), width, height);
            }
        });
    }

    @JavascriptInterface
    public void playAudioJS(final String url, String name) {
        owner.getHandler().post(new Runnable() {
            @Override
            public void run() {
                owner.startAction(url);
            }
        });
    }

    @JavascriptInterface
    public void pauseAudioJS(final String url) {
        owner.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // No action may be current yet, in which case a pause from the page is dropped.
                if (owner.getCurrentAction() != null) {
                    owner.getCurrentAction().pause(url);
                }
            }
        });
    }

    @JavascriptInterface
    public void closeJS() {
        owner.getHandler().post(new Runnable() {
            @Override
            public void run() {
                owner.closeAd();
            }
        });
    }

    @JavascriptInterface
    public void expandJS() {
        owner.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Expand and collapse share one resize call, with true for expand and false for
                // collapse.
                owner.resizeAd(true);
            }
        });
    }

    @JavascriptInterface
    public void collapseJS() {
        owner.getHandler().post(new Runnable() {
            @Override
            public void run() {
                owner.resizeAd(false);
            }
        });
    }
}
