package com.bellemex.internal.model;

/**
 * Class that holds size specs.
 */
public class Dimensions {

    public static final int WIDTH_INDEX  = 0;
    public static final int HEIGHT_INDEX = 1;
    public static final int SCALE_INDEX = 2;

    private int width;
    private int height;
    private int scale;
    private int depth;
    private int alpha;
    private int priority;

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

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getAlpha() { return alpha; }

    public void setAlpha(int alpha) { this.alpha = alpha; }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
