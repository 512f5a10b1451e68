/*
 * Declares the callbacks a picture-book album detail screen drives: init with album id and record
 * listener, UI placement into a container, then resume, media change, data load and destroy
 * events; onDestroy has an empty default body, so implementers may skip it.
 */
package com.ximalaya.ting.kid.fragment.album.picturebook

import androidx.fragment.app.FragmentManager

import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail
import com.ximalaya.ting.kid.fragment.album.OnPicBookRecordSelectedListener
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia

interface PicBookDetailStrategy {
    fun onShowUI(fragmentManager: FragmentManager, containerId: Int, limitFree: Boolean)
    fun onInit(albumId: Long, listener: OnPicBookRecordSelectedListener)
    fun onResumeView()
    fun onPictureBookChanged(pictureBookMedia: PictureBookMedia)
    fun onDataLoadSuccess(detail: PictureBookDetail)
    fun onDestroy() {}
}
