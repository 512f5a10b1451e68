/*
 * Cancel token bound to one OkHttp Call: marking it cancelled sets the inherited flag and also
 * aborts the HTTP call. Both methods are synchronized on the token, so a cancellation and a status
 * check cannot interleave.
 */
package com.ximalaya.ting.kid.data.web.internal;

import com.ximalaya.ting.kid.domain.service.TingService;

import okhttp3.Call;

public class CallCanceller extends TingService.CancelToken {
    private Call call;

    private TingService.CancelToken delegate;

    public CallCanceller(Call call) {
        this.call = call;
    }

    @Override
    public synchronized void markCancelled() {
        super.markCancelled();
        // The flag is set first, so code that sees the call fail can already find the token
        // cancelled.
        call.cancel();
    }

    @Override
    public synchronized boolean isCancelled() {
        // When a delegate is present, its state is reported instead of this token's own flag.
        if (delegate != null) {
            return delegate.isCancelled();
        } else {
            return super.isCancelled();
        }
    }
}
