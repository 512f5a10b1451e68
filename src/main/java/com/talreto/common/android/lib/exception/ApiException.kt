/*
 * Carries an HTTP response code, an error message, and an optional server error code and title;
 * toString prints all four.
 */
package com.talreto.common.android.lib.exception

open class ApiException constructor(val responseCode: Int?= null, val errMsg: String, val errorCode: Int? = null, val errTitle: String? = null) : Exception() {
    override fun toString(): String {
        return "QException(responseCode=$responseCode, errMsg='$errMsg', errorCode=$errorCode, errTitle=$errTitle)"
    }
}
