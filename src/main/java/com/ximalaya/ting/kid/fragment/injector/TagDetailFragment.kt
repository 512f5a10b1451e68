package com.ximalaya.ting.kid.fragment.injector

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ximalaya.ting.kid.adapter.TabPagerAdapter
import com.ximalaya.ting.kid.domain.model.search.TagDetail
import com.ximalaya.ting.kid.domain.model.search.TagMetaData
import com.ximalaya.ting.kid.domain.rx.recommend.TagDetailTask
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.miroria.pad.tingkid.R

/**
 * All tags: one TagAlbumFragment tab per tag group (kid, study), each sharing the album types.
 * "arg.show_item" picks the tab shown first.
 */
class TagDetailFragment : SlideTitleFragment() {
    // Set by injection in onViewCreated.
    lateinit var tagDetailTask: TagDetailTask

    private var tagDetail: TagDetail? = null

    private lateinit var viewPager: ViewPager

    // Tab title, tag page and the tag group it shows, in tab order.
    private val tagPages = ArrayList<Triple<String, TagAlbumFragment, List<TagMetaData>>>()

    // setTagData needs the page's views, so the data goes in once each page's view is created.
    private val pageViewCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            val detail = tagDetail ?: return
            tagPages.firstOrNull { it.second === f }?.let {
                it.second.setTagData(it.third, detail.albumTypes)
            }
        }
    }

    override fun getPlayerGravity(): Int {
        return 1
    }

    override fun getTitleRes(): Int = R.string.tag_all_title

    override fun getContentLayoutId(): Int = R.layout.fragment_tags_all

    override fun onRetry() {
        loadTagDetail()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must come before any load, because tagDetailTask is lateinit and throws if
        // read first.
        this.getTingApplication().getAppComponent().inject(this)
        viewPager = view.findViewById(R.id.tagViewPager)
        val tabLayout = view.findViewById<TabLayout>(R.id.tagLayout)
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(TagTabSelectListener())
        childFragmentManager.registerFragmentLifecycleCallbacks(pageViewCallbacks, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        childFragmentManager.unregisterFragmentLifecycleCallbacks(pageViewCallbacks)
        // Stopping the task here keeps a pending result from reaching the destroyed views.
        tagDetailTask.stop()
    }

    private fun loadTagDetail() {
        tagDetailTask.execute(
                { onTagDetailLoaded(it) },
                { showErrorFor(it) }
        )
    }

    private fun onTagDetailLoaded(detail: TagDetail) {
        showContent()
        tagDetail = detail
        tagPages.clear()
        tagPages.add(newTagPage(getString(R.string.tag_tab_kid), detail.kidMetadatas))
        tagPages.add(newTagPage(getString(R.string.tag_tab_study), detail.studyMetadatas))
        // Keeps every tab attached, so switching tabs keeps each page's list and paging.
        viewPager.offscreenPageLimit = tagPages.size
        viewPager.adapter = TabPagerAdapter(
                childFragmentManager,
                tagPages.map { TabPagerAdapter.Tab(it.first, it.second) }
        )
        val showItem = arguments?.getInt("arg.show_item", 0) ?: 0
        if (showItem in tagPages.indices) {
            viewPager.currentItem = showItem
        }
    }

    private fun newTagPage(title: String, tags: List<TagMetaData>): Triple<String, TagAlbumFragment, List<TagMetaData>> {
        val page = TagAlbumFragment()
        // The title is the "origin" reported on album clicks in that tab.
        page.setTitle(title)
        return Triple(title, page, tags)
    }
}
