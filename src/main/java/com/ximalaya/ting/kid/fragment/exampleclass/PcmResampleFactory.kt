/*
 * Singleton factory whose invoke builds a new PcmResample. It calls Init with
 * Constants.sample_rate_in_Hz and 16000, and passes the single-channel constant for both channel
 * arguments.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import com.ximalaya.mediaprocessor.Constants
import com.ximalaya.mediaprocessor.PcmResample

object PcmResampleFactory: () -> PcmResample {

    override fun invoke(): PcmResample {
        return PcmResample().apply {
            Init(
                Constants.sample_rate_in_Hz,
                16000,
                Constants.nb_channels_single,
                Constants.nb_channels_single
            )
        }
    }
}
