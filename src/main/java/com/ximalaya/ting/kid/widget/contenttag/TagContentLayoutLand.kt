/*
 * Stacks one TagRowLayoutLand per TagMetaData vertically and maps each tag to its row so rows can
 * be found again by tag. setData appends a row for each tag, and each row gets the listener stored
 * at that moment. addChildTagRow and removeTagRow insert or prune rows later. getValue joins every
 * row's chosen pair into one comma-separated string.
 */
package com.ximalaya.ting.kid.widget.contenttag

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import com.ximalaya.ting.kid.domain.model.search.TagMetaData
import java.util.Stack

class TagContentLayoutLand : LinearLayout, ITagLayout {

    constructor(context: Context) : super(context) {
        orientation = VERTICAL
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        orientation = VERTICAL
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
            context,
            attributeSet,
            defStyleAttr
    ) {
        orientation = VERTICAL
    }


    /**
     * A tag added twice maps only to its latest row.
     */
    private val rowsByTag = mutableMapOf<TagMetaData, TagRowLayoutLand>()

    private var onTagChangeListener: ITagChangeListener? = null

    private fun addChildTagRows(tagMetadatas: List<TagMetaData>) {
        tagMetadatas.forEach {
            addChildTagRow(it)
        }
    }


    private val radioBtnCache = Stack<RadioButton>()


    fun getRadioBtnFromCache(): RadioButton? {
        return if (radioBtnCache.isEmpty()) null else radioBtnCache.pop()
    }


    override fun getValue(): String {
        val valuePairBuilder = StringBuilder()
        repeat(childCount) {
            val child = getChildAt(it)
            if (child is TagRowLayoutLand) {
                with(child.getChoosePair()) {
                    if (this.isNotEmpty()) {
                        valuePairBuilder.append(this)
                        valuePairBuilder.append(COMMA)
                    }
                }
            }

        }
        // Every appended pair is followed by a comma, so the last one is dropped: rows giving "a",
        // "" and "b" build "a,b," and return "a,b"; with no pairs the result is empty.
        return if (valuePairBuilder.isNotEmpty() && valuePairBuilder.last() == ',') {
            valuePairBuilder.deleteCharAt(valuePairBuilder.length - 1).toString()
        } else {
            valuePairBuilder.toString()
        }
    }

    override fun setData(name: String, list: List<TagMetaData>, listener: ITagChangeListener?) {
        // An empty list is only logged, so the earlier listener and rows stay as they are.
        if (list.isEmpty()) {
            Log.e("TagContentLayout", "The list of TagMetaData is empty")
            return
        }
        // Must be set before rows are added, since each row copies the listener when it is
        // created; each call appends rows without clearing existing ones.
        this.onTagChangeListener = listener
        addChildTagRows(list)
    }

    fun addChildTagRow(tag: TagMetaData, index: Int = -1) {
        val row = TagRowLayoutLand(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        rowsByTag[tag] = row
        row.tagMetaData = tag
        row.onTagChangeListener = onTagChangeListener
        // An index of -1 appends the row at the end.
        addView(row, index)
    }

    /**
     * Removes the row of this tag, and first the rows of the option chosen in it.
     */
    fun removeTagRow(tag: TagMetaData) {
        // Taking the entry out of the map first means an unknown or already removed tag returns
        // here, which also ends the recursion below.
        val row = rowsByTag.remove(tag) ?: return
        row.getSelectedTag()?.metadataValues?.forEach { removeTagRow(it) }
        removeView(row)
    }

    companion object {
        private const val COMMA = ","
    }


}
