package com.velvalix.frame.diandu.guide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Guides shown one after another. Steps without their own overlay or pointer use the defaults.
 * In OVERLAY_LISTENER mode the overlay click listeners decide when to move on (by calling
 * ChainGuide.next); in OVERLAY mode a tap on the overlay moves on by itself.
 */
public class GuideSequence {

    public enum ContinueMode {
        OVERLAY,
        OVERLAY_LISTENER
    }

    final List<ChainGuide> guides;
    final GuideOverlay defaultOverlay;
    final GuidePointer defaultPointer;
    final ContinueMode continueMode;

    private GuideSequence(Builder builder) {
        guides = builder.guides;
        defaultOverlay = builder.defaultOverlay;
        defaultPointer = builder.defaultPointer;
        continueMode = builder.continueMode;
    }

    public static class Builder {
        private final List<ChainGuide> guides = new ArrayList<>();
        private GuideOverlay defaultOverlay;
        private GuidePointer defaultPointer;
        private ContinueMode continueMode = ContinueMode.OVERLAY;

        public Builder add(ChainGuide... steps) {
            guides.addAll(Arrays.asList(steps));
            return this;
        }

        public Builder setDefaultOverlay(GuideOverlay overlay) {
            this.defaultOverlay = overlay;
            return this;
        }

        public Builder setDefaultPointer(GuidePointer pointer) {
            this.defaultPointer = pointer;
            return this;
        }

        public Builder setContinueMode(ContinueMode continueMode) {
            this.continueMode = continueMode;
            return this;
        }

        public GuideSequence build() {
            return new GuideSequence(this);
        }
    }
}
