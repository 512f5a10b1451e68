package com.ximalaya.ting.kid.playerservice.model.config;

/**
 * Network policy to limit the type of network interface while playing
 */
public enum NetworkPolicy {
    /**
     * Default policy, play only when wifi is connected
     */
    WIFI_ONLY(1),
    /**
     * Play even wifi is not connected
     */
    UNLIMITED(2);
    /**
     * Configuration.equals compares this value, but parceling uses ordinal(). Keep both stable.
     */
    private int value;

    NetworkPolicy(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
