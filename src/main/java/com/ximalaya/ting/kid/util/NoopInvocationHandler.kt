/*
 * Lets a reflection proxy handle calls by passing each one to onInvoke, whose empty body yields
 * Unit as the result.
 */
package com.ximalaya.ting.kid.util

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * 忽略所有调用的代理处理器
 */
object NoopInvocationHandler : InvocationHandler {

    override fun invoke(o: Any?, method: Method?, objects: Array<out Any?>?): Any? = onInvoke(o, method, objects)

    fun onInvoke(o: Any?, method: Method?, objects: Array<out Any?>?) {}
}
