/*
 * Shared retry policy that only defers to the parent's decision while retrying is switched on. It
 * starts disabled, so shouldRetry returns false until setRetryEnabled(true) is called.
 */
package com.ximalaya.ting.kid.xmplayeradapter.convert;

import java.io.IOException;

public class RetryPolicy extends media.player.RetryPolicy {
    private boolean enabled;

    public static RetryPolicy getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public synchronized boolean shouldRetry(IOException e, int retryCount) {
        return enabled && super.shouldRetry(e, retryCount);
    }

    public synchronized RetryPolicy setRetryEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    private RetryPolicy(int maxRetryCount, int avaliableDuration) {
        super(maxRetryCount, avaliableDuration);
    }

    /**
     * The holder class builds INSTANCE on the first getInstance call, with max retry count 3 and
     * available duration 5000.
     */
    private static class InstanceHolder {
        public static final RetryPolicy INSTANCE = new RetryPolicy(3,5000);
    }
}
