package com.bellemex.adspace.tasks;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.control.VideoMediaHandler;

public class ParamsUpdateTask implements Runnable {
    private AdSpaceController adSpace;
    private String url;
    private String html;
    private boolean showCloseButton;
    private boolean autoClose;
    private int width;
    private int height;

    public ParamsUpdateTask(AdSpaceController adSpace, String url, String html, boolean showCloseButton, boolean autoClose, int width, int height) {
        this.adSpace = adSpace;
        this.url = url;
        this.html = html;
        this.showCloseButton = showCloseButton;
        this.autoClose = autoClose;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // The running action is stopped before being replaced; the cast below relies on the new
        // VideoMediaHandler being current.
        adSpace.stopAction();
        adSpace.setCurrentAction(new VideoMediaHandler(adSpace));
        ((VideoMediaHandler)adSpace.getCurrentAction()).startPlayback(url, html, showCloseButton, autoClose, width, height);
    }
}
