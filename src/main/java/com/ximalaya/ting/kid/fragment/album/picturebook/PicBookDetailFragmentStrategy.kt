/*
 * Shows one PictureBookDetailFragment for a picture book, without following the player.
 * setSingleRecordMode configures the fragment before it exists; onInit keeps the listener and
 * ignores the album id. onDataLoadSuccess must run before onShowUI, which dereferences the detail.
 */
package com.ximalaya.ting.kid.fragment.album.picturebook

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail
import com.ximalaya.ting.kid.fragment.album.OnPicBookRecordSelectedListener
import com.ximalaya.ting.kid.fragment.album.PictureBookDetailFragment
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia

class PicBookDetailFragmentStrategy : PicBookDetailStrategy {

    private fun addFragment(
        fragmentManager: FragmentManager,
        layoutResId: Int,
        fragment: Fragment
    ) {
        val ft = fragmentManager.beginTransaction()
        ft.replace(layoutResId, fragment, fragment.javaClass.simpleName)
        ft.commit()
    }

    private var pictureBookDetail: PictureBookDetail? = null
    private var listener: OnPicBookRecordSelectedListener? = null
    private var fragment: PictureBookDetailFragment? = null
    private var singleRecordMode: Boolean = false

    /**
     * Returns this for chaining; only affects a fragment not yet created by onShowUI.
     */
    fun setSingleRecordMode(singleRecordMode: Boolean): PicBookDetailFragmentStrategy {
        this.singleRecordMode = singleRecordMode
        return this
    }

    override fun onInit(
        albumId: Long,
        listener: OnPicBookRecordSelectedListener
    ) {
        this.listener = listener
    }

    override fun onDataLoadSuccess(detail: PictureBookDetail) {
        this.pictureBookDetail = detail
    }

    /**
     * The fragment is created once; later calls do nothing, so a detail loaded afterwards does not
     * reach it.
     */
    override fun onShowUI(fragmentManager: FragmentManager, containerId: Int, limitFree: Boolean) {
        if (fragment == null) {
            fragment = PictureBookDetailFragment.newInstance(pictureBookDetail!!, true, true, singleRecordMode
            , false, limitFree)
            addFragment(fragmentManager, containerId, fragment!!)
        }
    }

    /**
     * Player book changes and resumes need no handling here, since no record selection is tracked.
     */
    override fun onPictureBookChanged(pictureBookMedia: PictureBookMedia) {}
    override fun onResumeView() {}
}
