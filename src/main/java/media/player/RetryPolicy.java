package media.player;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * When the player retries a failed load: up to minimumRetryCount times, waiting one more second
 * after each failure, but never longer than maxRetryDelayMs. A missing file is never retried.
 */
public class RetryPolicy {

    public final int minimumRetryCount;
    private final int maxRetryDelayMs;

    /**
     * 3 retries, at most 5000 ms apart.
     */
    public RetryPolicy() {
        this(3, 5000);
    }

    public RetryPolicy(int maxRetryCount, int maxRetryDelayMs) {
        this.minimumRetryCount = maxRetryCount;
        this.maxRetryDelayMs = maxRetryDelayMs;
    }

    /**
     * @param retryCount how many times the load has failed so far, starting at 1
     */
    public boolean shouldRetry(IOException e, int retryCount) {
        // Data sources wrap the FileNotFoundException (FileDataSourceException), so the cause counts.
        return !(e instanceof FileNotFoundException || e.getCause() instanceof FileNotFoundException)
                && retryCount <= minimumRetryCount;
    }

    /**
     * For example 0 ms after the first failure, 1000 ms after the second, 2000 ms after the third.
     */
    public long getRetryDelayMs(IOException e, int retryCount) {
        return Math.min((retryCount - 1) * 1000L, maxRetryDelayMs);
    }
}
