package com.ximalaya.ting.autolayout.design;

import com.ximalaya.ting.autolayout.Calculator;

/**
 * Supplies the design sizes layouts are scaled against: the draft drawn for the smallest devices
 * and the one drawn for the largest.
 */
public interface DesignSizeSupport {

    /**
     * Pad drafts: 1280x800 for the smallest screens, 1920x1200 for the largest.
     */
    DesignSizeSupport DEFAULT = new DesignSizeSupport() {
        private final DesignSize minDesignSize = new DesignSize(1280, 800);
        private final DesignSize maxDesignSize = new DesignSize(1920, 1200);

        @Override
        public DesignSize getMinDesignSize() {
            return minDesignSize;
        }

        @Override
        public DesignSize getMaxDesignSize() {
            return maxDesignSize;
        }

        @Override
        public Calculator getCalculator() {
            return null;
        }
    };

    /**
     * The values of the auto_layout_mode attribute, by index.
     */
    DesignSizeSupport[] MODES = {DEFAULT};

    DesignSize getMinDesignSize();

    DesignSize getMaxDesignSize();

    /**
     * Null means the default calculator.
     */
    Calculator getCalculator();
}
