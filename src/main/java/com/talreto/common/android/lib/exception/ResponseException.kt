/*
 * Passes all four fields straight to ApiException; @JvmOverloads gives Java callers shorter
 * constructors.
 */
package com.talreto.common.android.lib.exception

open class ResponseException @JvmOverloads constructor(responseCode: Int? = null, errMsg: String, errorCode: Int? = null, errTitle: String? = null)
    : ApiException(responseCode, errMsg, errorCode, errTitle) {}
