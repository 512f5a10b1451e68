/*
 * Immutable placement of one hint relative to its target, built through Builder: an alignment code
 * on each axis, x and y offsets in dp, and a data object that PartHintLayout passes to the hint
 * callback.
 */
package com.ximalaya.ting.kid.fragmentui.hintmanager;

public class HintPosition {
    private int xOffset;
    private int yOffset;
    private int horizontalAlign;
    private int verticalAlign;
    private Object data;

    /**
     * Left edges aligned and the hint placed directly below the target, with no offset.
     */
    public static HintPosition defaultPosition() {
        Builder builder = new Builder();
        builder.setAlign(HintPosition.Builder.LEFT, HintPosition.Builder.BOTTOM);
        builder.setOffset(0, 0);
        return builder.build();
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getHorizontalAlign() {
        return horizontalAlign;
    }

    public Object getData() {
        return data;
    }

    public int getYOffset() {
        return yOffset;
    }

    public int getVerticalAlign() {
        return verticalAlign;
    }

    private HintPosition(Builder builder) {
        xOffset = builder.xOffset;
        yOffset = builder.yOffset;
        horizontalAlign = builder.horizontalAlign;
        verticalAlign = builder.verticalAlign;
        data = builder.data;
    }

    public static class Builder {
        private int xOffset;
        private int yOffset;
        private int horizontalAlign = LEFT;
        private int verticalAlign = BOTTOM;
        private Object data;

        /**
         * Horizontal and vertical codes are separate scales, so LEFT and BOTTOM share the value 0.
         * OUT_RIGHT and OUT_LEFT place the hint beside the target, past its edge, while LEFT,
         * RIGHT and CENTER_HORIZONTAL line it up with the target.
         */
        public static final int LEFT = 0;
        public static final int OUT_RIGHT = 1;
        public static final int OUT_LEFT = 2;
        public static final int CENTER_HORIZONTAL = 3;
        public static final int RIGHT = 4;
        /**
         * BOTTOM puts the hint below the target, TOP above it, and ALIGN_TOP lines the hint's top
         * up with the target's top.
         */
        public static final int BOTTOM = 0;
        public static final int TOP = 1;
        public static final int ALIGN_TOP = 2;

        public HintPosition build() {
            return new HintPosition(this);
        }

        public Builder setXOffset(int xOffset) {
            this.xOffset = xOffset;
            return this;
        }

        public Builder setOffset(int x, int y) {
            this.yOffset = y;
            this.xOffset = x;
            return this;
        }

        public Builder setAlign(int horizontalAlign, int verticalAlign) {
            this.horizontalAlign = horizontalAlign;
            this.verticalAlign = verticalAlign;
            return this;
        }

        public Builder setYOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

    }

}
