/*
 * Hosts the track player in a swipe-back container whose ViewPager holds a single "listen" tab
 * wrapping a TrackPlayerFragment, with the tab strip built but kept invisible. The player fragment
 * and tab list are created once per fragment instance, while the adapter, page listener and
 * buttons are rebuilt each time the view is created. Intents and play/pause clicks from children
 * are forwarded to the player fragment once it exists. Player state changes go to lyricFragment
 * when it is set, and the page listener turns the swipe-back gesture on only for the first page.
 */
package com.ximalaya.ting.kid.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ximalaya.ting.kid.adapter.TabPagerAdapter
import com.ximalaya.ting.kid.fragmentui.swipfragment.SwipeBackLayout
import com.ximalaya.ting.kid.util.NoopInvocationHandler
import com.ximalaya.ting.kid.util.ShareUtils
import com.ximalaya.ting.kid.widget.TouchNoScrollViewPager
import com.miroria.pad.tingkid.R
import java.lang.reflect.Proxy

class TrackContainerFragment : SlideTitleFragment(), OnTrackPlayerStateSyncListener {

    /**
     * Created lazily in setupContent, so every caller checks isInitialized first; it outlives the
     * view because it is a field of this fragment.
     */
    private lateinit var trackPlayerFragment: TrackPlayerFragment

    /**
     * Cleared in onDestroyView; player state is forwarded only while this is non-null.
     */
    private var lyricFragment: TrackLyricFragment? = null

    /**
     * Filled only by addTabs, which runs only on the first setupContent, so recreating the view
     * does not add duplicate tabs.
     */
    private val tabItems = ArrayList<TabPagerAdapter.Tab>()

    private lateinit var tabAdapter: PagerAdapter

    override fun isSwipeEnabled(): Boolean {
        return true
    }

    override fun shouldShowLoading(): Boolean {
        return false
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_container_track_player
    }

    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    override fun isPageViewEnabled(): Boolean {
        return false
    }

    override fun isDividerVisible(): Boolean {
        return false
    }

    override fun getInsetView(): View? {
        return view?.findViewById(R.id.ll_container_title)
    }

    override fun getEnterAnimResId(): Int {
        return R.anim.fragment_slide_in_up
    }

    override fun getExitAnimResId(): Int {
        return R.anim.fragment_slide_out_down
    }

    /**
     * Before the first onViewCreated the player does not exist yet, so the base class handles the
     * intent.
     */
    override fun handleNewIntent(intent: Intent): Boolean {
        if (::trackPlayerFragment.isInitialized) {
            return trackPlayerFragment.handleNewIntent(intent);
        }
        return super.handleNewIntent(intent)
    }

    override fun onClickPlayPauseButton() {
        // Clicks that arrive before the player is created are dropped silently.
        if (::trackPlayerFragment.isInitialized) {
            trackPlayerFragment.playOrPause();
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initArguments(arguments)
    }

    override fun onDestroyView() {
        // Dropped before super so no state update reaches a lyric fragment whose view is being
        // torn down.
        lyricFragment = null
        super.onDestroyView()
    }

    override fun onPlayerStateChanged(playing: Boolean) {
        lyricFragment?.onPlayerStateChanged(playing)
    }

    override fun getEdgeOrientation(): Int {
        return 4
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The edge level is set before the content is built, so the swipe-back layout is
        // configured before any page listener can toggle the gesture.
        setEdgeLevel(SwipeBackLayout.EdgeLevel.MAX)
        setupContent()
    }

    private fun initArguments(arguments: Bundle?) {

    }

    /**
     * 添加各个tab页
     */
    private fun addTabs() {
        val listenText = getString(R.string.listen)
        tabItems.add(TabPagerAdapter.Tab(listenText, trackPlayerFragment))
    }

    private fun setupContent() {
        // When the view is recreated, for example on return from the back stack, the existing
        // player and tab list are reused; only view-bound objects are rebuilt below.
        if (!::trackPlayerFragment.isInitialized) {
            trackPlayerFragment = TrackPlayerFragment()
            // The player receives this fragment's own arguments Bundle, so both read the same
            // extras.
            trackPlayerFragment.arguments = arguments

            addTabs()
        }

        setupViewPager()

        setupActions()
    }

    private fun setupActions() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener(::onBackClick)
        // If ShareUtils.isKidAppActive() is false, the share icon is made INVISIBLE rather than
        // GONE, so it keeps its place in the title row.
        if (ShareUtils.isKidAppActive()) {
            requireView().findViewById<ImageView>(R.id.iv_share).setOnClickListener(::onShareClick)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_share).visibility = View.INVISIBLE
        }
    }

    private fun onBackClick(view: View) {
        onTitleLeftClick()
    }

    private fun onShareClick(view: View) {
        // Sharing is handled entirely by the player fragment's title-right action.
        trackPlayerFragment.onTitleRightClick()
    }

    private fun setupViewPager() {
        // A new adapter is built for each new view, on childFragmentManager, so the tab fragments
        // are children of this fragment.
        tabAdapter = TabPagerAdapter(childFragmentManager, tabItems)

        requireView().findViewById<TouchNoScrollViewPager>(R.id.viewPager).adapter = tabAdapter
        requireView().findViewById<TouchNoScrollViewPager>(R.id.viewPager).addOnPageChangeListener(PageChangeListener())

        val unselectedColor = ContextCompat.getColor(activity, R.color.download_tab_txt_color)
        val selectedColor = ContextCompat.getColor(activity, R.color.download_tab_selected_txt_color)

        requireView().findViewById<TabLayout>(R.id.tab_layout).setTabTextColors(unselectedColor, selectedColor)
        // setupWithViewPager creates the tabs from the adapter's page titles; here that is a
        // single "listen" tab.
        requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))

        // The tabs exist but stay hidden; INVISIBLE still reserves their height in the layout.
        requireView().findViewById<TabLayout>(R.id.tab_layout).visibility = View.INVISIBLE
    }

    inner class PageChangeListener : ViewPager.OnPageChangeListener {

        // 未处理的回调交给空操作代理
        private val proxyListener: ViewPager.OnPageChangeListener =
            Proxy.newProxyInstance(ViewPager.OnPageChangeListener::class.java.classLoader,
                    arrayOf<Class<*>>(ViewPager.OnPageChangeListener::class.java),
                    NoopInvocationHandler
            ) as ViewPager.OnPageChangeListener

        override fun onPageScrollStateChanged(state: Int) {
            proxyListener.onPageScrollStateChanged(state)
        }

        override fun onPageSelected(position: Int) {
            // Swipe-back works only on the first page: position 0 enables the gesture, and any
            // other position, such as 1, disables it.
            if (position == 0) {
                setGestureEnabled(true)
            } else {
                setGestureEnabled(false)
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            proxyListener.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }
    }
}
