/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.ximalaya.ting.kid.util

object SingletonHolder
