/*
 * Common contract for content items: a fixed id and a mutable subscribed flag.
 */
package com.ximalaya.ting.kid.domain.model.content

/**
 * 内容基类
 */
interface Content {
    var isSubscribed: Boolean

    val id: Long
}
