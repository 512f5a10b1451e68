package com.velvalix.frame.diandu.guide;

import android.graphics.Color;

/**
 * A dot drawn at the centre of the highlighted view.
 */
public class GuidePointer {
    int color = Color.WHITE;
    int radiusDp = 8;
}
