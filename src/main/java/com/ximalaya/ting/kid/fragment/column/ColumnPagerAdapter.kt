/*
 * Supplies one SubscriptionPresenter page per column to a view pager, marked as tabbed and given
 * the host's type and name. Pages are cached by position until the pager destroys them. Titles
 * come from the column names and the page count from the list size, so a null list yields no
 * pages.
 */
package com.ximalaya.ting.kid.fragment.column

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.ximalaya.ting.kid.domain.model.column.Column

class ColumnPagerAdapter(
    fm: FragmentManager,
    private val columns: List<Column>?,
    private val type: Long,
    private val name: String?
) : FragmentStatePagerAdapter(fm) {

    private val fragments = HashMap<Int, Fragment>()


    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Dropping the cached entry makes the next getItem for this position build a new page
        // instead of returning the destroyed one.
        fragments.remove(position)
        super.destroyItem(container, position, obj)
    }

    override fun getCount(): Int {
        return columns?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return columns!![position].name
    }

    override fun getItem(position: Int): Fragment {
        var fragment: Fragment? = fragments[position]
        if (fragment == null) {
            fragment = SubscriptionPresenter.newInstance(columns!![position], true, type, name)
            fragments[position] = fragment
        }
        return fragment
    }

}
