/*
 * Rx mapping step that calls QrCodeLoginViewModel.markPaySuccess with its stored string and the
 * incoming null Void, then emits the stored string in place of the input.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import com.jaltalor.rxcore.functions.Func1;

public final class MarkPaySuccessFunc implements Func1 {
    public final String value;

    public MarkPaySuccessFunc(String value) {
        this.value = value;
    }

    @Override
    public final Object call(Object input) {
        final String captured = this.value;
        QrCodeLoginViewModel.markPaySuccess(captured, (Void) input);
        return captured;
    }
}
