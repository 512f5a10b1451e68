/*
 * Remote record handle that is bound to a local operator and can pull data.
 */
package com.ximalaya.ting.kid.data.internal.record.manager

import com.ximalaya.ting.kid.data.internal.record.RecordHandle

interface RemoteOperator :RecordHandle{
    fun bind(localOperator: LocalOperator)

    /**
     * 拉数据
     */
    fun pull()
}
