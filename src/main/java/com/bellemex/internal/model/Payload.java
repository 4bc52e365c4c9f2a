/*
 * Holds a layout's width, height, shadow color and shadow size as strings, plus an auto-scale
 * flag. Only autoScale can change after construction, through its public setter.
 */
package com.bellemex.internal.model;

public class Payload {

    private String width;
    private String height;
    private String shadowColor;
    private String shadowSize;
    private boolean autoScale = false;

    /**
     * Strings are kept as given, with no parsing or null check, so a malformed width surfaces only
     * where a caller parses it.
     */
    public Payload(String width, String height, String shadowColor, String shadowSize, boolean autoScale) {
        setWidth(width);
        setHeight(height);
        setShadowColor(shadowColor);
        setShadowSize(shadowSize);
        setAutoScale(autoScale);
    }

    public String getWidth() {
        return width;
    }

    private void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    private void setHeight(String height) {
        this.height = height;
    }

    private void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    private void setShadowSize(String shadowSize) {
        this.shadowSize = shadowSize;
    }

    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
    }

    public boolean isAutoScale() {
        return autoScale;
    }

}
