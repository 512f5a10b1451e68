/*
 * Carries a success flag that defaults to false and can only be set inside Data.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper

class UgcBoolResultWrapper : BaseWrapper<UgcBoolResultWrapper.Data>() {

    class Data {

        var success: Boolean = false
                private set

    }

}
