/*
 * No-op callbacks for changes of the enabled and muted flags.
 */
package com.ximalaya.ting.kid.playerservice.listener;

public class FlagListener {
    public void onEnabledChanged(boolean isEnabled) {

    }

    public void onMutedChanged(boolean isMuted) {

    }
}
