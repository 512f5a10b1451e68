package com.ximalaya.ting.android.hybridview.provider;

import hybrid.web.container.core.sdk.NativeResponse;

public class ResponseFilter extends NativeResponse {

    // No response is currently held back from delivery.
    public static boolean shouldForward(NativeResponse response) {
        // Always false, so AuthorizedProvider delivers every result to the caller's callback.
        return false;
    }

    protected ResponseFilter() {
        super(0L, null);
    }
}
