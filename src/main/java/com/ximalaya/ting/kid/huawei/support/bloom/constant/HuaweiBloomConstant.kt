package com.ximalaya.ting.kid.huawei.support.bloom.constant

object HuaweiBloomConstant {

    /**
     * Channel info that BloomHelper.filterBloomChannels hands to BaseParamsProvider for the
     * "hdHuawei" build on a Bloom device, in BaseParamsProvider's order (channel name first).
     * Entries after the name are left out, so the app key and secret given to init are kept.
     */
    object HuaweiBloomChannel {

        @JvmStatic
        fun getBloomChannels(): Array<String> {
            return arrayOf("hdHuawei")
        }
    }
}
