/*
 * Shows a static complaint-section page from its layout, with a title, no loading indicator and no
 * enter animation.
 */
package com.ximalaya.ting.kid.fragment

import com.miroria.pad.tingkid.R

class ComplaintSectionFragment : SlideTitleFragment() {

    override fun shouldShowLoading(): Boolean{
        return   false
    }

    override fun getContentLayoutId() = R.layout.fragment_complaint_section

    override fun getTitleRes() = R.string.complaint_section

    override fun hasEnterAnimation() = false

}
