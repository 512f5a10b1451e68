/*
 * Feeds a grid RecyclerView with up to three sections in a fixed order: a hot-word block, then the
 * user's courses under a header, then other courses under a titled header. The hot-word block is a
 * header row plus one row holding the first two hot items. The add and set methods only change the
 * stored lists. Item count and view types are worked out from those lists on every call, and
 * onBindViewHolder uses the same counts to turn an adapter position back into a list index. Course
 * rows send clicks through one shared listener to the host fragment, while hot-word and header
 * rows report to the host directly.
 */
package com.ximalaya.ting.kid.fragment.course

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jaltalor.platform.utils.AppPreferences
import com.jaltalor.platform.utils.ThrottledClickListener
import com.ximalaya.ting.kid.domain.model.course.Course
import com.ximalaya.ting.kid.domain.model.course.CourseHotItem
import com.ximalaya.ting.kid.domain.model.course.UserCourse
import com.ximalaya.ting.kid.widget.course.CourseItemView
import com.ximalaya.ting.kid.widget.course.HotWordItemView
import com.ximalaya.ting.kid.widget.course.UserCoursesHeader

class CourseListAdapter(
    private val context: Context,
    val host: CourseListFragment
) : RecyclerView.Adapter<CourseListAdapter.CourseListViewHolder>() {

    private var courses: List<Course>? = null
    private var userCourses: List<UserCourse>? = null
    /**
     * Text written into the course section's header row.
     */
    private var title: String? = ""
    private var hotWords: List<CourseHotItem>? = null
    /**
     * Passed to every course row when it is bound, so changing it affects rows only as they are
     * bound again.
     */
    private var isPlaying = false
    /**
     * When true, header rows are left out of the counts and every position is treated as a user
     * course.
     */
    private var hideHeader = false
    /**
     * All course rows share this listener: it reads the clicked view's tag as a Course and hands
     * it to the host, and a null or non-Course tag makes the cast throw.
     */
    private val courseClickListener = object : ThrottledClickListener(1000, false) {
        override fun onThrottledClick(v: View?) {
            host.onCourseClick(v?.tag as Course)
        }
    }

    /**
     * Appends to the current list rather than replacing it. A course that is not marked as an
     * example class is dropped unless the old-course preference is on, and that preference is read
     * once per element. Null input keeps the existing items. No notify call is made here, so the
     * view changes only after the caller notifies the adapter.
     */
    fun addCourses(courses: List<Course>?) {
        val list = mutableListOf<Course>()
        if (this.courses != null) {
            list.addAll(this.courses!!)
        }

        if (courses != null) {
            val filter = courses.filter {
                AppPreferences.getDefault().isShowOldCourse || it.isExampleClass
            }
            list.addAll(filter)
        }
        this.courses = list
    }

    /**
     * Follows the same append-and-filter rule as addCourses, applied to the user's courses.
     */
    fun addUserCourses(userCourses: List<UserCourse>?) {

        val list = mutableListOf<UserCourse>()
        if (this.userCourses != null) {
            list.addAll(this.userCourses!!)
        }

        if (userCourses != null) {
            val filter = userCourses.filter {
                AppPreferences.getDefault().isShowOldCourse || it.isExampleClass
            }
            list.addAll(filter)
        }
        this.userCourses = list
    }

    /**
     * A non-empty section counts its items plus one header row unless headers are hidden; for
     * example, 5 courses give 6 rows, or 5 when hideHeader is set.
     */
    private val courseItemCount: Int
        get() = if (courses.isNullOrEmpty()) 0 else (if (hideHeader) 0 else 1) + courses!!.size

    private val userCourseItemCount: Int
        get() = if (userCourses.isNullOrEmpty()) 0 else (if (hideHeader) 0 else 1) + userCourses!!.size

    /**
     * Hot words take exactly two rows when present, a header and one row for the first two items,
     * however many items the list holds.
     */
    private val hotWordItemCount: Int
        get() = if (hotWords.isNullOrEmpty()) 0 else 2

    override fun getItemCount(): Int {
        return userCourseItemCount + courseItemCount + hotWordItemCount
    }

    /**
     * Sections are checked in display order, each offset by the rows before it. Example: 2
     * hot-word rows, 3 user courses (4 rows) and 5 courses (6 rows). Positions 0 and 1 are the
     * hot-word header and row, 2 is the user header, 3 to 5 are user courses, 6 is the course
     * header and 7 to 11 are courses. An empty section is skipped, so with nothing before it
     * position 0 becomes the course header.
     */
    override fun getItemViewType(position: Int): Int {
        // With headers hidden, every position is reported as a user course before any section
        // arithmetic runs.
        if (hideHeader) {
            return VIEW_TYPE_USER_COURSE
        }
        if (hotWordItemCount > 0 && position < hotWordItemCount) {
            return if (position == 0) VIEW_TYPE_HOT_WORDS_HEADER else VIEW_TYPE_HOT_WORDS
        }
        var temp = position - hotWordItemCount
        if (userCourseItemCount > 0 && temp < userCourseItemCount) {
            return if (temp == 0) VIEW_TYPE_HEADER else VIEW_TYPE_USER_COURSE
        }
        temp = position - hotWordItemCount - userCourseItemCount
        return if (temp == 0) VIEW_TYPE_COURSE_HEADER else VIEW_TYPE_COURSE
    }

    /**
     * Replaces the list as given, without the example-class filter that addCourses applies.
     */
    fun setCourses(courses: List<Course>?) {
        this.courses = courses
    }

    fun getHotWords(): List<CourseHotItem>? {
        return hotWords
    }

    fun setHotWords(hotWords: List<CourseHotItem>?) {
        this.hotWords = hotWords
    }

    /**
     * Returns the index within courses, not the adapter position; it is -1 when the course is
     * absent, and a null list throws.
     */
    fun getCoursePosition(course: Course): Long {
        return courses!!.indexOf(course).toLong()
    }

    fun getTitle(): String? {
        return title
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    /**
     * Returns the index within userCourses only; it is -1 when absent, and a null list throws.
     */
    fun getUserCoursePosition(userCourse: UserCourse): Long {
        return userCourses!!.indexOf(userCourse).toLong()
    }

    fun setHideHeader(hideHeader: Boolean) {
        this.hideHeader = hideHeader
    }

    fun setUserCourses(userCourses: List<UserCourse>?) {
        this.userCourses = userCourses
    }

    fun setPlaying(playing: Boolean) {
        this.isPlaying = playing
    }

    override fun onBindViewHolder(holder: CourseListViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            VIEW_TYPE_HOT_WORDS -> {
                val hotWordView: HotWordItemView = holder.itemView as HotWordItemView
                // Only the first two hot items are shown, and a missing second item leaves that
                // slot null.
                hotWordView.courseHotItem1 = hotWords?.firstOrNull()
                hotWordView.courseHotItem2 = hotWords?.getOrNull(1)
                hotWordView.onCourseHotWordClickListener = host
                hotWordView.refresh()
            }
            VIEW_TYPE_HEADER -> {
                val header: UserCoursesHeader = holder.itemView as UserCoursesHeader
                header.title = "正在查看的课程"
                header.subtitle = "更多课程"
                header.onUserCoursesHeaderActionListener = host
            }
            VIEW_TYPE_HOT_WORDS_HEADER -> {
                val header: UserCoursesHeader = holder.itemView as UserCoursesHeader
                header.title = "精选课程"
                header.subtitle = ""
            }
            // The if applies only to the 0, so with headers shown the offset is 1 +
            // hotWordItemCount; in the example above, position 3 maps to index 3 - 3 = 0.
            VIEW_TYPE_USER_COURSE -> {
                val itemView: CourseItemView = holder.itemView as CourseItemView
                itemView.bindCourse(
                    userCourses!![position - (if (hideHeader) 0 else 1 + hotWordItemCount)],
                    isPlaying
                )
            }
            // Subtracts both earlier sections and this section's header: in the example, position
            // 7 gives 7 - 4 - 2 - 1 = 0.
            VIEW_TYPE_COURSE -> {
                val itemView: CourseItemView = holder.itemView as CourseItemView
                itemView.bindCourse(
                    courses!![position - userCourseItemCount - hotWordItemCount - 1],
                    isPlaying
                )
            }
            VIEW_TYPE_COURSE_HEADER -> {
                val header: UserCoursesHeader = holder.itemView as UserCoursesHeader
                header.title = title
                header.subtitle = ""
            }
            else -> {
                val header: UserCoursesHeader = holder.itemView as UserCoursesHeader
                header.title = ""
                header.subtitle = ""
            }
        }
    }

    /**
     * Course rows get the click listener once, here at creation, so recycled holders keep it; the
     * three header types share UserCoursesHeader and differ only in what onBindViewHolder writes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseListViewHolder {
        when (viewType) {
            VIEW_TYPE_USER_COURSE, VIEW_TYPE_COURSE -> {
                val holder = CourseListViewHolder(CourseItemView(context))
                holder.itemView.setOnClickListener {
                    onItemClick(it)
                }
                return holder
            }
            VIEW_TYPE_HEADER, VIEW_TYPE_COURSE_HEADER, VIEW_TYPE_HOT_WORDS_HEADER -> return CourseListViewHolder(
                UserCoursesHeader(context)
            )

            VIEW_TYPE_HOT_WORDS -> return CourseListViewHolder(HotWordItemView(context))

            else -> return CourseListViewHolder(UserCoursesHeader(context))
        }
    }

    private fun onItemClick(itemView: View) {
        courseClickListener.onClick(itemView)
    }

    class CourseListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * View type ids run consecutively from 1, and CourseListFragment's span lookup checks
     * VIEW_TYPE_COURSE and VIEW_TYPE_USER_COURSE to give those rows single cells.
     */
    companion object {
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_USER_COURSE = VIEW_TYPE_HEADER + 1
        const val VIEW_TYPE_COURSE_HEADER = VIEW_TYPE_USER_COURSE + 1
        const val VIEW_TYPE_COURSE = VIEW_TYPE_COURSE_HEADER + 1
        const val VIEW_TYPE_HOT_WORDS_HEADER = VIEW_TYPE_COURSE + 1
        const val VIEW_TYPE_HOT_WORDS = VIEW_TYPE_HOT_WORDS_HEADER + 1
    }
}
