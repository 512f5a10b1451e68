package com.velvalix.frame.diandu.view.discretescrollview;

import android.view.View;

/**
 * Scales items by their distance from the centre: the centred item has full size, items one item
 * width away (or further) have minScale.
 */
public class DSVTransformer {

    private final float minScale;

    private DSVTransformer(float minScale) {
        this.minScale = minScale;
    }

    /**
     * position: distance from the centre in item widths (0 = centred).
     */
    void transformItem(View item, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - minScale) * distance;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private float minScale = 0.8f;

        public Builder setMinScale(float minScale) {
            this.minScale = minScale;
            return this;
        }

        public DSVTransformer build() {
            return new DSVTransformer(minScale);
        }
    }
}
