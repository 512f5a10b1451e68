/* Stand-in for ExoPlayer 2.11's LoadErrorHandlingPolicy: decides whether and when a failed load is retried. */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface LoadErrorHandlingPolicy {
    /** Delay before retrying, or C.TIME_UNSET for no retry. */
    long getRetryDelayMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount);

    int getMinimumLoadableRetryCount(int dataType);
}
