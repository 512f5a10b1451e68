package com.ximalaya.ting.kid.cache

import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide cache of the current user's content data. Cleared when the account changes.
 */
class UserContentCache private constructor() {

    private val cache = ConcurrentHashMap<Any, Any>()

    fun clear() {
        cache.clear()
    }

    companion object {
        val instance by lazy { UserContentCache() }
    }
}
