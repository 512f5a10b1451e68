/*
 * Shows a row of hot-read book covers for the category chosen in a radio group. findViews builds
 * one radio button per category from ORTRepository. bindData and radio clicks request the top
 * books for a category, with this view as the callback, and onSuccess binds the returned list into
 * book views that are cached by position and reused. Tapping a book sends a trace event and then
 * emits a click model. For a VIP book, when the child is not known to be VIP, that model holds the
 * pre-sale link; otherwise it holds the book's menu URI.
 */
package com.ximalaya.ting.kid.ort.adapter.view

import android.content.Context
import android.util.Pair
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.jaltalor.platform.http.bean.ort.ChildReadTopResult
import com.jaltalor.platform.http.bean.ort.ORTBook
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.jaltalor.platform.ui.base.adapter.ItemBindable
import com.jaltalor.platform.utils.BaseParamsProvider
import com.jaltalor.platform.utils.DensityUtils
import com.jaltalor.platform.utils.JaltalorLog
import com.jaltalor.platform.utils.ThrottledClickListener
import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.ort.OrtRouter
import com.ximalaya.ting.kid.ort.R
import com.ximalaya.ting.kid.ort.action.OrtAction
import kotlin.math.min
import ort.callback.ORTCallback
import ort.callback.ORTRepository

/**
 * ort hot reading books view
 */
class ORTReadHotView : ORTBaseView, ItemBindable<OrtAction<*>>, ORTCallback {
    /**
     * Comes from the constructor. If it is null or empty, onInnerClick replaces it with the
     * default link on the first VIP click and keeps that value afterwards.
     */
    private var preSaleLink: String? = null
    private val mViewMap: SparseArray<View> by lazy { SparseArray<View>() }
    /**
     * Recomputed on every read: 6 books in landscape, 4 otherwise.
     */
    private val itemSize: Int
        get() = if (ScreenUtils.isLandscape(context)) 6 else 4

    /**
     * Splits the container's inner width evenly after 20dp per item, which matches the 10dp start
     * and end margins set in bindBooks. Example: width 1000, padding 20 on each side,
     * dp2px(20f)=40, 4 items gives (1000-40-160)/4 = 200. The result depends on the container
     * having been laid out.
     */
    private val itemWidth: Int
        get() {
            val container = findViewById<LinearLayout>(R.id.ll_ort_hot_read_book)
            return (container.width - container.paddingStart - container.paddingEnd - DensityUtils.dp2px(20f) * itemSize) / itemSize
        }

    private fun bindBooks(data: List<ORTBook>) {
        // Caps the count at itemSize. For example, 10 books in portrait shows 4, and 2 books shows
        // 2.
        val sizeIndex = min(itemSize, data.size)
        for ((index, book) in data.subList(0, sizeIndex).withIndex()) {
            val bookView: View
            // Views are reused by index. A new one gets its click handler, width and margins once,
            // is added to the container and is cached, so later binds only update its content.
            if (mViewMap[index] != null) {
                bookView = mViewMap[index]!!
            } else {
                bookView = LayoutInflater.from(context).inflate(R.layout.item_ort_read_hot_book, this, false)
                bookView.setOnClickListener(clickHandler)
                bookView.layoutParams = LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                (bookView.layoutParams as LinearLayout.LayoutParams).marginStart = DensityUtils.dp2px(10f)
                (bookView.layoutParams as LinearLayout.LayoutParams).marginEnd = DensityUtils.dp2px(10f)
                findViewById<LinearLayout>(R.id.ll_ort_hot_read_book).addView(bookView)
                mViewMap.put(index, bookView)
            }

            // The tag holds the book, so onInnerClick can tell which book was tapped.
            bookView.tag = book
            bookView.visibility = View.VISIBLE
            val glideRequestBuilder: GlideImageLoader.GlideBuild = GlideImageLoader.forContext(
                context
            )
            glideRequestBuilder.setUrl(book.frontCoverUrl)
            glideRequestBuilder.placeholder(R.drawable.icon_ort_loading_img)
            glideRequestBuilder.into(bookView.findViewById<View>(R.id.iv_ort_book) as ImageView)
            bookView.findViewById<ImageView>(R.id.iv_ort_vip).visibility =
                if (book.isVip) View.VISIBLE else View.INVISIBLE
        }
        for (i in 0 until mViewMap.size()) {
            if (mViewMap.keyAt(i) >= sizeIndex) {
                mViewMap.valueAt(i).visibility = View.GONE
            }
        }
    }

    /**
     * The button's id and tag are both the typeId, so the checked id that bindData reads is the
     * category id sent to the repository. The category with id 0 starts checked.
     */
    private fun addTypeRadioButton(typeId: Int, typeName: String) {
        val childView = LayoutInflater.from(context).inflate(R.layout.item_ort_radiobutton, this, false)
        if (childView is RadioButton) {
            val radioButton = childView
            radioButton.id = typeId
            radioButton.text = typeName
            radioButton.tag = typeId
            // A click requests that category's books directly, through a throttled listener,
            // instead of waiting for bindData.
            childView.setOnClickListener(RadioButtonClickListener(typeId, this))
            findViewById<RadioGroup>(R.id.rg_ort_hot_read_type).addView(childView)
            if (typeId == 0) {
                findViewById<RadioGroup>(R.id.rg_ort_hot_read_type).check(radioButton.id)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.view_ort_hot_read
    }


    override fun findViews() {
        JaltalorLog.debug(TAG, "ORTReadHotView initView() called")
        // Existing buttons are removed first, so calling findViews again does not add duplicate
        // categories.
        findViewById<RadioGroup>(R.id.rg_ort_hot_read_type).removeAllViews()
        for ((key, value) in ORTRepository.getCategories()) {
            addTypeRadioButton(key, value)
        }
    }

    override fun onInnerClick(view: View?) {
        val book = view?.tag
        if (book is ORTBook) {
            // Reports the tapped book's id as the trace's extValue.
            TraceReporter.report(TraceEventId.ORT_READ_HOT_CARD, null, Pair<String, String>("extValue",java.lang.String.valueOf(book.id).toString()))
            // VIP book while the child is not a VIP (or unknown): open the pre-sale page
            if (book.isVip && (mORTChild == null || !mORTChild?.isVip!!)) {
                // The default pre-sale URL is built with the app key once and stored in the field
                // for later clicks.
                if (preSaleLink.isNullOrEmpty()) {
                    preSaleLink = String.format(
                        "https://api.audioapp.example/os-h5/activity/index#/activity_njs_buy?appKey=%s",
                        BaseParamsProvider.getAppKey()
                    )
                }
                // Type 7 marks the pre-sale link; the book-menu branch below uses the default
                // type.
                notifyItemClick(view, buildClickModel(preSaleLink, 7))
            } else {
                notifyItemClick(
                    view, buildClickModel(
                        OrtRouter.getBookMenuUri(book.typeId, book.id).toString()
                    )
                )
            }
        }
    }

    override fun onFailure(msg: String?) {
        JaltalorLog.debug(TAG, "ORTReadHotView onFailure() called with: msg = $msg")
    }

    /**
     * Results of any other type are only logged.
     */
    override fun onSuccess(any: Any) {
        JaltalorLog.debug(TAG, "ORTReadHotView onSuccess() called with: any = $any")
        if (any is ChildReadTopResult) {
            val books = any.bookList
            bindBooks(books)
        }
    }

    override fun bindData(position: Int, data: OrtAction<*>?) {
        JaltalorLog.debug(
            TAG,
            "ORTReadHotView renderItem() called with: position = $position, data = " + if (data == null) "null" else data.action
        )
        // Uses the checked category id, which is -1 when no button is checked. The action is
        // passed along to the repository.
        ORTRepository.getChildReadTop(
            findViewById<RadioGroup>(R.id.rg_ort_hot_read_type).checkedRadioButtonId,
            this, data
        )
    }

    constructor(context: Context, preSaleLink: String?) : super(context) {
        this.preSaleLink = preSaleLink
    }

    /**
     * index is the category typeId, not a list position. Requests sent from here pass a null
     * action.
     */
    internal class RadioButtonClickListener(private val index: Int, private val hotView: ORTReadHotView) :
        ThrottledClickListener() {
        override fun onThrottledClick(view: View?) {
            ORTRepository.getChildReadTop(index, hotView, null)
        }
    }
}
