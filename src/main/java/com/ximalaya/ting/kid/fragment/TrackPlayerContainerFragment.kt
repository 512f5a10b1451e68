/*
 * Shows the track player in a swipe-to-dismiss container that slides in from the bottom. The
 * TrackPlayerFragment is the only tab of a ViewPager, and the tab strip stays invisible. onCreate
 * stores the arguments; onViewCreated builds the player fragment once, registers its tab, wires
 * the pager and binds the back and share buttons. New intents and play/pause clicks go to the
 * player fragment, and player state changes go to the lyric fragment field when it is set.
 */
package com.ximalaya.ting.kid.fragment

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import android.view.View
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.adapter.TrackTabAdapter
import com.ximalaya.ting.kid.fragmentui.swipfragment.SwipeBackLayout
import com.ximalaya.ting.kid.util.ShareUtils
import kotlinx.android.synthetic.main.fragment_track_player_container.*

class TrackPlayerContainerFragment : UpstairsFragment(), OnTrackPlayerStateSyncListener {
    private var tabFragmentAdapter: PagerAdapter? = null
    private val tabs = mutableListOf<TrackTabAdapter.TabItem>()
    private var pendingArguments: Bundle? = null
    var trackPlayerFragment: TrackPlayerFragment? = null
    private var trackLyricFragment: TrackLyricFragment? = null

    companion object {}

    override fun isTopFragment(): Boolean {
        return false
    }

    override fun getLayoutId2(): Int = R.layout.fragment_track_player_container

    override fun isSwipeEnabled(): Boolean {
        return true
    }

    override fun hasHeader(): Boolean {
        return false
    }

    override fun hasActionButton(): Boolean {
        return false
    }

    override fun getEnterAnimResId(): Int {
        return R.anim.slid_bottom_in
    }

    override fun getExitAnimResId(): Int {
        return R.anim.slid_from_bottom_out
    }

    override fun getEdgeOrientation(): Int {
        return 4
    }

    override fun getTopInsetView(): View? {
        return view?.findViewById(R.id.layout_header)
    }




    override fun shouldSendPageView(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        saveArguments(arguments)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setEdgeLevel(SwipeBackLayout.EdgeLevel.MAX)
        initFragments()
    }

    override fun onDestroyView() {
        trackLyricFragment = null
        super.onDestroyView()
    }

    // The null check stops the player fragment and its tab from being created twice when the view
    // is rebuilt after onDestroyView, because the field and the tabs list outlive the view. The
    // pager and the listeners are rebound each time because the views are new.
    private fun initFragments() {
        if (trackPlayerFragment == null) {
            trackPlayerFragment = TrackPlayerFragment().apply {
                // The player gets this container's own arguments Bundle, so both fragments read
                // the same extras.
                arguments = this@TrackPlayerContainerFragment.arguments
            }
            addTrackPlayerTab()
        }
        setupViewPager()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        iv_back.setOnClickListener(BackClickListener(this))
        // Share is offered only when ShareUtils reports the kid app active. INVISIBLE, rather than
        // GONE, keeps the button's space in the header.
        if (ShareUtils.isKidAppActive()) {
            iv_share.setOnClickListener(ShareClickListener(this))
        } else {
            iv_share.visibility = View.INVISIBLE
        }



    }

    override fun handleNewIntent(intent: Intent?): Boolean {
        // While the player fragment exists, it alone decides whether the intent was handled. The
        // base class is asked only before the player fragment is created.
        if (trackPlayerFragment != null) return trackPlayerFragment!!.handleNewIntent(intent)
        return super.handleNewIntent(intent)
    }


    private fun setupViewPager() {
        tabFragmentAdapter = TrackTabAdapter(childFragmentManager, tabs)
        viewPager.adapter = tabFragmentAdapter
        viewPager.addOnPageChangeListener(PageChangeListener(this))

        val tabLayoutDeSelectedColor = ContextCompat.getColor(activity, R.color.tab_text_unselected_color)
        val tabLayoutSelectedColor = ContextCompat.getColor(activity, R.color.tab_text_selected_color)
        tab_layout.setTabTextColors(tabLayoutDeSelectedColor, tabLayoutSelectedColor)
        // setupWithViewPager runs after the adapter is attached, so the tabs are built from the
        // adapter's pages.
        tab_layout.setupWithViewPager(viewPager)
        tab_layout.visibility = View.INVISIBLE
    }


    private fun addTrackPlayerTab() {
        val trackTabName = getString(R.string.tab_name_track)
        tabs.add(TrackTabAdapter.TabItem(trackTabName, trackPlayerFragment!!))
    }





    override fun onClickPlayPauseButton() {
        trackPlayerFragment?.run { playOrPause() }
    }


    private fun saveArguments(arguments: Bundle?) {
        pendingArguments = arguments
    }

    override fun onPlayerStateChanged(playing: Boolean) {
        trackLyricFragment?.onPlayerStateChanged(playing)
    }


}
