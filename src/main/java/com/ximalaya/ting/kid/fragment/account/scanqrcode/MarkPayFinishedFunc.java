/*
 * Rx mapping step that calls QrCodeLoginViewModel.markPayFinished with its stored string and the
 * incoming null Void, then emits the stored string in place of the input.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import com.jaltalor.rxcore.functions.Func1;

public final class MarkPayFinishedFunc implements Func1 {
    public final String value;

    public MarkPayFinishedFunc(String value) {
        this.value = value;
    }

    @Override
    public final Object call(Object input) {
        final String captured = this.value;
        QrCodeLoginViewModel.markPayFinished(captured, (Void) input);
        return captured;
    }
}
