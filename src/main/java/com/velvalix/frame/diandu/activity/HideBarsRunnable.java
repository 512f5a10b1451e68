/*
 * A Runnable whose only work is to hide the reader's bottom bars; whoever posts it sets the
 * timing.
 */
package com.velvalix.frame.diandu.activity;

/**
 * Auto-hide of the reader's bars.
 */
final class HideBarsRunnable implements Runnable {

    private final PRViewActivity activity;

    HideBarsRunnable(PRViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideBottomBars();
    }
}
