/*
 * Picture-book reading progress implementing Record; occurTime defaults to the moment the object
 * is built.
 */
package com.ximalaya.ting.kid.domain.model.record

import com.ximalaya.ting.kid.domain.model.ResId

/**
 * @description: 绘本阅读记录
 */
data class PictureBookRecord(
        private val resId: ResId,    //阅读的内容id
        val pageIndex: Int,  //读到了哪一页
        val isComplete: Boolean,    //是否读完
        private val occurTime: Long = System.currentTimeMillis()   //时间戳
) : Record {
    /**
     * Partial progress: records the given page with isComplete set to false.
     */
    constructor(resId: ResId, pageIndex: Int) : this(resId, pageIndex, false)

    /**
     * Finished reading: page index 0 with isComplete set to true.
     */
    constructor(resId: ResId) : this(resId, 0, true)

    override fun getResId(): ResId = resId

    override fun getOccurTime(): Long = occurTime
}
