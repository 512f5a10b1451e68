/*
 * Rx mapping step that passes its stored account info, together with the incoming value, to
 * LoginUserInfoFunc.handle, then emits that same account info downstream instead of the input.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import com.jaltalor.rxcore.functions.Func1;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QrCodeLoginViewModel.LoginUserInfoFunc;

public final class LoginUserInfoArgFunc implements Func1 {
    public final Account.BasicInfo basicInfo;

    public LoginUserInfoArgFunc(Account.BasicInfo basicInfo) {
        this.basicInfo = basicInfo;
    }

    @Override
    public final Object call(Object input) {
        final Account.BasicInfo captured = this.basicInfo;
        // The input is cast to Void, so upstream must emit null; any other object fails the cast
        // with ClassCastException.
        LoginUserInfoFunc.handle(captured, (Void) input);
        return captured;
    }
}
