/*
 * Forwards each page's pager position to the PageContainer built by BookPagerAdapter.
 */
package com.ximalaya.ting.kid.bookview.internal

import android.view.View

internal class PageContainerTransformer : BookViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        (page as PageContainer).setPosition(position)
    }
}
