/*
 * Turns an EditText into a fixed-count code entry where the platform's own text, background and
 * cursor are hidden and onDraw paints itemNum underlines, outlined boxes or filled rounded boxes,
 * each filled one showing its typed character or the masking itemText. initView reads layout
 * attributes once to set colours, sizes, count and shape. onMeasure then sizes the view and
 * spreads the spare width into itemGap. onTextChanged copies the text into inputText for drawing,
 * and afterTextChanged fires onInputComplete when the length equals itemNum. A Handler loop
 * re-posts message 1 every 500 ms to toggle the drawn cursor.
 */
package com.talreto.common.android.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.talreto.common.android.lib.R
import com.talreto.common.android.lib.util.LogUtil
import com.talreto.common.android.lib.util.ResourceHelper
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * Input view that draws every entered character in its own item box.
 */
class CustomInputView : AppCompatEditText {

    private val tag = "CustomInputView"

    private var normalColor = ResourceHelper.getColor(R.color.grey_9)
    private var selectColor = ResourceHelper.getColor(R.color.color212121)
    private var textColor = ResourceHelper.getColor(R.color.grey_3)
    private var cursorColor = ResourceHelper.getColor(R.color.colorFFAD00)
    /**
     * Box width in pixels; onMeasure also bases the box height on it.
     */
    private var itemWidth = ResourceHelper.getDimensionPixelSize(R.dimen.size_44)
        .toFloat()
    /**
     * Replaced in onMeasure whenever itemNum > 1, so the attribute value holds only until the view
     * is first measured.
     */
    private var itemGap = ResourceHelper.getDimensionPixelSize(R.dimen.size_16)

    private var itemRadius = ResourceHelper.getDimensionPixelSize(R.dimen.radius_card_view)
        .toFloat()
    /**
     * Number of boxes, also the maximum length given to MaxLengthDigitsFilter and the length that
     * triggers onInputComplete.
     */
    private var itemNum = 4

    /**
     * When non-empty, drawn in every filled box in place of the typed character.
     */
    private var itemText: String? = null

    private lateinit var paint: Paint
    private lateinit var rectF: RectF

    private lateinit var paintText: Paint
    private var typeFacePaint: Typeface? = null

    /**
     * Last text passed to onTextChanged; onDraw reads only this copy.
     */
    private var inputText: CharSequence? = null

    /**
     * Set to null once the input fills, which ends the blink loop; every use goes through a safe
     * call.
     */
    private var handler: Handler? = null

    /**
     * Array order maps the type_shape attribute integer to a shape: 0 is Line, 1 Square, 2
     * Rectangle.
     */
    private val shapes = arrayOf(
        ItemShape.Line,
        ItemShape.Square,
        ItemShape.Rectangle
    )

    /**
     * Flipped on every blinkCursor call, so the first call from initView already turns it false.
     */
    private var cursorVisible = true
    private lateinit var paintCursor: Paint
    private var shape = ItemShape.Square

    //callback
    var onInputComplete: (String) -> Unit = { _ -> }

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    /**
     * Called from each constructor after the super constructor, so the paints and fields are ready
     * before drawing.
     */
    private fun initView(context: Context, attr: AttributeSet?) {

        // Captures the EditText's typeface so the drawn characters use the same face.
        typeFacePaint = typeface

        LogUtil.debug(tag, "------initView typeFacePaint $typeFacePaint ")

        // The handler holds the view only weakly, so queued blink messages do not keep it
        // reachable.
        handler = InputHandler(WeakReference(this))

        LogUtil.debug(
            tag,
            "-----initView ${View.MeasureSpec.AT_MOST} || ${View.MeasureSpec.EXACTLY} || ${View.MeasureSpec.UNSPECIFIED}"
        )
        LogUtil.debug("CustomInputView", "----$context $attr $shape")
        // Each getter below falls back to the field's current value when the attribute is absent.
        val typedArray = context.obtainStyledAttributes(attr, R.styleable.CustomInputView)

        normalColor =
                typedArray.getColor(R.styleable.CustomInputView_normal_color, normalColor)
        selectColor =
                typedArray.getColor(R.styleable.CustomInputView_select_color, selectColor)
        textColor =
                typedArray.getColor(R.styleable.CustomInputView_text_color, textColor)
        cursorColor =
                typedArray.getColor(R.styleable.CustomInputView_cursor_color, cursorColor)
        itemWidth =
                typedArray.getDimension(R.styleable.CustomInputView_item_with, itemWidth)
        itemGap =
                typedArray.getDimensionPixelSize(R.styleable.CustomInputView_item_gap, itemGap)
        itemRadius =
                typedArray.getDimension(R.styleable.CustomInputView_item_radius, itemRadius)
        itemNum =
                typedArray.getInt(R.styleable.CustomInputView_item_num, itemNum)
        itemText =
                typedArray.getString(R.styleable.CustomInputView_item_text)

        // -1 means no attribute, which keeps the default Square.
        val index = typedArray.getInt(R.styleable.CustomInputView_type_shape, -1)
        if (index >= 0) {
            shape = shapes[index]
        }
        typedArray.recycle()

        rectF = RectF()
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            // Rectangle boxes are filled; Line and Square are drawn as 4 px strokes.
            style =
                if (ItemShape.Rectangle == shape) Paint.Style.FILL else Paint.Style.STROKE
            color = normalColor
            strokeWidth = 4f
        }

        paintText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            color = textColor
            typeFacePaint?.let { typeface = it }
            textSize =
                    ResourceHelper.getDimensionPixelSize(R.dimen.font_18).toFloat()
        }

        paintCursor = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            style = Paint.Style.FILL
            color = cursorColor
            strokeWidth = ResourceHelper.getDimensionPixelSize(R.dimen.size_2).toFloat()
            strokeCap = Paint.Cap.ROUND
        }

        inputType = InputType.TYPE_CLASS_NUMBER
        // The platform cursor is hidden because onDraw draws its own, only for Rectangle.
        isCursorVisible = false

        isLongClickable = false
        setTextIsSelectable(false)

        // Moving the selection to the end on every click makes typing always continue in the next
        // empty box.
        setOnClickListener { view: View? ->
            setSelection(text?.length ?: 0)
        }

        // Transparent background and text leave only the custom drawing visible.
        setBackgroundColor(
            ResourceHelper.getColor(R.color.transparent)
        )
        setTextColor(
            ResourceHelper.getColor(R.color.transparent)
        )

        filters = arrayOf(MaxLengthDigitsFilter(itemNum))

        addTextChangedListener(object : DefaultTextWatcher() {

            override fun afterTextChanged(s: Editable?) {

                super.afterTextChanged(s)
                // Equality fires the callback each time the length reaches exactly itemNum.
                if (s.toString().length == itemNum) {
                    onInputComplete(s.toString())
                }


            }
        })

        blinkCursor()
    }

    /**
     * Removing pending message 1 before posting keeps a single queued blink; InputHandler calls
     * back here 500 ms later, forming the loop.
     */
    fun blinkCursor() {
        handler?.removeMessages(1)
        handler?.sendEmptyMessageDelayed(1, 500)

        cursorVisible = !cursorVisible
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (null == canvas) return

        val text = inputText
        val textLen = text?.length ?: 0

        // Ascent is negative and descent positive, so for ascent -40 and descent 10 this gives 15,
        // the shift that puts the baseline so the glyphs sit centred.
        val textHeight =
            abs((paintText.fontMetrics?.ascent ?: 0f) + (paintText.fontMetrics?.descent ?: 0f)) / 2

        var index = 0
        if (itemNum > 0) {
            do {
                // With itemWidth 44, itemGap 16 and paddingStart 0, index 2 gives left 120 and
                // right 164.
                val left = index * (itemWidth + itemGap) + paddingStart

                val right =
                    index * (itemGap + itemWidth) + itemWidth + paddingStart
                val top = paddingTop.toFloat()
                val bottom = height.toFloat() - paddingBottom

                rectF.set(left, top, right, bottom)
                // Boxes that already hold a character use selectColor.
                paint.color = if (index < textLen) selectColor else normalColor
                when (shape) {

                    // Line shape draws only the bottom edge of the box.
                    ItemShape.Line -> {
                        canvas.drawLine(left, bottom, right, bottom, paint)
                    }

                    ItemShape.Square -> {
                        canvas.drawRoundRect(rectF, itemRadius, itemRadius, paint)
                    }
                    ItemShape.Rectangle -> {
                        canvas.drawRoundRect(rectF, itemRadius, itemRadius, paint)
                    }
                }

                if (index < textLen) {
                    paint.color = selectColor
                    val cs = if (itemText.isNullOrEmpty()) {
                        text!![index].toString()
                    } else {
                        itemText ?: ""
                    }

                    val x = left + (right - left) / 2
                    // Centre of the box plus textHeight places the baseline so the text is
                    // vertically centred.
                    val y = (top + bottom) / 2f + textHeight
                    canvas.drawText(cs, x, y, paintText)
                } else {
                    paint.color = normalColor
                }

                // The cursor goes only in the first empty box, and only for Rectangle; textLen <
                // itemNum ensures such a box exists.
                if (cursorVisible && shape == ItemShape.Rectangle && index == textLen && textLen < itemNum) {
                    val cx = (left + right) / 2
                    // cy is the box height, so the cursor spans from a quarter to three quarters
                    // of it.
                    val cy = (bottom - top)
                    canvas.drawLine(
                        cx,
                        top + cy * 0.25f,
                        cx,
                        top + cy * 0.75f,
                        paintCursor
                    )
                }
                index++
            } while (index < itemNum)

        }


    }

    /**
     * AT_MOST (wrap_content) sides are replaced by content size; EXACTLY and UNSPECIFIED keep the
     * size given. unitW sums only the box widths, and unitH is itemWidth, times 1.2 for Rectangle:
     * 44 gives 52.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val modeW = MeasureSpec.getMode(widthMeasureSpec)
        var sizeW = MeasureSpec.getSize(widthMeasureSpec)
        val modeH = MeasureSpec.getMode(heightMeasureSpec)
        var sizeH = MeasureSpec.getSize(heightMeasureSpec)
        val unitW = itemWidth.toInt() * itemNum
        val unitH =
            (itemWidth * if (shape == ItemShape.Rectangle) 1.2f else 1f).toInt()
        if (modeW == MeasureSpec.AT_MOST && modeH == MeasureSpec.AT_MOST) {
            sizeW = paddingLeft + unitW + paddingRight
            sizeH = paddingTop + unitH + paddingBottom
        } else if (modeW == MeasureSpec.AT_MOST) {
            sizeW = paddingLeft + unitW + paddingRight
        } else if (modeH == MeasureSpec.AT_MOST) {
            sizeH = paddingTop + unitH + paddingBottom
        }

        LogUtil.debug(
            tag,
            "----$paddingTop $paddingBottom $paddingStart $paddingEnd"
        )

        // Integer division: width 300, no padding, unitW 176 and four items give a gap of 124 / 3
        // = 41; under wrap_content width the spare width is 0, so the gap is 0.
        if (itemNum > 1) itemGap = (sizeW - (paddingStart + paddingEnd) - unitW) / (itemNum - 1)

        setMeasuredDimension(sizeW, sizeH)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

        LogUtil.debug(
            "CustomInputView",
            "--- text $text start $start lengthBefore $lengthBefore || $lengthAfter"
        )

        // lengthAfter counts the characters just inserted; when it reaches itemNum the handler is
        // cleared and dropped, so later blinkCursor calls do nothing.
        if (lengthAfter >= itemNum) {
            handler?.removeCallbacksAndMessages(null)
            handler = null
        }

        inputText = text
        invalidate()
    }

    /**
     * Handler() binds to the creating thread's looper; each message calls blinkCursor, which posts
     * the next one, until the view is collected.
     */
    class InputHandler(outClass: WeakReference<CustomInputView>) : Handler() {

        private val mWeakReference: WeakReference<CustomInputView> = outClass

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            mWeakReference.get()?.blinkCursor()
        }
    }

    enum class ItemShape {
        Line, Square, Rectangle
    }
}
