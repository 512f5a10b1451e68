/*
 * Shows courses as cards in a RecyclerView, each with a cover, a view count, a title, a few tags,
 * and a price or access label, and reports clicks and exposures. onCreateViewHolder inflates the
 * card and, if its root view supports exposure callbacks, adds a callback that reads the Course
 * that onBindViewHolder stores in the view's tag. Clicks pass through onItemClick to the optional
 * clickListener. Exposures pass through onExposure to the trace helper together with origin.
 */
package com.ximalaya.ting.kid.adapter.growth

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.jaltalor.platform.trace.TraceExposureHelper
import com.jaltalor.platform.utils.DensityUtils
import com.jaltalor.platform.utils.exposure.ExposureListener
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.course.Course
import com.ximalaya.ting.kid.service.ImageUrlProcessor
import com.ximalaya.ting.kid.util.NumberUtils
import com.ximalaya.ting.kid.util.VipTextUtils
import com.ximalaya.ting.kid.util.transformation.RoundedTransformation
import com.ximalaya.ting.kid.widget.course.TagEntity
import com.ximalaya.ting.kid.widget.taglayout.TagLayout
import com.ximalaya.ting.kid.baseutils.DeviceUtils
import com.miroria.pad.tingkid.R

/**
 * The courses list is held by reference, so when setCourses clears and refills it, the caller's
 * list changes too.
 */
class CourseAdapter(
    private val origin: String,
    private var courses: MutableList<Course>,
    private val clickListener: ((Course) -> Unit)?) : RecyclerView.Adapter<CourseAdapter.CourseViewHolder>() {

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        val course = courses[position]
        // The exposure callback is set only once, in onCreateViewHolder, so the tag is how it
        // finds the course this recycled view currently shows.
        holder.itemView.tag = course
        holder.itemView.setOnClickListener { onItemClick(this, course, it) }

        GlideImageLoader.forView(holder.coverImage).apply {
            setUrl(ImageUrlProcessor.getInstance().resizeImageUrl(course.coverUrl, 0.5f))

            addTransformations(
                CenterCrop(),
                RoundedTransformation(DensityUtils.dp2px(12f), 0, RoundedTransformation.CornerType.TOP)
            )

            placeholder(R.drawable.icon_growth_course_placeholder)

            into(holder.coverImage)
        }

        holder.learnCount.text = NumberUtils.formatCountW(course.attendance) + "人看过"

        holder.title.text = course.title

        // The tag layout is hidden first because views are recycled; with null tags it stays
        // hidden instead of showing an earlier course's tags.
        holder.tagLayout.visibility = View.GONE
        course.tags?.let {
            val tags = it.split(",")
            // Splitting an empty string gives one empty element, hence the check on the first
            // element. For "a,b,c" a pad keeps all three tags and a phone keeps a and b.
            if (tags.isNotEmpty() && tags[0] != "") {
                // One tag entity per tag, flattened into a single list
                holder.tagLayout.setTagEntities(tags.take(if (DeviceUtils.isPad()) 3 else 2).map {
                    mutableListOf(TagEntity(it))
                }.reduce { acc, mutableList -> acc.apply { addAll(mutableList) } })
                holder.tagLayout.visibility = View.VISIBLE
            } else holder.tagLayout.visibility = View.GONE
        }

        holder.run {

            val spannableStringBuilder = SpannableStringBuilder()
            // These spans cover only the formatted price. With INCLUSIVE_EXCLUSIVE, text appended
            // at the span end falls outside it, so the trailing 元 keeps the TextView's own style.
            var spans = arrayOf(
                ForegroundColorSpan(0xffef6262.toInt()),
                AbsoluteSizeSpan(14, true),
                StyleSpan(Typeface.BOLD)
            )

            var start = spannableStringBuilder.length
            // The price is divided by 100 before formatting, so a price of 1990 is formatted from
            // 19.9.
            spannableStringBuilder.append(VipTextUtils.formatPrice(course.price / 100f))
            spans.apply {
                forEach {
                    spannableStringBuilder.setSpan(
                        it, start, spannableStringBuilder.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
            spannableStringBuilder.append("元")
            price.text =
                SpannedString(spannableStringBuilder)

            // Branch order decides the label: a free course is labelled free even if it also needs
            // VIP, and the punch branch is reached only when neither holds.
            when {
                course.isFree() -> {
                    price.visibility = View.INVISIBLE
                    type.text = "免费畅学"
                    type.setBackgroundResource(R.drawable.bg_growth_item_btn_free)
                }
                course.needVip() -> {
                    price.visibility = View.INVISIBLE
                    type.text = "会员免费专享"
                    type.setBackgroundResource(R.drawable.bg_growth_item_btn_vip_free)
                }
                course.isPunchOngoing() -> {
                    price.visibility = View.VISIBLE
                    type.text = "会员免费专享"
                    type.setBackgroundResource(R.drawable.bg_growth_item_btn_punch)
                }
                else -> {
                    price.visibility = View.VISIBLE
                    // For a vipPrice of 990 the label is 会员, then the price formatted from 9.9,
                    // then 元. Both words are 9dp at normal weight, and the price between them
                    // keeps the TextView's style.
                    type.text = run {
                        val sb = SpannableStringBuilder()
                        "会员".apply {
                            spans = arrayOf(AbsoluteSizeSpan(9, true), StyleSpan(Typeface.NORMAL))
                            start = sb.length
                            sb.append(this)
                            for (span in spans) {
                                sb.setSpan(span, start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            }
                        }
                        VipTextUtils.formatPrice((course.vipPrice / 100f)).apply {
                            sb.append(this)
                        }
                        "元".apply {
                            spans = arrayOf(AbsoluteSizeSpan(9, true), StyleSpan(Typeface.NORMAL))
                            start = sb.length
                            sb.append(this)
                            for (span in spans) {
                                sb.setSpan(span, start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            }
                        }
                        SpannedString(sb)
                    }
                    type.setBackgroundResource(R.drawable.bg_growth_item_btn_vip)
                }
            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val holder = CourseViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_growth_course,
                parent,
                false
            )
        )

        holder.itemView.run {
            // Only root views that implement ExposureListener are tracked. The callback skips any
            // view whose tag is not a Course, such as one that has never been bound.
            if (this is ExposureListener) {
                setExposureCallback { view, duration ->
                    if (tag is Course) onExposure(this, this@CourseAdapter, view, duration)
                }
            }
        }

        return holder
    }

    override fun getItemCount(): Int {
        return courses.size
    }

    class CourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverImage: ImageView = itemView.findViewById(R.id.ivCurseCover)
        val learnCount: TextView = itemView.findViewById(R.id.tvCourseLearnCount)
        val title: TextView = itemView.findViewById(R.id.tvCourseTitle)
        val tagLayout: TagLayout = itemView.findViewById(R.id.tagLayout)
        val price: TextView = itemView.findViewById(R.id.tvCoursePrice)
        val type: TextView = itemView.findViewById(R.id.tvCourseType)
    }

    /**
     * A null, empty or equal list leaves the adapter untouched. Otherwise the held list is
     * refilled in place and every row rebinds.
     */
    fun setCourses(courses: List<Course>?) {
        if (this.courses != courses && !courses.isNullOrEmpty()) {
            this.courses.clear()
            this.courses.addAll(courses)

            notifyDataSetChanged()
        }
    }

    private fun onItemClick(adapter: CourseAdapter, course: Course, view: View) {
        adapter.clickListener?.invoke(course)
    }

    /**
     * The cast holds because the callback checks the tag first. The course id, title, exposure
     * duration and this adapter's origin go to the trace helper.
     */
    private fun onExposure(itemView: View, adapter: CourseAdapter, view: View, duration: Long) {
        (itemView.tag as Course).let {
            TraceExposureHelper.exposureGrowthCourse(
                it.resId.id.toString(),
                it.title,
                duration,
                adapter.origin
            )
        }
    }
}
