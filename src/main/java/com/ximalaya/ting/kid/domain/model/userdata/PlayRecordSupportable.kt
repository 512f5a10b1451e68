/*
 * Lets a playable unit expose an injector that carries its display data and fills a
 * PlayRecord.Builder; each inject call returns the injector itself, so calls can be chained.
 */
package com.ximalaya.ting.kid.domain.model.userdata

import com.ximalaya.ting.kid.domain.model.ResId

/**
 *  可记录播放状态的单元
 */
interface PlayRecordSupportable {
    val playRecordInjector: PlayRecordInjector

    abstract class PlayRecordInjector(
        val resId: ResId,
        val title: String?,
        val subtitle: String?,
        val coverImagePath: String?,
        val vipType: Int,
        val labelType: Int,
        val duration: Int,
        val isZh: Boolean = true
    ) {

        /**
         * Subclasses decide how the resource id is written into the builder; this is the only step
         * with no default.
         */
        abstract fun injectResId(builder: PlayRecord.Builder): PlayRecordInjector

        open fun injectDuration(builder: PlayRecord.Builder, duration: Int): PlayRecordInjector {
            builder.setDuration(duration)
            return this
        }

        open fun injectPosition(builder: PlayRecord.Builder, position: Int): PlayRecordInjector {
            builder.setBreakSecond(position)
            return this
        }
    }
}
