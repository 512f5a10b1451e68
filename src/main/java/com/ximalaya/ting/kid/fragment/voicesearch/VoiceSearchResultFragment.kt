/*
 * Shows the outcome of a voice search, driven by an NLU payload and recognized text passed in the
 * fragment arguments. onViewCreated registers the track-count observer first, then looks up album
 * detail for the payload's player item. For a regular album (not an example class or picture book)
 * it adds a header card above the album list. In every attached case it then asks the view model
 * for a track count; when that arrives, the observer shows a toast, binds the header and fills the
 * list from the payload's search results. A player handle captured from PlayerHelper is read when
 * the header image is tapped.
 */
package com.ximalaya.ting.kid.fragment.voicesearch

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaltalor.platform.trace.TraceEvent
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.jaltalor.platform.utils.GsonHelper
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.adapter.SearchAlbumAdapter
import com.ximalaya.ting.kid.album.viewmodel.AlbumDetailHelper
import com.ximalaya.ting.kid.baseutils.ToastUtils
import com.ximalaya.ting.kid.data.web.internal.wrapper.search.AutoWordWrapper
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail
import com.ximalaya.ting.kid.domain.model.content.Content
import com.ximalaya.ting.kid.domain.model.search.SearchAlbum
import com.ximalaya.ting.kid.domain.model.userdata.Subscription
import com.ximalaya.ting.kid.search.viewmodel.SearchHotWordViewModel
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.fragmentui.BaseFragment
import com.ximalaya.ting.kid.listener.OnItemClickListener
import com.ximalaya.ting.kid.playerservice.PlayerHandle
import com.ximalaya.ting.kid.playerservice.PlayerHelper
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.widget.BottomSpaceDecoration
import com.ximalaya.ting.kid.widget.GridSpacingDecoration
import com.ximalaya.ting.kid.widget.voice.VoiceSearchResultHeader
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView
import com.ximalaya.xiaoya.bean.NluPlayable
import com.miroria.wear.xiaoyaos.xiaoyasdk.bean.KidNluPayload

/**
 * Also serves as the click listener for subscriptions, reporting the tap and opening that album.
 */
class VoiceSearchResultFragment : SlideTitleFragment(), OnItemClickListener<Subscription> {
    /**
     * Stays null unless updateAlbumHeader saw a regular album, so later header calls on it do
     * nothing.
     */
    private var resultHeader: VoiceSearchResultHeader? = null
    private lateinit var searchAdapter: SearchAlbumAdapter
    private var viewModel: SearchHotWordViewModel? = null
    private var nluPayload: KidNluPayload? = null
    /**
     * Holds whatever the lookup returned, including null; showSpeechAndResults checks it to decide
     * whether to toast.
     */
    private var albumDetail: Content? = null
    /**
     * Set asynchronously by the PlayerHelper listener, so it may still be null when the header
     * image is tapped.
     */
    private var playerHandle: PlayerHandle? = null
    override fun getContentLayoutId(): Int {
        return com.miroria.pad.tingkid.R.layout.fragment_voice_search_result
    }

    override fun onPauseView() {
        super.onPauseView()
        TraceReporter.reportTraceEvent(TraceEvent.PAGE_VOICE_SEARCH_RESULT)
    }

    override fun onResumeView() {
        super.onResumeView()
        // Skipped when no header was created.
        if (resultHeader != null) {
            resultHeader!!.refreshFromCurrentMedia()
        }
        TraceReporter.reportTraceEventCode(TraceEvent.PAGE_VOICE_SEARCH_RESULT)
    }

    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Anything other than a KidNluPayload, including missing arguments, makes the fragment go
        // back.
        val payload = arguments?.getSerializable(ARG_NLU_PAYLOAD)
        val asr = arguments?.getString(ARG_ASR)
        observeViewModel()
        if (payload is KidNluPayload) {
            // The error state stays until the track-count observer calls showContent.
            showErrorState()
            nluPayload = payload
            setTitleText(asr)
            setupAlbumList()
            // Falls back to 0 when the payload has no player item or album id, and the lookup is
            // still made with 0.
            val albumId: Long = if (nluPayload?.getPlayerItemInfo()?.getAlbumId() != null) {
                nluPayload?.getPlayerItemInfo()?.getAlbumId()!!.toLong()
            } else {
                0L
            }
            // A null detail skips the header but still queries the track count, so the observer
            // runs and the content appears.
            AlbumDetailHelper.queryAlbumDetail(albumId) { detail ->
                if (detail != null) {
                    updateAlbumHeader(detail)
                } else {
                    viewModel?.queryTrackCount(
                        nluPayload?.getPlayerItemInfo()?.getAlbumId(),
                        nluPayload?.getPlayerItemInfo()?.getAlbumUid(),
                        nluPayload?.getPlayerItemInfo()?.getId()
                    )
                }
            }
        } else {
            activity?.onBackPressed()
        }
    }

    override fun shouldShowLoading(): Boolean {
        return false
    }

    private fun updateAlbumHeader(detail: AlbumDetail?) {
        // Returning here also skips the track-count query, so showContent is never reached through
        // this path.
        if (context == null) {
            return
        }
        val album = detail
        albumDetail = album
        if (album != null) {
            // Same condition as the toast check in showSpeechAndResults, so the toast appears only
            // when a header is shown.
            if (!album.isExampleClass() && !album.isPicBook()) {
                if (resultHeader == null) {
                    resultHeader = VoiceSearchResultHeader(requireContext())
                }
                resultHeader?.setOnClickImageListener { view ->
                    TraceReporter.report(
                        TraceEventId.VOICE_SEARCH_RESULT_PLAYER_CARD,
                        null as String?
                    )
                    Log.d(
                        logTag,
                        "onSuccess: " + GsonHelper.toJson(
                            playerHandle?.currentMedia?.mediaId
                        )
                    )
                    // Resolves the album from whatever is playing: a ConcreteTrack gives its
                    // albumId, a PictureBookMedia gives its detail's albumId, and any other media
                    // or a null handle leaves 0, which is still passed to navigation.
                    var albumId: Long = 0
                    when (val media = playerHandle?.currentMedia) {
                        is ConcreteTrack -> {
                            albumId = media.albumId
                        }

                        is PictureBookMedia -> {
                            val detail = media.pictureBookDetail
                            if (detail != null) {
                                albumId = detail.albumId
                            }
                        }
                    }
                    Log.d(logTag, "onSuccess: albumId = $albumId")
                    Navigator.openAlbumDefault(this@VoiceSearchResultFragment, albumId)
                }
                // Inserts the header above the album items in the list.
                requireView().findViewById<XRecyclerView>(R.id.rvAlbumList)
                    .addHeaderView(resultHeader)
            }
        }
        // Runs for both regular and non-regular albums, and also when the detail is null.
        viewModel?.queryTrackCount(
            nluPayload?.getPlayerItemInfo()?.getAlbumId(),
            nluPayload?.getPlayerItemInfo()?.getAlbumUid(),
            nluPayload?.getPlayerItemInfo()?.getId()
        )
    }

    private fun setupAlbumList() {
        // Stores the handle whenever PlayerHelper supplies one.
        PlayerHelper.getInstance().addListener { playerHandle = it }
        searchAdapter = SearchAlbumAdapter(activity).apply {
            // Example-class albums open through their own route; every other album opens the
            // default album page.
            setOnAlbumClickListener { _, album ->
                if (album.isExampleClass) {
                    Navigator.openExampleAlbum(this@VoiceSearchResultFragment, album.albumId)
                } else {
                    Navigator.openAlbumDefault(this@VoiceSearchResultFragment, album.albumId)
                }
            }
        }
        view?.findViewById<XRecyclerView>(R.id.rvAlbumList)?.apply {
            setPullRefreshEnabled(false)
            setLoadingMoreEnabled(false)
            // Landscape uses a five-column grid with 10dp gaps; portrait uses one column with
            // bottom spacing equal to the floating bar height.
            layoutManager = if (isLandscape()) {
                GridLayoutManager(activity, 5)
            } else {
                LinearLayoutManager(activity)
            }
            if (isLandscape()) {
                addItemDecoration(
                    GridSpacingDecoration(
                        5,
                        ScreenUtils.dpToPx(
                            context,
                            10f
                        ),
                        false
                    )
                )
            } else {
                addItemDecoration(
                    BottomSpaceDecoration(
                        context,
                        resources.getDimensionPixelOffset(com.miroria.pad.tingkid.R.dimen.floating_bar_height)
                    )
                )
            }
            adapter = searchAdapter
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun observeViewModel() {
        // The view model is scoped to this fragment, so it lasts as long as the fragment does.
        viewModel = ViewModelProviders.of(this).get(SearchHotWordViewModel::class.java)
        // The fragment itself is the lifecycle owner here rather than its view, which is why the
        // lint warning is suppressed.
        viewModel?.trackCount?.observe(
            this,
            { trackInfo ->
                showSpeechAndResults(
                    trackInfo.value
                )
                showContent()
            })
    }

    /**
     * Shows the toast, then binds the header with the count, then fills the list; each step is
     * skipped when its payload field is null.
     */
    private fun showSpeechAndResults(trackCount: Int) {
        nluPayload?.speechText?.let { speechText ->
            val album = albumDetail
            if (album is AlbumDetail && !album.isExampleClass() && !album.isPicBook()) {
                // Falls back to a confirmation built from the recognized speech
                ToastUtils.showShortToast(
                    context,
                    speechText.ifBlank {
                        "好的，${arguments?.getString(ARG_ASR)}"
                    }
                )
            }
        }
        // Does nothing when no header was created.
        nluPayload?.playerItemInfo?.let { playerItemInfo ->
            resultHeader?.bindItem(playerItemInfo, trackCount)
        }
        nluPayload?.searchList?.let { searchList ->
            bindSearchResults(searchList)
        }
    }

    /**
     * Keeps only entries whose kind is "album". For example, a list of three entries with two
     * albums gives the adapter two items. A null list, or one with no albums, leaves the adapter
     * empty and hides the header's list title.
     */
    private fun bindSearchResults(list: List<NluPlayable>?) {
        val albums: MutableList<SearchAlbum> = ArrayList()
        list?.forEach { item ->
            if (item.kind == "album") {
                val wrapper = AutoWordWrapper.SearchAlbumWrapper().apply {
                    albumId = item.id
                    albumUid = item.artistId
                    title = item.title
                    coverPath = item.cover?.large?.url
                    shortIntro = item.shortInfo
                    vipType = item.payType
                    playCount = item.playCount
                }
                // convert turns the filled wrapper into the SearchAlbum the adapter expects.
                albums += wrapper.convert()
            }
        }
        if (albums.isEmpty()) {
            resultHeader?.hideListTitle()
        }
        searchAdapter.setAlbums(albums)
    }

    /**
     * A null subscription is ignored; otherwise the album id and name are reported before the
     * album page opens.
     */
    override fun onItemClick(subscription: Subscription?) {
        if (subscription != null) {
            TraceReporter.report(
                TraceEventId.VOICE_SEARCH_RESULT_ALBUM,
                null as String?,
                Pair("id", subscription.albumId.toString()),
                Pair("title", subscription.albumName)
            )
            Navigator.openAlbumDefault(this, subscription.albumId)
        }
    }

    companion object {
        private const val ARG_NLU_PAYLOAD = "arg.nluPayload"
        private const val ARG_ASR = "arg.asr"
        /**
         * Packs the payload and recognized text under the same keys that onViewCreated reads back.
         */
        fun launch(baseFragment: BaseFragment, kidNluPayload: KidNluPayload, asr: String?) {
            val intent = Intent(baseFragment.context, VoiceSearchResultFragment::class.java)
            intent.putExtra(ARG_NLU_PAYLOAD, kidNluPayload)
            intent.putExtra(ARG_ASR, asr)
            baseFragment.startFragment(intent)
        }
    }
}
