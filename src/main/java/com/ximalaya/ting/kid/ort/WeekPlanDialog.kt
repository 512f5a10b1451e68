/*
 * Dialog that lets the user pick a weekly reading count from 4 to 7 and a reading level from 1 to
 * 6, then reports save or close through dispatchDialogClick. Callers set the starting values with
 * setCount and setLevel before the view is built. refreshViews copies those values into the text
 * views and their tags. After that, each tag holds the number that changeCount and changeLevel
 * read and update. Once the dialog closes, getCount and getLevel return the last chosen values.
 */
package com.ximalaya.ting.kid.ort

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.jaltalor.platform.ui.view.ClickEffectImageView
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.util.DialogUtil

class WeekPlanDialog : BaseDialogFragment() {
    /**
     * Current level; after refreshViews it is mirrored in the level text view's tag.
     */
    private var level = 1
    private var count = 4
    private val maxLevel = 6
    private val minLevel = 1
    /**
     * Age range text for each level, indexed by level minus 1, so level 3 shows 4-6.
     */
    private val levelAgeRanges = arrayOf("3-5", "3-5", "4-6", "4-6", "5-7", "6-8")
    private val maxCount = 7
    private val minCount = 4

    /**
     * Reads the current value from the count view's tag, not from the field. A step past a bound
     * only disables that button and returns. Otherwise, for example, count 6 plus 1 gives 7, which
     * disables add and keeps reduction enabled.
     */
    private fun changeCount(delta: Int) {
        val currentCount = requireView().findViewById<TextView>(R.id.tv_week_plan_count).tag as Int

        if (currentCount == minCount && delta == -1) {
            requireView().findViewById<ClickEffectImageView>(R.id.iv_week_plan_count_reduction)
                .isEnabled = false
            return
        }

        if (currentCount == maxCount && delta == 1) {
            requireView().findViewById<ClickEffectImageView>(R.id.iv_week_plan_count_add).isEnabled =
                false
            return
        }

        val newCount = currentCount + delta
        count = newCount

        // Both buttons are checked again on every step, so a button disabled at a bound becomes
        // enabled again once the value moves away from it.
        requireView().findViewById<ClickEffectImageView>(R.id.iv_week_plan_count_reduction).isEnabled =
            newCount > minCount
        requireView().findViewById<ClickEffectImageView>(R.id.iv_week_plan_count_add).isEnabled =
            newCount < maxCount
        requireView().findViewById<TextView>(R.id.tv_week_plan_count).tag = newCount
        requireView().findViewById<TextView>(R.id.tv_week_plan_count).text = newCount.toString()
    }

    /**
     * Works like changeCount but also updates the age tip; for example, level 2 minus 1 gives L1,
     * disables reduction and shows the 3-5 range.
     */
    private fun changeLevel(delta: Int) {
        val currentLevel = requireView().findViewById<TextView>(R.id.tv_week_plan_level).tag as Int
        // 如果已到最低或最高级别，则不改变级别，只改变按钮 enable 状态
        if (currentLevel == minLevel && delta == -1) {
            requireView().findViewById<ClickEffectImageView>(R.id.iv_week_plan_level_reduction).isEnabled =
                false
            return
        }
        if (currentLevel == maxLevel && delta == 1) {
            requireView().findViewById<ClickEffectImageView>(R.id.iv_week_plan_level_add).isEnabled =
                false
            return
        }
        val newLevel = currentLevel + delta
        level = newLevel
        requireView().findViewById<ClickEffectImageView>(R.id.iv_week_plan_level_reduction).isEnabled =
            newLevel > minLevel
        requireView().findViewById<ClickEffectImageView>(R.id.iv_week_plan_level_add).isEnabled =
            newLevel < maxLevel
        requireView().findViewById<TextView>(R.id.tv_week_plan_level).tag = newLevel
        requireView().findViewById<TextView>(R.id.tv_week_plan_level).text = "L$newLevel"
        // The tip text changes only here, so it reflects the level only after the first level
        // change.
        requireView().findViewById<TextView>(R.id.tv_week_plan_count_level_tip).text =
            "适合 ${levelAgeRanges[newLevel - 1]} 岁小朋友阅读"
    }

    /**
     * Writes both fields into the texts and tags. It only disables buttons at a bound and never
     * enables any.
     */
    private fun refreshViews() {
        requireView().findViewById<TextView>(R.id.tv_week_plan_count).text = count.toString()
        requireView().findViewById<TextView>(R.id.tv_week_plan_count).tag = count
        requireView().findViewById<TextView>(R.id.tv_week_plan_level).text = "L$level"
        requireView().findViewById<TextView>(R.id.tv_week_plan_level).tag = level
        if (level == minLevel) {
            requireView().findViewById<ClickEffectImageView>(R.id.iv_week_plan_level_reduction).isEnabled =
                false
        }
        if (level == maxLevel) {
            requireView().findViewById<ClickEffectImageView>(R.id.iv_week_plan_level_add).isEnabled =
                false
        }
        if (count == maxCount) {
            requireView().findViewById<ClickEffectImageView>(R.id.iv_week_plan_count_add).isEnabled =
                false
        }
        if (count == minCount) {
            requireView().findViewById<ClickEffectImageView>(R.id.iv_week_plan_count_reduction).isEnabled =
                false
        }
    }

    fun getCount(): Int = count

    fun getLevel(): Int = level

    /**
     * Only stores the value; the view shows it only when refreshViews runs in onViewCreated.
     */
    fun setCount(count: Int) {
        this.count = count
    }

    fun setLevel(level: Int) {
        this.level = level
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Drops the title and makes the window background transparent before inflating, so only
        // the layout's own background shows.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(com.miroria.pad.tingkid.R.layout.dialog_week_plan, container)
    }

    override fun onStart() {
        super.onStart()
        // Sizes the dialog window each time the dialog starts.
        DialogUtil.setDialogSize(dialog, 460, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Touches outside the dialog do not dismiss it, but the back key still cancels it because
        // isCancelable is true.
        dialog?.setCanceledOnTouchOutside(false)
        isCancelable = true
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // Close reports BUTTON_NEGATIVE before dismissing, so listeners get the click while
            // the dialog is still showing.
            dispatchDialogClick(DialogInterface.BUTTON_NEGATIVE)
            dismiss()
        }
        // Must run before any click, because both change methods cast the views' tags to Int.
        refreshViews()
        requireView().findViewById<ClickEffectImageView>(R.id.iv_week_plan_count_add)
            .setOnClickListener {
                changeCount(1)
            }
        requireView().findViewById<ClickEffectImageView>(R.id.iv_week_plan_count_reduction)
            .setOnClickListener {
                changeCount(-1)
            }
        requireView().findViewById<ClickEffectImageView>(R.id.iv_week_plan_level_add)
            .setOnClickListener {
                changeLevel(1)
            }
        requireView().findViewById<ClickEffectImageView>(R.id.iv_week_plan_level_reduction)
            .setOnClickListener {
                changeLevel(-1)
            }
        requireView().findViewById<TextView>(R.id.tv_week_plan_save).setOnClickListener {
            // Save reports BUTTON_POSITIVE; the chosen values are then available through getCount
            // and getLevel.
            dispatchDialogClick(DialogInterface.BUTTON_POSITIVE)
            dismiss()
        }
    }

}
