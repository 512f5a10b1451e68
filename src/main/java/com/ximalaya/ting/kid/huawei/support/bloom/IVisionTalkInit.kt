/*
 * BloomHelper.initVisionTalk casts the reflectively obtained SDK instance to this contract.
 */
package com.ximalaya.ting.kid.huawei.support.bloom

import android.app.Application

interface IVisionTalkInit {
    fun init(application: Application, configProvider: VisionTalkInitConfig)
}
