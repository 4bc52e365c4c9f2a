/*
 * Plain holder for width, height and scale, each with an expanded counterpart; all six are ints
 * that start at 0 and are set one at a time.
 */
package com.bellemex.internal.model;

/**
 * Class that holds size specs.
 */
public class Dimensions {

    /**
     * Index constants 0, 1 and 2 are labelled width, height and scale, but no field or method of
     * this class reads them.
     */
    public static final int WIDTH_INDEX  = 0;
    public static final int HEIGHT_INDEX = 1;
    public static final int SCALE_INDEX = 2;

    private int width;
    private int height;
    /**
     * The expanded values are separate fields: setting width or height leaves them unchanged, and
     * with no bounds check, negatives are stored as given.
     */
    private int expandedHeight;
    private int expandedWidth;
    private int scale;
    private int expandedScale;

    public Dimensions() {
        // Empty
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getExpandedHeight() {
        return expandedHeight;
    }

    public void setExpandedHeight(int expandedHeight) {
        this.expandedHeight = expandedHeight;
    }

    public int getExpandedWidth() {
        return expandedWidth;
    }

    public void setExpandedWidth(int expandedWidth) {
        this.expandedWidth = expandedWidth;
    }

    public int getScale() { return scale; }

    public void setScale(int scale) { this.scale = scale; }

    public int getExpandedScale() {
        return expandedScale;
    }

    public void setExpandedScale(int expandedScale) {
        this.expandedScale = expandedScale;
    }
}
