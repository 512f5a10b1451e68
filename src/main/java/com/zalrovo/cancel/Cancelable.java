package com.zalrovo.cancel;

/**
 * Implemented by work that can be cancelled; callers poll this flag.
 */
public interface Cancelable {

    /**
     * Return {@code true} if it is canceled.
     */
    boolean isCanceled();
}
