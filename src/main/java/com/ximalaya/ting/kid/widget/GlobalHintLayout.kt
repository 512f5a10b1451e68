/*
 * Builds a full-screen overlay that is added to a decor view and shows one hint view over a
 * background color until it is closed. Builder collects the settings and passes them to the long
 * constructor. show then calls showOnDecorView, which adds the hint view, positions it and wires
 * the clicks, in that order, because the later two steps read the hint view created by the first.
 * The hint is placed either by gravity and margins inside the overlay or relative to an anchor
 * view's window position. Background taps dismiss with cancel true, hint taps remove the overlay
 * with cancel false and then run the hint's click listener, and a press landing on an unblocked
 * view dismisses the overlay without being consumed.
 */
package com.ximalaya.ting.kid.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import com.ximalaya.ting.kid.util.DensityUtil

/**
 * <pre>
 * 　描述：  Global提示图层（show in {@link Activity#getWindow()}）
 * </pre>
 */
class GlobalHintLayout : HighLightLayout {

    /**
     * Called on each removeFromDecorView. cancel is true for background taps, unblocked-view
     * presses and dismissHint, and false when the hint view itself was tapped.
     */
    interface OnDismissListener {
        fun onDismiss(cancel: Boolean)
    }

    /**
     * Receives the hint view so the caller can start an animation on it; see applyToHintView.
     */
    interface AnimationApply {
        fun applyAnimation(v: View)
    }

    private lateinit var context: Context
    /**
     * Layout resource inflated when hintView is null, with -1 meaning none. The Builder never
     * changes it from -1, so a Builder user must call setHintView or showOnDecorView throws.
     */
    private var hintViewId: Int
    private var hintView: View? = null
    private var backgroundColor: Int = 0
    private var hintViewClickListener: OnClickListener? = null
    private var dismissListener: OnDismissListener? = null
    private var width: Int = 0
    private var height: Int = 0
    /**
     * Either hintView or a view inflated from hintViewId. It is assigned in addHintView, so
     * nothing may read it before showOnDecorView.
     */
    private lateinit var realHintView: View
    /**
     * With an anchor, the vertical bits choose above (TOP) or below (any other value), and the
     * horizontal bits choose the alignment. Without an anchor it is used directly as the
     * FrameLayout gravity.
     */
    private var gravity = Gravity.TOP or Gravity.LEFT
    /**
     * Margins in pixels, ordered left, top, right, bottom.
     */
    private var marginPx = IntArray(4)
    private var anchorView: View? = null
    private lateinit var decorView: ViewGroup
    /**
     * Views whose window bounds let a press through and close the overlay; see dispatchTouchEvent.
     */
    private var unblockedViews: List<View> = ArrayList()

    constructor(context: Context, attributeSet: AttributeSet? = null) : super(
        context,
        attributeSet
    ) {
        this.context = context
        this.hintViewId = -1
        this.gravity = Gravity.TOP or Gravity.LEFT
        this.marginPx = IntArray(4)
        this.unblockedViews = ArrayList()

        // Matching the parent lets the overlay cover the whole decor view and catch every touch
        // outside the hint.
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    }

    constructor(
        context: Context,
        hintView: View?,
        hintViewId: Int,
        backgroundColor: Int,
        hintViewClickListener: OnClickListener?,
        dismissListener: OnDismissListener?,
        width: Int,
        height: Int,
        gravity: Int,
        marginPx: IntArray,
        anchorView: View?,
        decorView: ViewGroup,
        unblockedViewList: List<View>,
        highLights: List<HighLight>
    ) : this(
        context
    ) {
        this.hintView = hintView
        this.hintViewId = hintViewId
        this.backgroundColor = backgroundColor
        this.hintViewClickListener = hintViewClickListener
        this.dismissListener = dismissListener
        this.width = width
        this.height = height
        this.gravity = gravity
        this.marginPx = marginPx
        this.anchorView = anchorView
        this.decorView = decorView
        unblockedViews = unblockedViewList
        setBackgroundColor(backgroundColor)

        this.setHighLights(highLights)
    }

    /**
     * 更新mHintView的位置
     */
    private fun updateHintLayoutParams() {
        // Relies on addHintView having given realHintView FrameLayout.LayoutParams, so it runs
        // only after that step.
        val params = realHintView.layoutParams as FrameLayout.LayoutParams
        if (this.anchorView != null)  {
            // Gravity is pinned to the top-left, so the marginStart and topMargin computed by
            // positionHintView act as absolute offsets inside the overlay.
            params.gravity = Gravity.START or Gravity.TOP
            positionHintView(anchorView!!, params)
        } else {
            params.gravity = this.gravity
            params.leftMargin = marginPx[0]
            params.topMargin = marginPx[1]
            params.rightMargin = marginPx[2]
            params.bottomMargin = marginPx[3]
        }
        realHintView.layoutParams = params
    }

    private fun addHintView() {
        //mHintView或mHintViewId不为空，否则抛出异常
        if ((this.hintView == null) && (this.hintViewId == -1)) {
            // With neither source there is nothing to show, so showOnDecorView fails here before
            // anything is attached to the decor view.
            throw IllegalArgumentException("mHintView and mHintViewId are invalid.")
        }
        // A given view wins over the id. Inflating with a null root drops the XML root's layout
        // params, and the next lines replace them with width and height.
        this.realHintView = this.hintView ?: LayoutInflater.from(context).inflate(this.hintViewId, null)

        val lp = FrameLayout.LayoutParams(this.width, this.height)
        this.addView(realHintView, lp)

    }

    /**
     * 设置点击（触摸）事件
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupClickListeners() {
        // Any tap outside the hint dismisses the overlay. Setting a click listener also makes the
        // overlay clickable, so it consumes touches and blocks the views beneath it.
        this.setOnClickListener { onLayoutClicked(this, it) }
        // The hint's own listener makes it clickable, so taps on it stop there and never reach the
        // overlay's listener.
        realHintView.setOnClickListener { onHintViewClicked(this, it) }
    }

    private fun onLayoutClicked(layout: GlobalHintLayout, view: View) {
        layout.dismissHint()
    }

    private fun onHintViewClicked(layout: GlobalHintLayout, view: View) {
        // The overlay is removed before the caller's listener runs, so that listener sees the hint
        // already closed.
        layout.removeFromDecorView(false)
        layout.hintViewClickListener?.onClick(view)
    }

    /**
     * Tests a point against the view's window rectangle. The left and top edges count as inside;
     * the right and bottom edges do not.
     */
    private fun isPointInView(view: View, x: Float, y: Float): Boolean {
        val loc = IntArray(2)
        view.getLocationInWindow(loc)
        val left = loc[0].toFloat()
        val right = left + view.width
        val top = loc[1].toFloat()
        val bottom = top + view.height
        return x >= left && x < right && y >= top && y < bottom
    }

    /**
     * 根据锚框View的位置计算Hint View的位置，左右边
     *
     * @param positionAnchorView 锚框View
     */
    private fun positionHintView(positionAnchorView: View, params: FrameLayout.LayoutParams) {
        // Reads the anchor's position in window coordinates and writes it, adjusted, into
        // marginStart and topMargin. These line up with the overlay's own coordinates when the
        // overlay starts at the window's origin.
        val location = IntArray(2)
        positionAnchorView.getLocationInWindow(location)
        // The hint has not been laid out yet, so it is measured here, capped by the decor view's
        // size, to get the measured width and height used below.
        this.measureChild(
            this.realHintView,
            View.MeasureSpec.makeMeasureSpec(decorView.width, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(decorView.height, View.MeasureSpec.AT_MOST)
        )

        val top: Int
        //可摆在上边？
        val isNeedTop = (gravity and Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
        if (isNeedTop) {
            // Example: anchor top 400, hint height 100 and bottom margin 10 give 400 - 100 - 10 =
            // 290, so the hint's bottom edge sits 10 px above the anchor.
            top = location[1] - this.realHintView.measuredHeight - this.marginPx[3]
        } else {
            // Example: anchor top 400, anchor height 60 and top margin 10 give 470.
            top = location[1] + positionAnchorView.height + this.marginPx[1]
        }

        val hintViewStart: Int

        // Only LEFT and CENTER_HORIZONTAL are matched. START masks to LEFT, while RIGHT, END and
        // no horizontal gravity all fall through to right alignment.
        when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.LEFT -> {
                //与左边对齐
                hintViewStart = location[0] + this.marginPx[0]
            }
            // Example: anchor x 100, anchor width 200 and hint width 80 give 100 + (120 shr 1) =
            // 160. A hint wider than the anchor gets a negative term, e.g. width 300 gives 100 -
            // 50 = 50.
            Gravity.CENTER_HORIZONTAL -> {
                //居中对齐
                hintViewStart = location[0] + ((positionAnchorView.width - this.realHintView.measuredWidth) shr 1)
            }
            else -> {
                //右对齐
                hintViewStart = location[0] + positionAnchorView.width - this.realHintView.measuredWidth - this.marginPx[2]
            }
        }

        params.marginStart = hintViewStart
        params.topMargin = top

    }

    /**
     * Runs the given animation on the hint view. Call after the layout is shown, since the hint
     * view is only created then.
     */
    fun applyToHintView(apply: AnimationApply) {
        apply.applyAnimation(realHintView)
    }

    /**
     * 清除Hint的View
     */
    fun dismissHint() {
        // Takes the same path as a background tap, so the listener receives cancel true.
        removeFromDecorView(true)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the press-down is checked, so a gesture that starts elsewhere stays with the
        // overlay even if it moves onto an unblocked view.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val x = ev.x
            val y = ev.y
            // ev.x and ev.y are relative to this overlay, while isPointInView compares them
            // against window coordinates.
            for (unblockedView in this.unblockedViews) {
                if (isPointInView(unblockedView, x, y)) {
                    this.dismissHint()
                    // Returning false leaves this press unconsumed by the overlay, which has just
                    // been removed.
                    return false
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 从DecorView移除本控件
     *
     * @param cancel 是否为取消
     */
    fun removeFromDecorView(cancel: Boolean) {
        // Every call notifies the dismiss listener, even if the overlay was already removed
        // before.
        decorView.removeView(this)
        dismissListener?.onDismiss(cancel)
    }

    /**
     * 显示在DecorView上
     */
    fun showOnDecorView() {
        //添加Hint View
        this.addHintView()

        //更新Hint View参数
        this.updateHintLayoutParams()

        //设置点击事件
        this.setupClickListeners()
        //添加本控件到DecorView上
        this.decorView.addView(this)

    }

    /**
     * Defaults are no hint view, a transparent background, WRAP_CONTENT size, TOP|LEFT gravity and
     * zero margins. setDecorView is required, because build reads the lateinit decorView and
     * throws if it was never set.
     */
    class Builder(private val context: Context) {
        private var hintView: View? = null
        private var hintViewId: Int = -1
        @ColorInt
        private var backgroundColor: Int = 0
        private var hintViewClickListener: OnClickListener? = null
        private var dismissListener: OnDismissListener? = null
        private var width: Int = LayoutParams.WRAP_CONTENT
        private var height: Int = LayoutParams.WRAP_CONTENT
        private var gravity = Gravity.TOP or Gravity.LEFT
        /**
         * Written by both setMarginPx (dp, converted) and setOffsets (pixels), so whichever is
         * called last wins. The array itself is handed to the layout.
         */
        private val marginPx = IntArray(4)
        private var anchorView: View? = null
        private lateinit var decorView: ViewGroup
        private var unblockedViews: MutableList<View> = ArrayList()
        private var highLights: MutableList<HighLight> = ArrayList()

        fun setHintView(hintView: View): Builder {
            this.hintView = hintView
            return this
        }

        fun setDecorView(decorView: ViewGroup): Builder {
            this.decorView = decorView
            return this
        }

        /**
         * 设置重心
         */
        fun setGravity(scale: Int, reference: Int): Builder {
            // The two values are combined with a bitwise or; e.g. BOTTOM and CENTER_HORIZONTAL
            // give a hint centered below the anchor.
            this.gravity = scale or reference
            return this
        }

        /**
         * 设置HintView宽度（起始值：{@link LayoutParams#WRAP_CONTENT}）
         */
        fun setWidth(width: Int): Builder {
            this.width = width
            return this
        }

        /**
         * 设置HintView高度（起始值：{@link LayoutParams#WRAP_CONTENT}）
         */
        fun setHeight(height: Int): Builder {
            this.height = height
            return this
        }

        /**
         * 锚框View设置应该在decorView
         */
        fun setAnchorView(anchorView: View): Builder {
            // When set, gravity and margins are applied relative to this view instead of the
            // overlay's edges.
            this.anchorView = anchorView
            return this
        }

        fun setMarginPx(marginLeft: Int, marginTop: Int, marginRight: Int, marginBottom: Int): Builder {
            // Each dp value passes through DensityUtil.dp2px before it is stored.
            marginPx[0] = DensityUtil.dp2px(context, marginLeft)
            marginPx[1] = DensityUtil.dp2px(context, marginTop)
            marginPx[2] = DensityUtil.dp2px(context, marginRight)
            marginPx[3] = DensityUtil.dp2px(context, marginBottom)
            return this
        }

        /**
         * 无视防范，直接可以点击的View
         */
        fun addUnblockedView(unblockedView: View): Builder {
            unblockedViews.add(unblockedView)
            return this
        }

        fun setBackgroundColor(@ColorInt backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }

        /**
         * Margins in pixels, stored as given (setMarginPx takes dp). Negative values move the hint
         * back over the anchor.
         */
        fun setOffsets(left: Int, top: Int, right: Int, bottom: Int): Builder {
            marginPx[0] = left
            marginPx[1] = top
            marginPx[2] = right
            marginPx[3] = bottom
            return this
        }

        fun setOnClickListener(hintViewClickListener: OnClickListener): Builder {
            this.hintViewClickListener = hintViewClickListener
            return this
        }

        fun setOnDismissListener(dismissListener: OnDismissListener): Builder {
            this.dismissListener = dismissListener
            return this
        }

        fun setHighLight(highLight: HighLight): Builder {
            highLights.add(highLight)
            return this
        }

        /**
         * Builds the layout and shows it on the decor view.
         */
        fun show(): GlobalHintLayout {
            // Equivalent to build followed by showOnDecorView; call build alone to show the
            // overlay later.
            val layout = build()
            layout.showOnDecorView()
            return layout
        }

        fun build(): GlobalHintLayout {
            return GlobalHintLayout(
                context,
                hintView,
                hintViewId,
                backgroundColor,
                hintViewClickListener,
                dismissListener,
                width,
                height,
                gravity,
                marginPx,
                anchorView,
                decorView,
                unblockedViews,
                highLights
            )
        }
    }
}
