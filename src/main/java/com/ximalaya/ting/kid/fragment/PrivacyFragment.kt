/*
 * Privacy settings page: a toggle shows and saves configService's personalized-service setting,
 * and three buttons open policy pages through Navigator. Analytics reports the page as "privacy".
 */
package com.ximalaya.ting.kid.fragment

import android.os.Bundle
import android.view.View
import android.widget.ToggleButton
import com.ximalaya.ting.kid.analytics.Event
import com.ximalaya.ting.kid.util.Navigator
import com.miroria.pad.tingkid.R

/**
 * 隐私
 */
class PrivacyFragment : SlideTitleFragment(){

    override fun shouldShowLoading(): Boolean{
        return   false
    }

    override fun getContentLayoutId() = R.layout.fragment_privacy

    override fun getTitleRes() = R.string.privacy

    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tglPersonalizedService: ToggleButton

    override fun getCurPage2(): Event.Page {
        return Event.Page().apply {
            setPage("privacy")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tglPersonalizedService = view.findViewById(R.id.tgl_personalized_service)
        // The toggle starts from the stored setting, so it matches what was saved before.
        tglPersonalizedService.isChecked = configService.isPersonalizedServiceAllowed

        // ToggleButton flips its state before click listeners run, so isChecked here is already
        // the new value that gets saved.
        tglPersonalizedService.setOnClickListener {
            configService.setPersonalizedService(tglPersonalizedService.isChecked)
        }

        view.findViewById<View>(R.id.btn_privacy_policy).setOnClickListener {
            Navigator.openPrivacyPolicy(activity)
        }

        view.findViewById<View>(R.id.btn_child_privacy_policy).setOnClickListener {
            Navigator.openChildrenPrivacyPolicy(activity)
        }

        view.findViewById<View>(R.id.btn_user_info_policy_child).setOnClickListener {
            Navigator.openPersonalInfoList(activity)
        }
    }

}
