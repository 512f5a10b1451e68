/*
 * Holds the user's privacy consent state in memory, loads it once from ConfigService in init, and
 * tells listeners about changes. init must run before grantPrivacy, which dereferences
 * configService with !!. A listener gets the current state as soon as it is added, then each later
 * change made through setGrantState.
 */
package com.ximalaya.ting.kid.service

import android.annotation.SuppressLint
import android.content.Context
import com.ximalaya.ting.kid.domain.service.AccountService

@SuppressLint("StaticFieldLeak")
object PrivacyService {

    private var configService: ConfigService? = null

    private var accountService: AccountService? = null

    private val listeners = mutableSetOf<PrivacyGrantStateListener>()

    /**
     * Stays UNSET until init replaces it.
     */
    private var grantState = PrivacyGrantStateListener.PrivacyGrantState.UNSET

    private fun notifyListeners() {
        listeners.forEach {
            it.onPrivacyGrantStateChanged(grantState)
        }
    }

    private fun setGrantState(grantState: PrivacyGrantStateListener.PrivacyGrantState) {
        // Repeated values are ignored, so listeners hear only real transitions; a second
        // grantPrivacy writes the config again but notifies nobody.
        if (this.grantState == grantState) return
        this.grantState = grantState
        notifyListeners()
    }

    fun addListener(listener: PrivacyGrantStateListener) {
        listeners.add(listener)
        listener.onPrivacyGrantStateChanged(grantState)
    }

    fun grantPrivacy() {
        // The choice is stored in config before the in-memory change, so it outlives the process.
        configService!!.setPrivacyGrantState(PrivacyGrantStateListener.PrivacyGrantState.GRANTED)
        setGrantState(PrivacyGrantStateListener.PrivacyGrantState.GRANTED)
    }

    fun init(context: Context, configService: ConfigService, accountService: AccountService) {
        val context = context.applicationContext
        this.configService = configService
        this.accountService = accountService
        // Assigned directly rather than through setGrantState, so no listener is told here;
        // listeners added later still see it through addListener.
        grantState = configService.privacyGrantState!!
        // A stored UNSET together with an existing default child counts as GRANTED in memory only;
        // nothing here writes that value back to config.
        if (grantState == PrivacyGrantStateListener.PrivacyGrantState.UNSET && accountService.getDefaultChild() != null) {
            grantState = PrivacyGrantStateListener.PrivacyGrantState.GRANTED
        }
    }

    fun isGranted(): Boolean {
        return grantState == PrivacyGrantStateListener.PrivacyGrantState.GRANTED
    }

    fun removeListener(listener: PrivacyGrantStateListener) {
        listeners.remove(listener)
    }

    interface PrivacyGrantStateListener {

        fun onPrivacyGrantStateChanged(state: PrivacyGrantState)

        enum class PrivacyGrantState {
            /**
             * User privacy has not been set.
             */
            UNSET,
            /**
             * User privacy has been denied.
             */
            DENIED,
            /**
             * User privacy has been granted.
             */
            GRANTED
        }
    }
}
