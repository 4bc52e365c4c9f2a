/*
 * Mutable holder for a notice's message, retry count, icon and banner URLs, dismissed flag, click
 * URL, tag and label. Values are stored unchecked, with dismissed starting false and the count at
 * 0.
 */
package com.bellemex.internal.model;

public class Notice {

    private String message;
    /**
     * Only stored and returned; nothing here increments or caps it.
     */
    private int retryCount;
    private String iconUrl;
    private String bannerUrl;
    /**
     * Only setDismissed changes this, so clearing it needs an explicit false.
     */
    private boolean dismissed = false;
    private String clickUrl;
    private String tag;
    private String label;

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public int getRetryCount() { return retryCount; }

    public void setRetryCount(int retryCount) { this.retryCount = retryCount; }

    public String getIconUrl() { return iconUrl; }

    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }

    public String getBannerUrl() { return bannerUrl; }

    public void setBannerUrl(String bannerUrl) { this.bannerUrl = bannerUrl; }

    public boolean isDismissed() { return dismissed; }

    public void setDismissed(boolean dismissed) { this.dismissed = dismissed; }

    public void setClickUrl(String clickUrl) { this.clickUrl = clickUrl; }

    public void setTag(String tag) { this.tag = tag; }

    public void setLabel(String label) { this.label = label; }

}
