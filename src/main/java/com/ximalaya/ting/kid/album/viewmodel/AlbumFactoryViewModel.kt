/*
 * Loads album and course details and publishes each through its own LiveData. Album details arrive
 * through a callback from AlbumDetailHelper. Course details come from a FlowApi flow collected in
 * viewModelScope, which ends when the ViewModel is cleared.
 */
package com.ximalaya.ting.kid.album.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.MutableLiveData
import com.talreto.common.android.lib.util.doOnError
import com.talreto.common.android.lib.util.doOnNext
import com.talreto.common.android.lib.util.LogUtil
import com.ximalaya.ting.kid.data.web.internal.WebUrlProvider
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail
import com.ximalaya.ting.kid.domain.model.course.CourseDetail
import com.ximalaya.ting.kid.service.flow.FlowApi
import kotlinx.coroutines.flow.launchIn

class AlbumFactoryViewModel : ViewModel() {

    val courseDetail = MutableLiveData<CourseDetail>()
    val albumDetail = MutableLiveData<AlbumDetail>()

    fun queryAlbumDetail(albumId: Long?) {
        // A null album id is sent as 0L rather than skipped.
        AlbumDetailHelper.queryAlbumDetail(albumId?: 0L) {
            albumDetail.postValue(it)
        }
    }

    fun queryCourseDetail(courseId: Long?) {
        FlowApi.fetchCourseDetail(courseId?: 0L)
            .doOnNext {
                it.data.apply {
                    // Overwrites richInfo with the web detail URL for the course's album id, using
                    // 0 when the data or its albumId is null.
                    this?.richInfo = WebUrlProvider.getInstance().detailUrl(this?.albumId?: 0)
                }
                    courseDetail.postValue(it.data)
            }
            .doOnError {
            // Posts null on failure, so observers must handle a null CourseDetail.
            courseDetail.postValue(null)
            LogUtil.error(
                "AlbumCourseViewModel",
                "queryCourseDetail error $this"
            )
        }.launchIn(viewModelScope)
            .start()
    }
}
