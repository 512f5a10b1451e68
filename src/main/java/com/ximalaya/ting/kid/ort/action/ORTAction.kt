/*
 * Pairs an optional trigger gate and indexed gate slot with an item type.
 */
package com.ximalaya.ting.kid.ort.action

import com.ximalaya.ting.kid.baseutils.CompletionGate

data class OrtAction<T>(
        val satisfyTrigger: CompletionGate?,
        val action: CompletionGate.IndexedSlot<T>?,
        val itemType: Int
)
