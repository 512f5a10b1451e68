/*
 * Shows a single level of options as radio buttons next to an "all" button, both inflated from
 * item_content_tags. setData stores the values, labels "all" with the given name and adds one
 * button per value. It reuses a cached button when the parent is a TagContentLayout, then resets
 * to "all". Checking "all" clears the option group, and checking an option unchecks "all". Each
 * check applies the highlight style, records the selected tag and notifies the listener, and
 * getValue returns that tag's id.
 */
package com.ximalaya.ting.kid.widget.contenttag

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.ximalaya.ting.kid.domain.model.search.TagMetaData
import com.miroria.pad.tingkid.R

/**
 * 固定显示一层标签，即关键词下面的选项值
 */
class TagFixedLayout : LinearLayout, ITagLayout {
    /**
     * 显示的所有标签
     */
    private lateinit var mValues: List<TagMetaData>

    /**
     * 选择的标签变化的监听
     */
    private var changeListener: ITagChangeListener? = null

    /**
     * 当前选择的标签
     */
    private var selectedTag: TagMetaData? = null

    /**
     * Loaded once per view; whichever button gets checked receives this same drawable instance as
     * its background.
     */
    private val highlightBackground = ContextCompat.getDrawable(context, R.drawable.bg_content_tags_radio)
    private val textHighlightColor = ContextCompat.getColor(context, R.color.text_highlight)
    private val defaultTextColor = ContextCompat.getColor(context, R.color.bg_progress)

    /**
     * 监听选择RadioButton按钮事件
     */
    private val checkedChangeListener =
        CompoundButton.OnCheckedChangeListener { compoundButton, checked ->
            onItemCheckedChanged(compoundButton, checked)
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int): super(context, attributeSet, defStyleAttr)

    /**
     * Declared above the init block that reads it; Kotlin runs property initializers and init
     * blocks in source order, so moving it below init would read an uninitialized delegate.
     */
    private val inflaterLazy by lazy {
        LayoutInflater.from(context)
    }

    init {
        val inflater = inflaterLazy
        // attachToRoot true makes the inflated rbAll and rgContentTags children of this view.
        inflater.inflate(R.layout.item_content_tags, this, true)

        val rbAll = findViewById<RadioButton>(R.id.rbAll)
        rbAll.setOnCheckedChangeListener { button, isChecked ->
            onAllCheckedChanged(button, isChecked)
        }
    }

    /**
     * 选择 “全部” 时
     */
    private fun onAllCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        applyCheckedStyle(button, isChecked)
        if (isChecked) {
            // Unchecking the options fires onItemCheckedChanged(false) for the checked one, which
            // restores its default style.
            findViewById<RadioGroup>(R.id.rgContentTags).clearCheck()
        }
    }

    /**
     * 绑定数据
     */
    private fun bindValues() {
        for (metaData in mValues) {
            // A cached button is only available while this view sits directly inside a
            // TagContentLayout.
            val radioBtn = getRadioBtnFromCache() ?: createRadioBtn()
            radioBtn.text = metaData.displayName
            radioBtn.tag = metaData
            radioBtn.setTextColor(defaultTextColor)
            radioBtn.setOnCheckedChangeListener(checkedChangeListener)

            val contentArea = findViewById<RadioGroup>(R.id.rgContentTags)
            contentArea.addView(radioBtn)
        }
    }

    private fun onItemCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        applyCheckedStyle(button, isChecked)
        if (isChecked) {
            // Keeps "all" and an option from staying checked together; unchecking "all" routes
            // through onAllCheckedChanged and resets its style.
            findViewById<RadioButton>(R.id.rbAll).isChecked = false
        }
    }

    /**
     * 创建一个选项单选按钮
     */
    private fun createRadioBtn(): RadioButton {
        val contentArea = findViewById<RadioGroup>(R.id.rgContentTags)
        val btn =
            inflaterLazy.inflate(R.layout.item_content_tags_radio_btn, contentArea, false) as RadioButton
        return btn
    }


    /**
     * 更改选择和未选择时按钮的样式
     */
    private fun applyCheckedStyle(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            button.setTypeface(Typeface.DEFAULT_BOLD)
            button.background = highlightBackground
            button.setTextColor(textHighlightColor)

            // The shown code sets no tag on "all", so checking it sets selectedTag to null and the
            // listener receives the "all" label, which is the name passed to setData.
            selectedTag = button.tag as TagMetaData?
            changeListener?.onTagChange(selectedTag?.name ?: findViewById<RadioButton>(R.id.rbAll).text?.toString())
        } else {
            button.setTypeface(Typeface.DEFAULT)
            button.background = null
            button.setTextColor(defaultTextColor)
        }
    }

    private fun getRadioBtnFromCache(): RadioButton? {
        val contentLayout = parent
        return if (contentLayout is TagContentLayout) contentLayout.getRadioBtnFromCache() else null
    }

    private fun resetSelection() {
        // When "all" was not already checked, this fires onAllCheckedChanged, which reports the
        // "all" label to the listener stored just before.
        findViewById<RadioButton>(R.id.rbAll).isChecked = true
        findViewById<RadioGroup>(R.id.rgContentTags).clearCheck()
    }

    override fun getValue(): String {
        // Empty while "all" is selected; otherwise the selected tag's id as text.
        return selectedTag?.id?.toString() ?: ""
    }

    override fun setData(
        name: String,
        values: List<TagMetaData>,
        listener: ITagChangeListener?
    ) {
        if (values.isEmpty()) {
            // Unlike TagContentLayout.setData, an empty list throws instead of being logged.
            throw IllegalArgumentException("values or displayNames cannot be empty")
        }
        mValues = values.toMutableList()
        changeListener = listener

        val rbAll = findViewById<RadioButton>(R.id.rbAll)
        rbAll.text = name

        bindValues()
        resetSelection()
    }
}
