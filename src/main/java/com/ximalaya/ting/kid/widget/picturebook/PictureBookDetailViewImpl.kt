/*
 * Hosts a picture-book introduction fragment inside a rounded white frame. The view gives itself
 * the container id used by the fragment transaction, so a caller must call setFragmentManager
 * before load. The first load creates and attaches the fragment, and every later load forwards the
 * new resource id to that same instance.
 */
package com.ximalaya.ting.kid.widget.picturebook

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.fragment.album.PictureBookDetailFragment
import com.ximalaya.ting.kid.picturebook.PictureBookDetailView
import com.ximalaya.ting.kid.widget.RoundedColorDrawable
import com.miroria.pad.tingkid.R

/**
 * 绘本详情页视图
 * 以Fragment形式承载绘本简介
 */
class PictureBookDetailViewImpl(
        context: Context,
        attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet), PictureBookDetailView {
    /**
     * Stays uninitialized until setFragmentManager is called; load checks it with isInitialized
     * rather than a null check.
     */
    private lateinit var fragmentManager: FragmentManager
    /**
     * Created on the first load that has a manager and reused afterwards, so the replace
     * transaction runs at most once per view.
     */
    private lateinit var introductionFragment: PictureBookDetailFragment

    /**
     * 必须在实例化完成后设置[FragmentManager]，不然无法加载简介页面
     */
    fun setFragmentManager(fragmentManager: FragmentManager) {
        this.fragmentManager = fragmentManager
    }

    init {
        // The container id passed to replace in load is this view's own id, so the fragment's view
        // is placed inside this frame.
        id = R.id.fragment_container_pic_detail
        // Clipping and the 12dp rounded white background are only applied on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipToOutline = true
            background = RoundedColorDrawable(
                    ColorStateList.valueOf(Color.WHITE),
                    ScreenUtils.dpToPx(context, 12F)
            )
        }
    }

    override fun load(resId: ResId) {
        // Without a manager the resource id is dropped; a later load after setFragmentManager
        // still works.
        if (!this::fragmentManager.isInitialized) {
            Logger2.i(TAG, "mFragmentManager should not be null !!")
            return
        }
        if (!this::introductionFragment.isInitialized) {
            introductionFragment = PictureBookDetailFragment.newPlayerInstance()
            // commitAllowingStateLoss lets the replace run even after the host's state has been
            // saved.
            fragmentManager.beginTransaction().apply {
                replace(
                        R.id.fragment_container_pic_detail,
                        introductionFragment,
                        introductionFragment.javaClass.simpleName
                )
            }.commitAllowingStateLoss()
        }
        introductionFragment.updateResId(resId)
    }

    companion object {
        private const val TAG = "PictureBookDetailViewImpl"
    }
}
