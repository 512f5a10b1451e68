package com.ximalaya.ting.android.upload;

import java.io.IOException;

/**
 * check whether the task is cancelled
 */

public interface CancelCheck {
    boolean isCancelled();


    /**
     * Extends IOException so a cancellation can travel through the same throws clauses as I/O
     * failures.
     */
    class CancelledException extends IOException{}
}
