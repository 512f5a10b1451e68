/*
 * A headless fragment, attached once per activity under a fixed tag, that checks storage
 * permissions and then runs a granted or denied callback. getOrCreate finds or adds the instance.
 * ensureStoragePermission can run before the fragment is attached, and in that case the request is
 * parked in pending fields and replayed in onActivityCreated. When a permission is missing, the
 * callbacks and request code are stored and requestPermissions is called.
 * onRequestPermissionsResult dispatches on a matching request code and then clears the stored
 * state. Only one request is held at a time, and a new call overwrites the stored callbacks.
 */
package com.ximalaya.ting.kid.fragment

import android.Manifest.permission
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import com.ximalaya.ting.kid.baseutils.LogUtil

class PermissionRequestFragment : Fragment() {

    companion object {

        private fun newInstance(): PermissionRequestFragment {
            return PermissionRequestFragment()
        }

        /**
         * The add is committed asynchronously, so the returned fragment may not be attached yet.
         * This is why context can still be null on the first call.
         */
        fun getOrCreate(activity: AppCompatActivity): PermissionRequestFragment {
            var fragment = activity.supportFragmentManager
                    .findFragmentByTag("PermissionRequestFragment") as PermissionRequestFragment?
            if (fragment == null) {
                fragment = newInstance()
                activity.supportFragmentManager
                        .beginTransaction()
                        .add(fragment, "PermissionRequestFragment")
                        .commitAllowingStateLoss()
            }
            return fragment
        }
    }

    /**
     * Always requested together under request code 1, see ensureStoragePermission.
     */
    private val storagePermissions: Array<String> = arrayOf(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Set in onAttach. Null means the fragment is not attached yet, and
     * ensureStoragePermissionInner takes that as the signal to defer.
     */
    private var context: Context? = null

    private var pendingCheck: Boolean = false
    private var pendingPermissions: Array<String>? = null
    private var requestCode: Int = -1

    private var afterPermissionAction: (() -> Unit)? = null
    private var deniedAction: (() -> Unit)? = null

    private fun resetPending() {
        pendingPermissions = null
        requestCode = -1
        afterPermissionAction = null
        deniedAction = null
    }

    fun ensureStoragePermission(afterPermission: () -> Unit, deniedAction: (() -> Unit)?) {
        ensureStoragePermissionInner(storagePermissions, 1, afterPermission, deniedAction)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The request is replayed only when both the permissions and the success action were
        // stored. pendingCheck is cleared first, and context is set by now, so the replay runs the
        // real check.
        if (pendingCheck) {
            LogUtil.log("PermissionRequestFragment", "onActivityCreated >>> mPendingCheck is true, execute pending action ")
            LogUtil.log("PermissionRequestFragment", "mPendingPermission is null? " + (pendingPermissions == null) + "," +
                    " mAfterPermissionAction is null? " + (afterPermissionAction == null))
            pendingCheck = false
            pendingPermissions?.let {
                afterPermissionAction?.let {
                    ensureStoragePermissionInner(pendingPermissions!!, requestCode, afterPermissionAction!!, deniedAction)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        LogUtil.log("PermissionRequestFragment", "onAttach Context >>>>> ")
        super.onAttach(context)
        this.context = context
    }

    /**
     * This older overload also records the context, so either attach path makes the fragment
     * ready.
     */
    override fun onAttach(activity: Activity) {
        LogUtil.log("PermissionRequestFragment", "onAttach Activity >>>>> ")
        super.onAttach(activity)
        this.context = activity
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for any other request code are ignored, but the stored state is still reset
        // below. Example: code 1 with grantResults [GRANTED, DENIED] runs deniedAction.
        if (requestCode == this.requestCode) {
            // An empty grantResults, as delivered for an interrupted request, counts as
            // denied.
            val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (granted) {
                afterPermissionAction?.invoke()
            } else {
                deniedAction?.invoke()
            }
        }
        // Clears the callbacks and code but not pendingCheck, which onActivityCreated clears on
        // its own.
        resetPending()
    }

    private fun ensureStoragePermissionInner(permissions: Array<String>, requestCode: Int, afterPermissionAction: () -> Unit, deniedAction: (() -> Unit)?) {
        if (context == null) {
            LogUtil.log("PermissionRequestFragment", "ensureStoragePermissionInner >>> mContext is null, pending ")
            pendingCheck = true
            pendingPermissions = permissions
            this.requestCode = requestCode
            this.afterPermissionAction = afterPermissionAction
            this.deniedAction = deniedAction
            return
        }
        // The loop stops at the first missing permission, so granted is true only if every one is
        // held. An empty array leaves it true and runs the action at once.
        var granted = true
        for (permission in permissions) {
            granted = ContextCompat.checkSelfPermission(context!!, permission) == PackageManager.PERMISSION_GRANTED
            if (!granted) break
        }
        if (granted) {
            // Runs synchronously, and the stored fields are left untouched.
            afterPermissionAction()
        } else {
            // The code and callbacks are stored before the request, so onRequestPermissionsResult
            // can match the code and dispatch to the right callback.
            this.requestCode = requestCode
            afterPermissionAction.let {
                this.afterPermissionAction = it
                this.deniedAction = deniedAction
                requestPermissions(permissions, requestCode)
            }
        }
    }
}
