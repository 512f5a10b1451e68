package com.velvalix.frame.diandu.guide;

import android.graphics.Color;
import android.view.View;

/**
 * The dimmed layer over the screen. ROUNDED_RECTANGLE cuts a rounded hole around the highlighted
 * view (grown by holeOffset px on each side, or shrunk when negative); NO_HOLE dims everything.
 * With disableClick the layer swallows touches, so the views under it cannot be tapped.
 */
public class GuideOverlay {

    public enum Style {
        ROUNDED_RECTANGLE,
        NO_HOLE
    }

    int backgroundColor = Color.parseColor("#99000000");
    Style style = Style.ROUNDED_RECTANGLE;
    View.OnClickListener onClickListener;
    boolean disableClick;
    int holeOffset;

    public GuideOverlay setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public GuideOverlay setStyle(Style style) {
        this.style = style;
        return this;
    }

    public GuideOverlay setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public GuideOverlay setDisableClick(boolean disableClick) {
        this.disableClick = disableClick;
        return this;
    }

    public GuideOverlay setHoleOffset(int holeOffset) {
        this.holeOffset = holeOffset;
        return this;
    }
}
