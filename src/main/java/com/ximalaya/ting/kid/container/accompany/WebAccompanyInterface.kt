/*
 * Connects a web page to native state: it writes an accompany mode into a shared count holder,
 * answers page-parameter requests with the source and a tablet flag, and pushes play-record
 * updates to a stored callback name. register stores the callback name, detaches the listener from
 * the user data service held so far, then attaches it to the selected child's service. unregister
 * detaches it again. Every reply goes out as a JSON WebBridgeResponse through the optional bridge
 * callback, so nothing is sent when that callback is null.
 */
package com.ximalaya.ting.kid.container.accompany

import com.talreto.common.android.lib.util.GsonHelper
import com.talreto.common.android.lib.util.ScreenSizeHelper
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.common.StoreViewModelHolder
import com.ximalaya.ting.kid.domain.service.UserDataService
import com.ximalaya.ting.kid.domain.service.listener.PlayRecordListener

class WebAccompanyInterface(private val bridgeCallback: WebBridgeCallback?) {

    private var callbackName: String? = null
    private var userDataService: UserDataService? = null
    /**
     * Sends the selected child's play records, but only after register has stored a callback name.
     */
    private val playRecordListener = PlayRecordListener { playRecords ->
        if (callbackName != null) {
            sendResult(
                callbackName!!, GsonHelper.toJson(
                    WebBridgeResponse(data = PlayRecordInfo(playRecords))
                )
            )
        }
    }

    private fun sendResult(callback: String, result: String) {
        bridgeCallback?.doCallback(callback, result)
    }

    fun setAccompanyMode(type: Int) {
        StoreViewModelHolder.getCount().value = type
    }

    fun getPageParams(callback: String, source: String) {
        sendResult(
            callback, GsonHelper.toJson(
                WebBridgeResponse(
                    data = PageParamsInfo(
                        source,
                        ScreenSizeHelper.isTablet(TingApplication.getAppContext())
                    )
                )
            )
        )
    }

    fun register(callback: String) {
        callbackName = callback
        // Runs before registerListener so the listener leaves the previously held service before
        // it joins the current child's one. If the service lookup returns null, nothing is
        // attached and a later unregister does nothing.
        unregister()
        registerListener()
    }


    private fun registerListener() {
        val accountService = TingApplication.getInstance().getServiceManager().getAccountService()
        userDataService =
            accountService.getUserDataService(accountService.getSelectedChild()).also {
                it?.registerPlayRecordListener(playRecordListener)
            }
    }

    fun unregister() {
        userDataService?.unregisterPlayRecordListener(playRecordListener)
    }

}
