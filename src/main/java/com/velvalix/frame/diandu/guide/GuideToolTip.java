/*
 * Holds a tooltip's look and text through chained setters that each return this, so calls can be
 * strung together; the fields start as a transparent background, white text, no description and
 * centred gravity.
 */
package com.velvalix.frame.diandu.guide;

import android.graphics.Color;
import android.view.Gravity;

/**
 * Text shown beside the highlighted view; gravity places it relative to that view.
 */
public class GuideToolTip {
    int backgroundColor = Color.TRANSPARENT;
    int textColor = Color.WHITE;
    /**
     * Stays null until setDescription is called.
     */
    String description;
    int gravity = Gravity.CENTER;

    public GuideToolTip setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public GuideToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public GuideToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
