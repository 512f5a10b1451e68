/*
 * Shows one titled row of radio buttons: a select-all choice followed by one button per
 * TagMetaData, with one checked at a time. setData stores the values and listener, fills the
 * title, builds the buttons and checks select-all. Every check change goes through
 * onCheckedChange, which restyles the button, records the checked tag and reports its name to the
 * listener, or the button text for select-all. getValue then returns that tag's id.
 */
package com.ximalaya.ting.kid.widget.contenttag

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import com.ximalaya.ting.kid.domain.model.search.TagMetaData
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.item_content_tags_land.view.*

class TagFixedLayoutLand : LinearLayout, ITagLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(
        context: Context, attributeSet: AttributeSet, defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr)

    private val checkedBg = ContextCompat.getDrawable(context, R.drawable.bg_content_tags_radio)

    private val checkedTextColor = Color.WHITE

    private val notCheckedTextColor = ContextCompat.getColor(context, R.color.bg_progress)

    private val checkedListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        this@TagFixedLayoutLand.onCheckedChange(button, isChecked)
    }

    private val inflater: LayoutInflater by lazy {
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    init {
        // Initializers run in declaration order, so the colours and listener above are already set
        // here; the inflated layout supplies tagTitle and rgContentTags.
        inflater.inflate(R.layout.item_content_tags_land, this, true)
    }

    private fun onCheckedChange(button: CompoundButton, checked: Boolean) {
        // Checked buttons turn bold and white; unchecked ones go back to normal weight and the
        // unchecked colour.
        if (checked) {
            button.setTypeface(Typeface.DEFAULT_BOLD)
            button.setTextColor(checkedTextColor)
            // The "select all" button carries no tag, so this becomes null
            checkedTag = button.tag as TagMetaData?
            changeListener?.onTagChange(checkedTag?.name ?: button.text?.toString())
        } else {
            button.setTypeface(Typeface.DEFAULT)
            button.setTextColor(notCheckedTextColor)
        }
    }

    private var checkedTag: TagMetaData? = null

    private fun generateRadioBtn(): RadioButton {
        // The radio group is passed only for layout parameters, and the button stays detached
        // until addRadioButtons adds it.
        return inflater.inflate(
                R.layout.item_content_tags_radio_btn,
                rgContentTags,
                false
        ) as RadioButton
    }

    private fun selectAll() {
        rgContentTags.check(R.id.tags_select_all)
    }

    private fun getRadioBtnFromCache(): RadioButton? {
        // Yields null unless the parent is a TagContentLayout with a cached button, in which case
        // a new button is inflated.
        return (parent as? TagContentLayout)?.getRadioBtnFromCache()
    }

    override fun getValue(): String {
        // Empty while select-all is checked, because that button carries no tag.
        return checkedTag?.id?.toString() ?: ""
    }

    private var changeListener: ITagChangeListener? = null

    private lateinit var values: List<TagMetaData>

    override fun setData(name: String, values: List<TagMetaData>, listener: ITagChangeListener?) {
        if (values.isEmpty()) {
            // An empty list throws here rather than being skipped.
            throw IllegalArgumentException("values or displayNames cannot be empty")
        }
        this.values = values.toMutableList()
        // Assigned before the buttons are built, because checking the select-all button in
        // addRadioButtons already calls onCheckedChange and reports to this listener.
        this.changeListener = listener
        this.tagTitle.text = name
        addRadioButtons()
        selectAll()
    }

    private fun addRadioButtons() {
        var radioBtn = getRadioBtnFromCache()
        if (radioBtn == null) {
            radioBtn = generateRadioBtn()
        }
        // Its listener is attached before setChecked(true), so the checked styling and the null
        // checkedTag are applied through onCheckedChange.
        radioBtn.id = R.id.tags_select_all
        radioBtn.setText("全部")
        radioBtn.setTextColor(checkedTextColor)
        radioBtn.setOnCheckedChangeListener(checkedListener)
        radioBtn.setChecked(true)
        rgContentTags.addView(radioBtn)
        values.forEach { tagMetaData ->
            var itemBtn = getRadioBtnFromCache()
            if (itemBtn == null) {
                itemBtn = generateRadioBtn()
            }
            itemBtn.setText(tagMetaData.displayName)
            itemBtn.setTag(tagMetaData)
            itemBtn.setTextColor(notCheckedTextColor)
            itemBtn.setOnCheckedChangeListener(checkedListener)
            rgContentTags.addView(itemBtn)
        }
    }

    companion object

}
