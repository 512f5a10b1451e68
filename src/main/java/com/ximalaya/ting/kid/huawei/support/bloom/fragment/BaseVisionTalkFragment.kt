package com.ximalaya.ting.kid.huawei.support.bloom.fragment

import androidx.fragment.app.Fragment
import com.ximalaya.ting.kid.huawei.support.bloom.VisionTalkProvider

/**
 * Base of the vision-talk page that BloomHelper.createVisionTalkFragment loads by reflection. The
 * host passes its VisionTalkProvider through bindProvider before adding the fragment.
 */
abstract class BaseVisionTalkFragment : Fragment() {

    protected var visionTalkProvider: VisionTalkProvider? = null

    fun bindProvider(visionTalkProvider: VisionTalkProvider) {
        this.visionTalkProvider = visionTalkProvider
    }
}
