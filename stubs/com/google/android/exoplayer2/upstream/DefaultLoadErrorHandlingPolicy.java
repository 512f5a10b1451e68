/* Stand-in for ExoPlayer 2.11's DefaultLoadErrorHandlingPolicy: up to 3 retries, 1 s more delay each (5 s at most). */
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DefaultLoadErrorHandlingPolicy implements LoadErrorHandlingPolicy {
    public static final int DEFAULT_MIN_LOADABLE_RETRY_COUNT = 3;

    public DefaultLoadErrorHandlingPolicy() {
    }

    @Override
    public long getRetryDelayMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        // Unparseable or missing media does not get better by retrying.
        return exception instanceof UnrecognizedInputFormatException || exception instanceof FileNotFoundException
                ? C.TIME_UNSET
                : Math.min((errorCount - 1) * 1000, 5000);
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        return DEFAULT_MIN_LOADABLE_RETRY_COUNT;
    }
}
