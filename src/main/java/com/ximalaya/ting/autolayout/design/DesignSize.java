package com.ximalaya.ting.autolayout.design;

/**
 * Width and height, in pixels, of the screen a design draft was drawn for.
 */
public class DesignSize {

    private final int width;
    private final int height;

    public DesignSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
