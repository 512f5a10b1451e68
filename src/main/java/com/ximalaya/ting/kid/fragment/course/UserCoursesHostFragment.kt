/*
 * Hosts a two-tab pager of the user's courses. Once the view exists, a state pager adapter builds
 * one UserCoursesFragment per tab and supplies the tab titles, and the tab layout is bound to that
 * pager. Resume and pause each report the MY_COURSE trace event. The page also turns off the
 * default page view, swipe and action button.
 */
package com.ximalaya.ting.kid.fragment.course

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import android.view.View
import com.jaltalor.platform.trace.TraceReporter
import com.jaltalor.platform.trace.TraceEvent
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.fragment.UpstairsFragment
import kotlinx.android.synthetic.main.fragment_user_courses_host.*

class UserCoursesHostFragment : UpstairsFragment() {

    inner class CoursePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): UserCoursesFragment {
            // Only position 0 (the undone tab) gets true, which matches the title chosen in
            // getPageTitle.
            return UserCoursesFragment.newInstance(position == 0)
        }

        override fun getPageTitle(position: Int): String {
            return resources.getString(if (position == 0) R.string.tab_undone_courses else R.string.tab_complete_courses)
        }

        override fun getCount(): Int {
            // Fixed at two. getItem and getPageTitle treat every position other than 0 as the
            // completed tab, so a higher count would repeat that tab.
            return 2
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewPager.adapter = CoursePagerAdapter(childFragmentManager!!)
        // This runs after the adapter is set, so the tabs are built from its count and titles.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun onResume() {
        super.onResume()
        TraceReporter.reportTraceEventCode(TraceEvent.MY_COURSE)
    }

    override fun onPause() {
        super.onPause()
        TraceReporter.reportTraceEvent(TraceEvent.MY_COURSE)
    }

    override fun shouldSendPageView(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_user_courses_host
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun hasActionButton(): Boolean {
        return false
    }

}
