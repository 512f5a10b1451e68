/*
 * Fetches a course detail for an album in the ViewModel's scope, adds its rich-info web link, and
 * passes the result or null to a callback. Work is cancelled when the ViewModel is cleared, so the
 * callback may then never run.
 */
package com.ximalaya.ting.kid.album.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talreto.common.android.lib.util.LogUtil
import com.talreto.common.android.lib.util.doOnError
import com.talreto.common.android.lib.util.doOnNext
import com.ximalaya.ting.kid.data.web.internal.WebUrlProvider
import com.ximalaya.ting.kid.domain.model.course.CourseDetail
import com.ximalaya.ting.kid.service.flow.FlowApi
import kotlinx.coroutines.flow.launchIn

class AlbumCourseViewModel : ViewModel() {

    /**
     * A null albumId is sent as 0; the callback gets null both when the response has no data and
     * when the flow fails.
     */
    fun queryCourseDetail(albumId: Long?, callback: (CourseDetail?) -> Unit) {
        FlowApi.fetchCourseDetail(albumId ?: 0L)
            .doOnNext {
                val courseDetail = it.data
                courseDetail?.setRichInfo(
                    WebUrlProvider.getInstance().detailUrl(courseDetail.albumId)
                )
                callback(courseDetail)
            }
            .doOnError {
                callback(null)
                LogUtil.error(TAG, "queryCourseDetail error $this")
            }
            .launchIn(viewModelScope)
            .start()
    }

    companion object {
        private const val TAG = "AlbumCourseViewModel"
    }
}
