/*
 * No-op callbacks for countdown seconds and Timer updates; override as needed.
 */
package com.ximalaya.ting.kid.playerservice.listener;

import com.ximalaya.ting.kid.playerservice.model.Timer;

public class CountdownListener {
    public void onCountdown(long seconds) {

    }

    public void onTimerUpdated(Timer timer) {

    }
}
