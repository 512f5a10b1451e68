package com.ximalaya.ting.kid.playerservice.model.config;

/**
 * Unit used when measuring playback progress.
 */
public enum ProgressUnit {
    /**
     * Configuration parcels this enum by ordinal, so keep the constant order.
     */
    SECOND(1),
    MILLISECOND(2);

    ProgressUnit(int value) {

    }
}
