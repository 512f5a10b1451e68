/*
 * Shows a small fixed-width popup with three filter options: all, done and undone. A tap marks
 * only the chosen option, reports its number through typeListener and closes the popup. "All"
 * starts out selected.
 */
package com.ximalaya.ting.kid.fragment.record

import android.graphics.drawable.Drawable
import android.view.View
import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.widget.popup.BasePopupWindow
import com.miroria.pad.tingkid.R

/**
 * 筛选类型弹窗
 */
public class RecordFilterTypePopupWindow(activity: BaseActivity) : BasePopupWindow(activity) {

    private var allTypeView: View? = null

    private var doneTypeView: View? = null

    private var undoneTypeView: View? = null

    var typeListener: RecordFilterTypeListener? = null

    /**
     * 筛选类型监听
     */
    public interface RecordFilterTypeListener {
        //筛选条件发生变化
        fun onTypeChanged(type: Int)
    }

    override fun initContentView(contentView: View) {
        allTypeView = contentView.findViewById(R.id.txtTypeAll)
        // "All" is marked when the layout is bound, so the first display matches the default
        // filter 0.
        allTypeView!!.setSelected(true)
        allTypeView!!.setOnClickListener({ onAllTypeClick(it) })
        doneTypeView = contentView.findViewById(R.id.txtTypeDone)
        doneTypeView!!.setOnClickListener({ onDoneTypeClick(it) })
        undoneTypeView = contentView.findViewById(R.id.txtTypeUndone)
        undoneTypeView!!.setOnClickListener({ onUndoneTypeClick(it) })
    }

    private fun onAllTypeClick(v: View?) {
        selectType(0)
        dismiss()
    }

    private fun onDoneTypeClick(v: View?) {
        selectType(1)
        dismiss()
    }

    private fun onUndoneTypeClick(v: View?) {
        selectType(2)
        dismiss()
    }

    // 0: all, 1: done, 2: undone
    private fun selectType(type: Int) {
        allTypeView?.setSelected(false)
        doneTypeView?.setSelected(false)
        undoneTypeView?.setSelected(false)
        when (type) {
            1 -> doneTypeView?.setSelected(true)
            2 -> undoneTypeView?.setSelected(true)
            else -> allTypeView?.setSelected(true)
        }
        typeListener?.onTypeChanged(type)
    }

    override fun createBackground(): Drawable {
        return activity.resources.getDrawable(R.drawable.bg_popup_record_filter_type)
    }

    override fun isAnimationEnabled(): Boolean {
        // Returning false makes the popup appear and disappear without animation.
        return false
    }

    override fun getPopupWidth(): Int {
        // The width is fixed at 68dp and converted to pixels for the host screen's density.
        return ScreenUtils.dpToPx(hostActivity, 68f)
    }

    override fun getLayoutRes(): Int {
        return R.layout.popup_record_filter_type
    }
}
