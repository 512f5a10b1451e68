/*
 * Wraps a login data callback so that errors pass straight through. On success, the passport
 * service first pulls bind status, and the result is forwarded only from that call's completion
 * block.
 */
package com.ximalaya.ting.kid.passport.callback

import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin
import com.ximalaya.ting.kid.passport.impl.PassportServiceImpl

internal class PassportDataCallback<T>(
        private val passportService: PassportServiceImpl,
        private val callback: IDataCallBackUseLogin<T>
) : IDataCallBackUseLogin<T> {
    override fun onError(code: Int, message: String?) {
        callback.onError(code, message)
    }

    override fun onSuccess(result: T) {
        passportService.pullBindStatus(true) {
            callback.onSuccess(result)
        }
    }

}
