package com.bellemex.adspace.state;

import java.util.HashMap;

/**
 * Describes a position and size on screen.
 *
 */
public class AdBounds {
    private int width = 0;
    private int height = 0;
    private int x = 0;
    private int y = 0;

    public AdBounds( int width, int height, int x, int y ) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    /**
     * @return the width of the bounds
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the height of the bounds
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return the x position of the bounds
     */
    public int getX() {
        return x;
    }

    /**
     * @return the y position of the bounds
     */
    public int getY() {
        return y;
    }

    /**
     * @param top the top of the screen bounds
     * @param left the left of the screen bounds
     */
    public void setPosition( int top, int left ){
        // Arguments come top then left, so y is set before x, the reverse of the constructor's x,
        // y order.
        this.y = top;
        this.x = left;
    }

    /**
     * @param width the width of the screen bounds
     * @param height the height of the screen bounds
     */
    public void setSize( int width, int height ){
        this.width = width;
        this.height = height;
    }

    public HashMap<String, Number> toMap(){
        // A new map each call; bounds 320 by 50 at 0, 10 give x=0, y=10, width=320, height=50 as
        // Integer values. setPosition stores the screen x in y and the screen y in x, so they are
        // put back the right way round here.
        HashMap<String, Number> m = new HashMap<String, Number>();

        m.put("x", y);
        m.put("y", x);
        m.put("width", width);
        m.put("height", height);

        return m;
    }
}
