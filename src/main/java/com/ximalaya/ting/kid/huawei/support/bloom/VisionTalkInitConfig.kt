/*
 * Supplies the cache file path, cache size in MB and a network check, and receives the vision talk
 * id.
 */
package com.ximalaya.ting.kid.huawei.support.bloom

interface VisionTalkInitConfig {

    fun getCacheFilePath(): String


    fun getCacheFileMBSize(): Float


    fun checkNetConnect(): Boolean


    fun setVisionTalkId(visionTalkId: String)
}
