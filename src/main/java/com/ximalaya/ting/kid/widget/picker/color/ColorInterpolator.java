/*
 * Blends two colors channel by channel. The constructor and both setters cache the red, green and
 * blue parts of each endpoint, and interpolate mixes those cached values for a given progress.
 * Alpha is not carried over, since the result is built with Color.rgb.
 */
package com.ximalaya.ting.kid.widget.picker.color;

import android.graphics.Color;

public class ColorInterpolator {

    private int startColor;
    private int endColor;

    private int startRed;
    private int startBlue;
    private int startGreen;

    private int endRed;
    private int endBlue;
    private int endGreen;

    public ColorInterpolator(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        splitChannels();
    }

    /**
     * Must rerun whenever an endpoint changes, because interpolate reads only the cached channels.
     */
    private void splitChannels() {
        startRed = Color.red(startColor);
        startBlue = Color.blue(startColor);
        startGreen = Color.green(startColor);
        endRed = Color.red(endColor);
        endBlue = Color.blue(endColor);
        endGreen = Color.green(endColor);
    }

    public int interpolate(float progress) {
        // Adding .5 before the int cast rounds the mix: red going from 0 to 255 at progress 0.5
        // gives 127.5 + .5 = 128.
        int newRed = (int) (startRed + (progress * (endRed - startRed) + .5d));
        int newGreen = (int) (startGreen + (progress * (endGreen - startGreen) + .5d));
        int newBlue = (int) (startBlue + (progress * (endBlue - startBlue) + .5d));
        return Color.rgb(newRed, newGreen, newBlue);
    }

    public void setEndColor(int newEnd) {
        endColor = newEnd;
        splitChannels();
    }

    public void setStartColor(int newStart) {
        startColor = newStart;
        splitChannels();
    }
}
