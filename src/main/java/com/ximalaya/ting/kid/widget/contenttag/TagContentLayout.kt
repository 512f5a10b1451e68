/*
 * Stacks one TagRowLayout per tag vertically and serves as the parent that rows reach through
 * their parent view to add or remove rows. A map from each tag to its row lets removeRow find a
 * row. It then removes, recursively, the rows opened under that row's selected option. Their
 * detached radio buttons go onto a stack, and rows pop from it before inflating new buttons.
 * setData stores the listener and appends one row per tag, and getValue joins each row's
 * tag:option pair with commas.
 */
package com.ximalaya.ting.kid.widget.contenttag

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout
import android.widget.RadioButton
import com.jaltalor.platform.utils.DensityUtils
import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.domain.model.search.TagMetaData
import java.util.Stack

/**
 * 标签列表。以树形结构显示：
 *  -- 关键字1
 *    -- 选项1
 *      -- 关键字2
 *              。。。。
 *    -- 选项2
 *      -- 关键字2
 *              。。。
 *                ......
 *  -- 关键字1
 *  。。。。
 */
class TagContentLayout : LinearLayout, ITagLayout {
    companion object {
        private const val TAG = "TagContentLayout"
    }

    /**
     * 保存标签
     */
    private val tagRowMap = mutableMapOf<TagMetaData, TagRowLayout>()

    /**
     * 缓存RadioButton视图以复用
     */
    private val radioBtnCache = Stack<RadioButton>()

    /**
     * Handed to each row only when addRow creates it, so rows created before setData keep a null
     * listener.
     */
    private var listener: ITagChangeListener? = null


    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    init {
        val lineHeight = ScreenUtils.dpToPx(context, 36f)
        orientation = VERTICAL
    }

    /**
     * 添加一行
     * @param index 添加到指定位置的索引，默认（-1）添加到末尾
     */
    fun addRow(tag: TagMetaData, index: Int = -1) {
        val row = TagRowLayout(context)
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        lp.topMargin = DensityUtils.dpToPx(10f)
        row.layoutParams = lp
        tagRowMap[tag] = row

        // Set before onTagChangeListener, so the check of "all" that this setter triggers reaches
        // no listener.
        row.tagMetaData = tag
        row.onTagChangeListener = listener
        // Index -1 appends; any other index inserts the row there and shifts later rows down.
        addView(row, index)
    }


    /**
     * 移除一行
     * @param metaData 行内选择的节点metadata
     */
    fun removeRow(metaData: TagMetaData) {
        val rowLayout = tagRowMap.remove(metaData)
        if (rowLayout == null) {
            Log.d(TAG, "Use key ${metaData.name} get nothing from map.")
            return
        }

        //删除当tag的所有下级表格项
        rowLayout.selectedTag?.metadataValues?.forEach {
            removeRow(it)
        }

        // Buttons come back with tag and listener cleared, so a reused button cannot call into the
        // removed row.
        val cachedRadioButtons = rowLayout.detachRadioButtons()
        radioBtnCache.addAll(cachedRadioButtons)
        removeView(rowLayout)
    }

    /**
     * 从缓存中获取一个RadioButton视图对象，如果数量不足则返回Null
     */
    fun getRadioBtnFromCache(): RadioButton? {
        // The most recently cached button comes out first.
        return if (radioBtnCache.isEmpty()) null else radioBtnCache.pop()
    }

    /**
     * 获取表单中的值
     */
    override fun getValue(): String {
        // Example: rows whose pairs are "1:3", "" and "2:7" give "1:3,2:7"; empty pairs are
        // skipped and the trailing comma is trimmed.
        val valueBuilder = StringBuilder()
        val childCount = childCount
        if (childCount > 0) {
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                if (child is TagRowLayout) {
                    val tagRowValue = child.choosePair
                    if (tagRowValue.isNotEmpty()) {
                        valueBuilder.append(tagRowValue).append(",")
                    }
                }
            }
        }

        if (valueBuilder.isNotEmpty() && valueBuilder.last() == ',') {
            valueBuilder.deleteCharAt(valueBuilder.lastIndex)
        }

        return valueBuilder.toString()
    }

    /**
     * 设置数据
     */
    override fun setData(name: String, list: List<TagMetaData>, listener: ITagChangeListener?) {
        // An empty list leaves the current listener and rows untouched.
        if (list.isEmpty()) {
            Log.e(TAG, "The list of TagMetaData is empty")
            return
        }

        this.listener = listener
        // Rows are appended after any existing ones; nothing is cleared first.
        addTags(list)
    }

    private fun addTags(list: List<TagMetaData>) {
        list.forEach {
            addRow(it)
        }
    }
}
