/*
 * A LinearLayout that shows one row of content-tag filters: a title and a FlowRadioGroup holding a
 * "全部" (all) button plus one radio button per value of the assigned TagMetaData. Setting
 * tagMetaData builds the buttons and then checks "全部". Checking or unchecking a button restyles it
 * and asks a TagContentLayoutLand parent to insert or remove child rows for that value's own
 * sub-values. The parent also supplies cached buttons. Changes are reported through
 * onTagChangeListener.
 */
package com.ximalaya.ting.kid.widget.contenttag

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ximalaya.ting.kid.R as KidR
import com.ximalaya.ting.kid.domain.model.search.TagMetaData
import com.ximalaya.ting.kid.widget.FlowRadioGroup
import com.miroria.pad.tingkid.R

class TagRowLayoutLand : LinearLayout {

    /**
     * As an ARGB int, -0x1 is 0xFFFFFFFF, opaque white.
     */
    private val checkedTextColor = -0x1
    private val notCheckedTextColor: Int

    // 控制是否切换筛选字段
    private var notCheckFlag = true
    private var checkFlag = false

    /**
     * Set on every check from the button's tag; the "全部" button has no tag, so checking it sets
     * this to null.
     */
    private var curChooseMetaData: TagMetaData? = null

    private val inflater by lazy { LayoutInflater.from(context) }

    var tagMetaData: TagMetaData? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value

            // A null value only stores null; existing buttons are left as they are.
            value?.let {
                findViewById<TextView>(KidR.id.tagTitle).text = it.displayName
                addCheckedBtn(it.metadataValues)
                reset()
            }
        }

    var onTagChangeListener: ITagChangeListener? = null

    private val checkedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        onCheckedChange(buttonView, isChecked)
    }

    fun getChoosePair(): String {
        // For example, tag id 3 with choice id 7 gives "3:7"; while "全部" is chosen the result is
        // "".
        return if (tagMetaData != null && curChooseMetaData != null) "${tagMetaData?.id}:${curChooseMetaData?.id}" else ""
    }

    fun getSelectedTag(): TagMetaData? {
        val radioButton = findViewById<FlowRadioGroup>(KidR.id.rgContentTags)
            .findViewById<RadioButton>(findViewById<FlowRadioGroup>(KidR.id.rgContentTags).checkedRadioButtonId)
        // The "全部" button carries no tag, so this returns null when it is checked.
        return radioButton?.tag as TagMetaData?
    }

    /**
     * notCheckedTextColor is a val with no initializer, so each constructor must assign it.
     * Inflating with attachToRoot true makes the title and the group children of this row.
     */
    constructor(context: Context) : super(context) {
        notCheckedTextColor = ContextCompat.getColor(context, R.color.bg_progress)
        inflater.inflate(R.layout.item_content_tags_land, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        notCheckedTextColor = ContextCompat.getColor(context, R.color.bg_progress)
        inflater.inflate(R.layout.item_content_tags_land, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        notCheckedTextColor = ContextCompat.getColor(context, R.color.bg_progress)
        inflater.inflate(R.layout.item_content_tags_land, this, true)
    }

    private fun onCheckedChange(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            button.typeface = Typeface.DEFAULT_BOLD
            button.setTextColor(checkedTextColor)

            // Sub-rows come from the chosen value's own metadataValues.
            curChooseMetaData = button.tag as TagMetaData?

            (button.tag as TagMetaData?)?.metadataValues?.let {
                // Each row is inserted at the same index, just after this row. Inserting in
                // reverse keeps list order, e.g. [a,b,c] is added c, b, a and ends as a,b,c, if
                // the parent inserts at that index.
                for (i in it.indices.reversed()) {
                    addChildTagRow(it[i])
                }
            } ?: Log.e(TAG, "Error. Has not get TagMetaData from RadioButton")

            notCheckFlag = !notCheckFlag
        } else {
            button.typeface = Typeface.DEFAULT
            button.setTextColor(notCheckedTextColor)

            (button.tag as TagMetaData?)?.metadataValues?.let {
                for (i in it.indices.reversed()) {
                    removeChildTagRow(it[i])
                }
            } ?: Log.e(TAG, "Error. Has not get TagMetaData from RadioButton")

            checkFlag = !checkFlag
        }

        // The listener fires on every second call. A switch first unchecks the old button,
        // flipping checkFlag so the xor is false, then checks the new one, flipping notCheckFlag
        // so the xor is true. The switch is therefore reported once, after the new choice is
        // stored.
        if (notCheckFlag xor checkFlag) {
            // When nothing with a name is chosen, the "全部" button's text is reported instead.
            onTagChangeListener?.onTagChange(curChooseMetaData?.name ?: findViewById<RadioButton>(R.id.tags_select_all).text?.toString())
        }
    }

    private fun reset() {
        findViewById<FlowRadioGroup>(KidR.id.rgContentTags).check(R.id.tags_select_all)
    }

    private fun addCheckedBtn(tagMetaDataList: List<TagMetaData>?) {
        // With no values, not even the "全部" button is added.
        if (tagMetaDataList.isNullOrEmpty())
            return

        // Radio button
        var radioBtn = getRadioBtnFromCache()
        if (radioBtn == null)
            radioBtn = generateRadioBtn()
        radioBtn.apply {
            // The fixed id lets reset() and onCheckedChange find this button later.
            id = R.id.tags_select_all
            text = "全部"
            setTextColor(checkedTextColor)
            // The listener is attached before isChecked is set, so the initial check already runs
            // onCheckedChange.
            setOnCheckedChangeListener(checkedListener)
            isChecked = true
        }
        findViewById<FlowRadioGroup>(KidR.id.rgContentTags).addView(radioBtn)

        tagMetaDataList.forEach {
            var btn = getRadioBtnFromCache()
            if (btn == null)
                btn = generateRadioBtn()
            btn.apply {
                text = it.displayName
                tag = it
                setTextColor(notCheckedTextColor)
                setOnCheckedChangeListener(checkedListener)
            }
            findViewById<FlowRadioGroup>(KidR.id.rgContentTags).addView(btn)
        }
    }

    private fun generateRadioBtn(): RadioButton {
        return inflater.inflate(
            R.layout.item_content_tags_radio_btn,
            findViewById<FlowRadioGroup>(KidR.id.rgContentTags), false
        ) as RadioButton
    }

    private fun addChildTagRow(tagMetaData: TagMetaData) {
        val tagContentLayout = parent
        if (tagContentLayout is TagContentLayoutLand) {
            tagContentLayout.let {
                val curIndex = it.indexOfChild(this)
                val count = it.childCount
                // -1 is passed when this row is the parent's last child.
                val addIndex = if (curIndex + 1 >= count) -1 else curIndex + 1

                it.addChildTagRow(tagMetaData, addIndex)
            }
        }
    }

    private fun removeChildTagRow(tagMetaData: TagMetaData) {
        val tagContentLayout = parent
        if (tagContentLayout is TagContentLayoutLand) {
            tagContentLayout.removeTagRow(tagMetaData)
        }
    }

    /**
     * Buttons are reused from the parent's cache only when the parent is a TagContentLayoutLand;
     * otherwise the callers inflate new ones.
     */
    private fun getRadioBtnFromCache(): RadioButton? {
        val tagContentLayout = parent
        return if (tagContentLayout is TagContentLayoutLand) {
            tagContentLayout.getRadioBtnFromCache()
        } else null
    }

    companion object {
        private const val TAG = "TagRowLayout"
    }
}
