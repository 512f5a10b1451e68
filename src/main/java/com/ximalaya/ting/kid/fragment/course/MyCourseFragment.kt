/*
 * Hosts a two-page tabbed pager of course lists inside the slide-title frame, and sends a trace
 * event on each resume and each pause. After the base class inflates the layouts from getLayoutId
 * and getContentLayoutId, onViewCreated attaches CoursePagerAdapter to the pager and links the tab
 * layout to it, so each tab takes its label from getPageTitle.
 */
package com.ximalaya.ting.kid.fragment.course

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.jaltalor.platform.trace.TraceEvent
import com.jaltalor.platform.trace.TraceReporter
import com.google.android.material.tabs.TabLayout
import com.miroria.pad.tingkid.R
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.network.SchemaLoginTarget
import com.ximalaya.ting.kid.widget.TouchFaultViewPager

class MyCourseFragment : SlideTitleFragment(), SchemaLoginTarget {

    override fun shouldShowLoading(): Boolean {
        return false
    }

    override fun onPause() {
        super.onPause()
        TraceReporter.reportTraceEvent(TraceEvent.MY_COURSE)
    }

    override fun onResume() {
        super.onResume()
        TraceReporter.reportTraceEventCode(TraceEvent.MY_COURSE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The content layout must contain R.id.viewPager and R.id.tabLayout. The non-null casts
        // throw if either view is missing.
        val pager: ViewPager =
            this.view?.findViewById<TouchFaultViewPager>(R.id.viewPager) as TouchFaultViewPager
        // Pages are created through childFragmentManager, so they belong to this fragment and not
        // to the activity.
        pager.adapter = CoursePagerAdapter(childFragmentManager)
        (this.view?.findViewById<TabLayout>(R.id.tabLayout) as TabLayout)
            .setupWithViewPager(this.view?.findViewById(R.id.viewPager))
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_view_pager_host
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_view_pager_host_base
    }

    override fun isDividerVisible(): Boolean {
        return false
    }

    override fun isPageViewEnabled(): Boolean {
        return false
    }

    /**
     * Page 0 is built with newInstance(true) and titled tab_undone_courses. Page 1 is built with
     * newInstance(false) and titled tab_complete_courses. The item choice and the title choice
     * must stay keyed to the same position test.
     */
    inner class CoursePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int {
            return 2
        }

        override fun getItem(position: Int): Fragment {
            return UserCoursesFragment.newInstance(position == 0)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return resources.getString(if (position == 0)
                R.string.tab_undone_courses
            else
                R.string.tab_complete_courses)
        }
    }

}
