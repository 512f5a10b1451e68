/*
 * Single-method contract that receives a callback string and a params string, both non-null.
 */
package com.ximalaya.ting.kid.container.accompany

interface WebBridgeCallback {

    fun doCallback(callback: String, params: String)
}
