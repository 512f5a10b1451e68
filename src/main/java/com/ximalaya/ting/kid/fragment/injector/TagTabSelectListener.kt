/*
 * Reports a tracking event with the tab's text each time a TabLayout tab becomes selected, and
 * ignores reselection and unselection.
 */
package com.ximalaya.ting.kid.fragment.injector

import android.util.Pair
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.google.android.material.tabs.TabLayout

class TagTabSelectListener internal constructor() : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab sends nothing, and a tab without text reports a null title.
        tab?.run {
            TraceReporter.report(TraceEventId.ACCOMPANY_TAG_TAB, null, Pair.create("title", tab.text?.toString()))
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

}
