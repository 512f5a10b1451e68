/*
 * One row of the tag tree: an "all" button labelled with a tag's display name, plus a radio group
 * with one button per child value. Assigning tagMetaData builds the buttons and checks "all".
 * Checking an option inserts rows for its sub-tags directly below this row in the parent
 * TagContentLayout, and unchecking it removes them, so the parent's rows trace the expanded path.
 * The choice is exposed as selectedTag and choosePair. Changes reach onTagChangeListener only when
 * the pendingSelect/pendingDeselect pairing allows.
 */
package com.ximalaya.ting.kid.widget.contenttag

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.ximalaya.ting.kid.domain.model.search.TagMetaData
import com.miroria.pad.tingkid.R

/**
 * 显示搜索标签行
 */
class TagRowLayout : LinearLayout {
    /** 颜色之类参数默认使用宿主上下文获取 */
    private val highlightBackground = ContextCompat.getDrawable(context, R.drawable.bg_content_tags_radio)
    private val textHighlightColor = ContextCompat.getColor(context, R.color.text_highlight)
    private val defaultTextColor = ContextCompat.getColor(context, R.color.bg_progress)

    /**
     * Tag of the last checked button; checking "all", which the shown code gives no tag, resets it
     * to null. choosePair reads this, while selectedTag reads the group instead.
     */
    private var checkedTag: TagMetaData? = null

    var tagMetaData: TagMetaData? = null
        set(value) {
            // A null value only clears the field; buttons are only added here, never removed, so a
            // second non-null value appends to the existing ones.
            field = value
            value?.let {
                val rbAll = findViewById<RadioButton>(R.id.rbAll)
                rbAll.text = value.displayName

                addRadioButtons(value.metadataValues)
                // Checks "all", which runs onButtonSelectionChanged with no tag: it logs an error
                // and flips pendingSelect.
                resetSelection()
            }
        }


    /**
     * 获取当前标签下选择的值
     */
    val selectedTag: TagMetaData?
        get() {
            findViewById<RadioButton>(R.id.rbAll).let {
                // Reads the RadioGroup's checked id rather than checkedTag.
                return if (it.isChecked) {
                    null
                }else {
                    val rgContent = findViewById<RadioGroup>(R.id.rgContentTags)
                    val checkedRadioBtn = rgContent.findViewById<RadioButton>(rgContent.checkedRadioButtonId)
                    checkedRadioBtn.tag as TagMetaData
                }
            }
        }

    /**
     * 获取“ [标签id] : [选项id] ”的形式
     */
    val choosePair: String
        get() {
            // Example: tag id 5 with option id 12 checked gives "5:12"; with "all" checked the
            // result is empty.
            return if (tagMetaData == null || checkedTag == null) {
                ""
            } else "${tagMetaData!!.id}:${checkedTag!!.id}"
        }


    /**
     * 标签发生变化时的监听
     */
    var onTagChangeListener: ITagChangeListener? = null

    /**
     * 监听选择RadioButton按钮事件
     */
    private val checkedChangeListener =
        CompoundButton.OnCheckedChangeListener { button, isChecked ->
            onItemCheckedChanged(button, isChecked)
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int): super(context, attributeSet, defStyleAttr)

    private val inflaterLazy by lazy {
        LayoutInflater.from(context)
    }

    init {
        val inflater = inflaterLazy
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
        if (isChecked) {
            // Clearing first unchecks the current option, so its sub-rows are removed before this
            // handler's own selection step runs.
            findViewById<RadioGroup>(R.id.rgContentTags).clearCheck()
        }

        onButtonSelectionChanged(button, isChecked)
    }


    private fun addRadioButtons(list: List<TagMetaData>?) {
        if (list.isNullOrEmpty()) {
            return
        }

        for (metaData in list) {
            val radioBtn = getRadioBtnFromCache() ?: createRadioBtn()
            radioBtn.text = metaData.displayName
            radioBtn.tag = metaData
            radioBtn.setTextColor(defaultTextColor)
            radioBtn.setOnCheckedChangeListener(checkedChangeListener)

            val contentArea = findViewById<RadioGroup>(R.id.rgContentTags)
            contentArea.addView(radioBtn)
        }
    }

    private fun insertRowAfter(info: TagMetaData) {
        val layout = parent
        if (layout is TagContentLayout) {
            val index = layout.indexOfChild(this)
            val count = layout.childCount

            // index + 1 places the new row right below this one; when this is the last row, -1
            // appends instead.
            layout.addRow(info, if (index + 1 >= count) -1 else index + 1)
        }
    }

    private fun onItemCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            // Unchecking "all" runs onAllCheckedChanged(false), which counts as a deselect before
            // this option's select.
            findViewById<RadioButton>(R.id.rbAll).isChecked = false
        }
        onButtonSelectionChanged(button, isChecked)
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

    private fun getRadioBtnFromCache(): RadioButton? {
        val contentLayout = parent
        return if (contentLayout is TagContentLayout) contentLayout.getRadioBtnFromCache() else null
    }


    /**
     * Each select flips pendingSelect and each deselect flips pendingDeselect. The listener fires
     * only when the two differ afterwards. The row's reset check of "all" (before it has a listener)
     * makes them differ, so an option's first pick notifies at its select, once it is stored, not
     * at the deselect of "all" before it.
     */
    private var pendingSelect = false
    private var pendingDeselect = false
    /**
     * Name of the last checked option, kept until a notification uses and clears it.
     */
    var mSelectTagName: String? = null

    /**
     * 更改选择和未选择时按钮的样式
     */
    private fun onButtonSelectionChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            button.setTypeface(Typeface.DEFAULT_BOLD)
            button.background = highlightBackground
            button.setTextColor(textHighlightColor)


            checkedTag = button.tag as TagMetaData?
            if (checkedTag != null) {
                mSelectTagName = checkedTag!!.name
                checkedTag!!.metadataValues?.let {
                    // Each sub-tag is inserted at index + 1, so going from last to first keeps
                    // list order: for [a, b], b lands below this row, then a goes in above b.
                    for (i in (it.size - 1) downTo 0) {
                        insertRowAfter(it[i])
                    }
                }?: Log.e("TagRowLayout", "Error. Has not get TagMetaData from RadioButton")
            } else {
                Log.e("TagRowLayout", "Error. Has not get TagMetaData from RadioButton")
            }

            pendingSelect = !pendingSelect
        } else {
            button.setTypeface(Typeface.DEFAULT)
            button.background = null
            button.setTextColor(defaultTextColor)

            val tag = button.tag as TagMetaData?
            tag?.metadataValues?.let {
                for (i in (it.size - 1) downTo 0) {
                    // Each removeRow also removes the rows opened beneath that sub-tag's own
                    // selection.
                    removeTagFromParent(it[i])
                }
            } ?: Log.e("TagRowLayout", "Error. Has not get TagMetaData from RadioButton")

            pendingDeselect = !pendingDeselect
        }

        if (pendingSelect != pendingDeselect) {
            // Falls back to the "all" label when no option name is pending, e.g. after "all" is
            // checked.
            onTagChangeListener?.onTagChange(mSelectTagName ?: findViewById<RadioButton>(R.id.rbAll).text?.toString())
            mSelectTagName = null
        }
    }


    private fun removeTagFromParent(info: TagMetaData) {
        val parent = parent
        if (parent is TagContentLayout) {
            parent.removeRow(info)
        }
    }

    private fun resetSelection() {
        findViewById<RadioButton>(R.id.rbAll).isChecked = true
        findViewById<RadioGroup>(R.id.rgContentTags).clearCheck()
    }


    /**
     * 将内容新布局中包含的RadioButton移出
     * @return 返回移出的视图实体
     */
    fun detachRadioButtons(): List<RadioButton> {
        val result = mutableListOf<RadioButton>()
        val radioLayout = findViewById<RadioGroup>(R.id.rgContentTags)
        val childCount = radioLayout.childCount
        if (childCount > 0) {
            for (index in 0 until childCount) {
                val child = radioLayout.getChildAt(index)
                if (child is RadioButton) {
                    // Clearing tag and listener stops a reused button from calling into this row
                    // or carrying this row's tag.
                    child.tag = null
                    child.setOnCheckedChangeListener(null)

                    result.add(child)
                }
            }
            // Removes every child, but only RadioButton children are returned for reuse.
            radioLayout.removeAllViews()
        }

        return result
    }

}
