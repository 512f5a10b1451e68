/*
 * Pages a ViewPager2 through the hot search groups, creating one HotSearchPagesFragment per
 * HotSearches entry; page count and order follow the list passed in.
 */
package com.ximalaya.ting.kid.adapter.search

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ximalaya.ting.kid.domain.model.search.HotSearches
import com.ximalaya.ting.kid.fragment.search.HotSearchPagesFragment

class HotSearchAdapter2(
    fragment: Fragment,
    private val searches: List<HotSearches>
) : FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        return HotSearchPagesFragment.create(searches[position])
    }

    override fun getItemCount(): Int {
        return searches.size
    }
}
