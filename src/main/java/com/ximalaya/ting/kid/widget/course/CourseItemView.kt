/*
 * Fills one course card from a Course model: bindCourse stores the course, then updateViews sets
 * the title, category, duration or exercise count, attendance and cover in one pass. For a
 * UserCourse it adds a completion badge and progress text and hides the price group; for any other
 * course it shows a free, VIP or paid price. Visibility is set on both sides of each branch, so a
 * view rebound to another course keeps no stale labels. updateViews asserts the stored course is
 * non-null, so it depends on bindCourse having run first.
 */
package com.ximalaya.ting.kid.widget.course

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.ximalaya.ting.kid.domain.model.course.Course
import com.ximalaya.ting.kid.domain.model.course.UserCourse
import com.ximalaya.ting.kid.service.ImageUrlProcessor
import com.ximalaya.ting.kid.util.NumberUtils
import com.ximalaya.ting.kid.util.VipTextUtils
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.item_course.view.*

class CourseItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : RelativeLayout(context, attributeSet) {

    private var mCourse: Course? = null

    init {
        // Inflating with this view as the root attaches the layout, so the synthetic references
        // such as txtTitle resolve against this view.
        LayoutInflater.from(context).inflate(R.layout.item_course, this)
    }

    fun bindCourse(course: Course, isviptime: Boolean) {
        // Storing the course as the tag lets code that holds only the View read the course back.
        tag = course
        mCourse = course
        updateViews()
    }

    fun getCourse(): Course? = mCourse

    private fun updateViews() {
        // Throws if no course was bound; bindCourse is the only caller and sets mCourse just
        // before.
        val course = mCourse!!
        txtTitle.text = course.title
        var category = course.category
        // A null category and an empty name both give INVISIBLE rather than GONE, so the label
        // keeps its space and the layout does not shift between cards.
        if (category != null) {
            if (!TextUtils.isEmpty(category.name)) {
                txtCategory.visibility = View.VISIBLE
                txtCategory.text = category.name
            } else {
                txtCategory.visibility = View.INVISIBLE;
            }
        } else {
            txtCategory.visibility = View.INVISIBLE
        }
        // Example classes show how many exercise units they have instead of a duration.
        if (course.isExampleClass) {
            lblDuration.text = resources.getString(R.string.fmt_exercise_count, course.unitCount)
        } else {
            lblDuration.text = resources.getString(R.string.fmt_course_duration, course.duration)
        }

        // Html.fromHtml turns any markup in the formatted string into styled text; the count
        // itself is formatted by NumberUtils.formatCountCn.
        lblAttendance.text = Html.fromHtml(
            resources.getString(
                R.string.fmt_course_attendance,
                NumberUtils.formatCountCn(course.attendance)
            )
        )
        // A finished user course hides the attendance line but keeps its space.
        if (course is UserCourse && course.hasComplete()) {
            lblAttendance.visibility = View.INVISIBLE
        } else {
            lblAttendance.visibility = View.VISIBLE
        }
        imgTryout.visibility = if (course.hasTryout) View.VISIBLE else View.GONE
        // With no cover URL, any earlier Glide request on this view is cleared before the drawable
        // is removed, so a recycled view cannot later show the previous course's cover.
        if (!TextUtils.isEmpty(course.coverUrl)) {
            Glide.with(imgCover.context)
                .load(ImageUrlProcessor.getInstance().resizeImageUrl(course.coverUrl, 1f))
                .into(imgCover)
        } else {
            Glide.with(imgCover.context).clear(imgCover)
            imgCover.setImageDrawable(null)
        }
        if (course is UserCourse) {
            lblCompleteState.visibility = View.VISIBLE
            // The checks run in order (in advance, on time, delayed) and the first match sets the
            // text and background; if none matches, the badge is hidden.
            if (course.completeAdvanced()) {
                val lblCompleteState = lblCompleteState
                lblCompleteState.text = Html.fromHtml(
                    String.format(resources.getString(R.string.complete_in_advance), course.studyDays)
                )
                lblCompleteState.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_in_advance)
            } else if (course.completeOnTime()) {
                val lblCompleteState = lblCompleteState
                lblCompleteState.text = Html.fromHtml(
                    String.format(resources.getString(R.string.complete_punctually), course.studyDays)
                )
                lblCompleteState.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_on_time)
            } else if (course.completeDelayed()) {
                val lblCompleteState = lblCompleteState
                lblCompleteState.text = Html.fromHtml(
                    String.format(resources.getString(R.string.complete), course.studyDays)
                )
                lblCompleteState.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_over_time)
            } else {
                lblCompleteState.visibility = View.GONE
            }
            grpProduct.visibility = View.GONE
        } else {
            // Free takes precedence over needVip; only a course that is neither free nor VIP shows
            // both price labels.
            grpProduct.visibility = View.VISIBLE
            if (course.isFree) {
                lblPrice.visibility = View.GONE
                lblVipPrice.visibility = View.GONE
                lblFree.visibility = View.VISIBLE
                lblVipFree.visibility = View.GONE
            } else if (course.needVip()) {
                lblPrice.visibility = View.GONE
                lblVipPrice.visibility = View.GONE
                lblFree.visibility = View.GONE
                lblVipFree.visibility = View.VISIBLE
            } else {
                lblPrice.visibility = View.VISIBLE
                lblVipPrice.visibility = View.VISIBLE
                lblFree.visibility = View.GONE
                lblVipFree.visibility = View.GONE
                // Prices are divided by 100 as floats before formatting, e.g. 1990 becomes 19.9.
                lblPrice.text = Html.fromHtml(
                    resources.getString(
                        R.string.class_normal_price,
                        VipTextUtils.formatPrice(course.price / 100f)
                    )
                )
                // While a punch-in is ongoing, the VIP price slot shows the punchable label
                // instead of a price.
                if (course.isPunchOngoing) {
                    lblVipPrice.text =
                        Html.fromHtml(resources.getString(R.string.lbl_punchable_course))
                } else {
                    lblVipPrice.text = Html.fromHtml(
                        resources.getString(
                            R.string.class_vip_price,
                            VipTextUtils.formatPrice(course.vipPrice / 100f)
                        )
                    )
                }
            }
        }
        // Only user courses still in progress show study progress: a unit count for example
        // classes, study days otherwise.
        if (course is UserCourse && !course.hasComplete()) {
            lblStudyDays.visibility = View.VISIBLE
            if (course.isExampleClass) {
                lblStudyDays.text =
                    Html.fromHtml(resources.getString(R.string.fmt_study_unit, course.studyUnitCount))
            } else {
                lblStudyDays.text =
                    Html.fromHtml(resources.getString(R.string.fmt_study_days, course.studyDays))
            };
        } else {
            lblStudyDays.visibility = View.GONE;
        }
    }
}
