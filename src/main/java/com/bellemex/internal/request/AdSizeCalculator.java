/*
 * Computes the pixel size and scale percentage for showing an ad layout inside the given bounds.
 * Non-splash layouts are fitted to the smaller side of the bounds, with the height scaled by the
 * same factor, for both the normal and the expanded height. Splash layouts take the screen size
 * from the config, with scale 0.
 */
package com.bellemex.internal.request;

import com.bellemex.AdResponse;
import com.bellemex.adspace.state.AdBounds;
import com.bellemex.internal.config.AdConfig;
import com.bellemex.internal.model.Dimensions;

public class AdSizeCalculator {

    private static final int SPLASH_DIALOG_WIDTH = 320;
    private static final int SPLASH_DIALOG_HEIGHT = 480;

    private static final int DEFAULT_HEIGHT = 53;
    private static final int DEFAULT_WIDTH = 320;
    private static final int DEFAULT_EXPAND_HEIGHT = 252;
    private static final int DEFAULT_SCALING_FACTOR = 100;

    private AdConfig config;
    private int width;
    private int height;

    public AdSizeCalculator(AdConfig config, AdBounds bounds) {
        this.config = config;
        // A zero bound means unset and falls back to the config's default size.
        this.width = bounds.getWidth() == 0 ? config.getDefaultWidth() : bounds.getWidth();
        this.height = bounds.getHeight() == 0 ? config.getDefaultHeight() : bounds.getHeight();
    }

    public Dimensions calculateLayout(AdResponse response) {
        Dimensions layout = new Dimensions();
        AdResponse.Type spaceType = response.getType();
        // A zero layout size from the server falls back to 320x480 for splash ads and to 320x53
        // otherwise.
        int width = response.getLayoutWidth() == 0 ? (spaceType == AdResponse.Type.SPLASH ? SPLASH_DIALOG_WIDTH : DEFAULT_WIDTH) : response.getLayoutWidth();
        int height = response.getLayoutHeight() == 0 ? (spaceType == AdResponse.Type.SPLASH ? SPLASH_DIALOG_HEIGHT : DEFAULT_HEIGHT) : response.getLayoutHeight();

        int[] size = resolveDimensions(width, height, spaceType);
        layout.setWidth(size[Dimensions.WIDTH_INDEX]);
        layout.setHeight(size[Dimensions.HEIGHT_INDEX]);
        layout.setScale(size[Dimensions.SCALE_INDEX]);

        if (spaceType != AdResponse.Type.SPLASH) {
            // The expanded variant keeps the same width but scales from a fixed height of 252.
            size = resolveDimensions(width, DEFAULT_EXPAND_HEIGHT, spaceType);
            layout.setExpandedWidth(size[Dimensions.WIDTH_INDEX]);
            layout.setExpandedHeight(size[Dimensions.HEIGHT_INDEX]);
            layout.setExpandedScale(size[Dimensions.SCALE_INDEX]);
        }

        return layout;
    }

    private int[] resolveDimensions(int width, int height, AdResponse.Type spaceType) {
        int[] adjustedDimensions;
        if (spaceType == AdResponse.Type.SPLASH) {
            // Splash sizing also overwrites the stored bounds with the screen size, so later
            // scaleDimensions calls on this instance fit against the screen. It throws
            // NumberFormatException if the configured screen size is not numeric.
            this.width = Integer.parseInt(config.getScreenWidth());
            this.height = Integer.parseInt(config.getScreenHeight());
            adjustedDimensions = new int[] { Integer.parseInt(config.getScreenWidth()), Integer.parseInt(config.getScreenHeight()), 0 };
        } else {
            adjustedDimensions = scaleDimensions(width, height);
        }
        return adjustedDimensions;
    }

    public int[] scaleDimensions(int originalWidth, int originalHeight) {
        int[] result = { 0, 0, 0 };

        // Fits the layout width to the smaller side of the bounds. With bounds of 720x1280 and a
        // 320x53 layout, scale is 720/320 = 2.25, giving a width of 720, a height of round(119.25)
        // = 119 and a truncated scale of 225; the expanded height of 252 becomes 567.
        double scale = Math.min(width, height) / (double) originalWidth;

        result[0] = Math.min(width, height);
        result[1] = (int) Math.round(originalHeight * scale);
        result[2] = (int) (scale * DEFAULT_SCALING_FACTOR);
        return result;
    }
}
