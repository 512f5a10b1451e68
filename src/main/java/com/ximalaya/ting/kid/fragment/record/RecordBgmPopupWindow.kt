/*
 * Shows a bottom popup that lists background-music tracks, lets the user preview one, download
 * missing ones and confirm a choice into RecordBgmManager. After the layout is bound, a posted
 * onWindowReady registers the download callback and loads the list; each successful load builds a
 * fresh RecordBgmAdapter. Taps from the adapter or the header go through playBgm, which records
 * curBgm and drives SimpleAudioPlayer, whose events flow back through audioListener to the header
 * and the adapter. curBgm is only a preview until confirm; every showAtBottom overwrites it with
 * the manager's current track, and every dismiss stops playback.
 */
package com.ximalaya.ting.kid.fragment.record

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.download.android.DownloadTask
import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.adapter.RecordBgmAdapter
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.network.NetworkUtils
import com.ximalaya.ting.kid.domain.model.track.DownloadBgm
import com.ximalaya.ting.kid.domain.service.listener.IKidDownloadTaskCallback
import com.ximalaya.ting.kid.fragmentui.BaseActivity
import com.ximalaya.ting.kid.service.download.DownloadTaskListener
import com.ximalaya.ting.kid.service.download.callback.BgmFilterCallback
import com.ximalaya.ting.kid.service.record.RecordBgmManager
import com.ximalaya.ting.kid.util.TimeUtils
import com.ximalaya.ting.kid.widget.AnimationImageView
import com.ximalaya.ting.kid.widget.ListBottomSpaceDivider
import com.ximalaya.ting.kid.widget.popup.BasePopupWindow
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.SimpleAudioPlayer
import com.ximalaya.ting.kid.xmplayeradapter.mediaplayer.listener.SilentAudioListener
import com.miroria.pad.tingkid.R

/**
 * 配乐列表
 */
public class RecordBgmPopupWindow(
    activity: BaseActivity, private val simpleAudioPlayer: SimpleAudioPlayer, private val bgmManager: RecordBgmManager
) : BasePopupWindow(activity) {

    private lateinit var recyclerBgm: RecyclerView

    private lateinit var flBgmError: FrameLayout

    private lateinit var flBgmLoading: FrameLayout

    private lateinit var tvBgmError: TextView

    private lateinit var tvBgmCount: TextView

    private lateinit var tvCurBgmName: TextView

    private lateinit var tvCurBgmDuration: TextView

    private lateinit var imgCurBgmIndicator: AnimationImageView

    private lateinit var imgCurBgmPlayState: ImageView

    private lateinit var imgCurBgmDel: ImageView

    private lateinit var tvBgmConfirm: TextView

    private lateinit var curBgmGroup: ViewGroup

    private var curBgm: DownloadBgm? = null

    /**
     * Track whose download waited for the user's answer in the download dialog; redownloadBgm
     * takes it and then clears it.
     */
    private var pendingBgm: DownloadBgm? = null

    private var bgmAdapter: RecordBgmAdapter? = null

    var listener: BgmPopWindowListener? = null

    private val adapterListener = object : RecordBgmAdapter.OnRecordBgmListener {

        // Downloads at once only when the network check passes or mobile-data downloads are
        // already allowed; otherwise it parks the track and asks the host to show a dialog, whose
        // answer should come back through redownloadBgm.
        override fun onBgmDownloadClick(bgm: DownloadBgm) {
            // 1: wifi
            if (NetworkUtils.getNetworkType(hostActivity) != 1 && !TingApplication.getInstance().configService.isAllowDownloadData) {
                pendingBgm = bgm
                listener?.showDownloadDlg()
                return
            }
            TingApplication.getInstance().serviceManager.downloadTrackService.downloadBgm(bgm)
        }

        override fun onBgmPlayClick(bgm: DownloadBgm) {
            playBgm(bgm)
        }
    }

    /**
     * 监听播放状态变化
     */
    private val audioListener: SilentAudioListener = object : SilentAudioListener() {
        // Complete, pause and start keep the header indicator and the adapter's playing path in
        // step; an empty path clears the playing mark in the list.
        override fun onAudioComplete(url: String) {
            bgmAdapter?.setPlayingPath("")
            imgCurBgmPlayState.visibility = View.VISIBLE
            imgCurBgmIndicator.visibility = View.GONE
            imgCurBgmIndicator.setPaused(true)
        }

        override fun onAudioPause(url: String?) {
            bgmAdapter?.setPlayingPath("")
            imgCurBgmPlayState.visibility = View.VISIBLE
            imgCurBgmIndicator.visibility = View.GONE
            imgCurBgmIndicator.setPaused(true)
        }

        override fun onAudioStart(url: String?) {
            bgmAdapter?.setPlayingPath(url ?: "")
            imgCurBgmPlayState.visibility = View.INVISIBLE
            imgCurBgmIndicator.visibility = View.VISIBLE
            imgCurBgmIndicator.setPaused(false)
        }
    }

    /**
     * 监听配乐下载状态变化
     */
    private val downloadCallback: IKidDownloadTaskCallback = BgmFilterCallback(object : DownloadTaskListener() {
        // Each task change is pushed to whichever adapter is current, so progress still shows
        // after a retry has replaced the adapter.
        override fun notifyTaskChanged(downloadTask: DownloadTask?) {
            bgmAdapter?.notifyBgmChanged(downloadTask as DownloadBgm)
        }
    })

    override fun getLayoutRes(): Int {
        return R.layout.popup_backgroud_music
    }

    override fun initContentView(contentView: View) {
        super.initContentView(contentView)
        contentView.apply {
            recyclerBgm = findViewById(R.id.recyclerBgm)
            flBgmError = findViewById(R.id.flBgmError)
            flBgmLoading = findViewById(R.id.flBgmLoading)
            tvBgmError = findViewById(R.id.tvBgmError)
            tvBgmCount = findViewById(R.id.tvBgmCount)
            tvCurBgmName = findViewById(R.id.tvBgmName)
            tvCurBgmDuration = findViewById(R.id.tvBgmDuration)
            imgCurBgmIndicator = findViewById(R.id.imgBgmIndicator)
            imgCurBgmPlayState = findViewById(R.id.imgPlayState)
            imgCurBgmDel = findViewById(R.id.imgBgmDel)
            tvBgmConfirm = findViewById(R.id.tvBgmConfirm)
            curBgmGroup = findViewById(R.id.groupCurBgm)
        }
        recyclerBgm.addItemDecoration(ListBottomSpaceDivider(hostActivity, ScreenUtils.dpToPx(hostActivity, 10f)))
        recyclerBgm.layoutManager = LinearLayoutManager(hostActivity)
        contentView.apply {
            imgCurBgmDel.setOnClickListener({ onDeleteClick(it) })
            tvBgmError.setOnClickListener({ onRetryClick(it) })
            tvBgmConfirm.setOnClickListener({ onConfirmClick(it) })
            curBgmGroup.setOnClickListener({ onCurBgmClick(it) })
        }
        // Posting defers the callback registration and the first load until the current work on
        // the handler's queue has finished.
        handler.post({ onWindowReady() })
    }

    private fun onDeleteClick(v: View?) {
        resetCurBgm()
    }

    /**
     * Clears the preview to the "no music" state; track id 0L is the same value setBgmList uses
     * when the manager has no current track.
     */
    private fun resetCurBgm() {
        if (simpleAudioPlayer.isPlaying) simpleAudioPlayer.stop()
        tvCurBgmName.text = "无配乐"
        tvCurBgmDuration.text = "00:00"
        imgCurBgmDel.visibility = View.GONE
        imgCurBgmIndicator.setPaused(true)
        imgCurBgmIndicator.visibility = View.GONE
        imgCurBgmPlayState.visibility = View.VISIBLE
        // Disabling the play-state icon marks that there is nothing to play until showCurBgm
        // enables it again.
        imgCurBgmPlayState.isEnabled = false
        bgmAdapter?.setPlayingPath("")
        bgmAdapter?.setCurrentTrackId(0L)
        curBgm = null
    }

    private fun onRetryClick(v: View?) {
        loadBgmList()
    }

    private fun onConfirmClick(v: View?) {
        confirmCurBgm()
    }

    private fun onCurBgmClick(v: View?) {
        curBgm?.let { playBgm(it) }
    }

    override fun showAtBottom() {
        super.showAtBottom()
        // Re-reads the manager's selection each time the popup opens, so a preview that was never
        // confirmed is dropped.
        handler.post({ restoreCurBgm() })
    }

    override fun dismiss() {
        // Stopping here means no preview keeps playing after the popup closes, whether it was
        // closed by confirm or some other way.
        simpleAudioPlayer.stop()
        super.dismiss()
    }

    private fun confirmCurBgm() {
        // curBgm may be null after delete, so confirming then hands null to selectBgm.
        bgmManager.selectBgm(curBgm)
        dismiss()
    }

    override fun destroy() {
        super.destroy()
        listener = null
        // Releases the callback registered in onWindowReady.
        TingApplication.getInstance().serviceManager.downloadTrackService.unregisterDownloadCallback(downloadCallback)
    }

    private fun onWindowReady() {
        TingApplication.getInstance().serviceManager.downloadTrackService.registerDownloadCallback(downloadCallback)
        loadBgmList()
    }

    private fun playBgm(bgm: DownloadBgm) {
        // Tapping the track that is already playing does nothing, so playback is not restarted; if
        // it is paused or finished, the path is loaded again.
        if (curBgm == bgm && simpleAudioPlayer.isPlaying) {
            return
        }
        showCurBgm(bgm)
        bgmAdapter?.setCurrentTrackId(bgm.trackId)
        // The listener is set again on every play so that audio events from the shared player
        // update this popup.
        simpleAudioPlayer.setListener(audioListener)
        simpleAudioPlayer.loadPath(bgm.savedFileToSdcardPath)
    }

    private fun loadBgmList() {
        showLoading()
        // The listener is set before each load so that a retry after an error reports into the
        // same loading, list and error views.
        bgmManager.setLoadBgmListener(object : RecordBgmManager.LoadBgmListener {
            override fun onSuccess(list: List<DownloadBgm>) {
                showListView()
                setBgmList(list)
            }

            override fun onFail() {
                showError()
            }
        })
        bgmManager.loadBgmList()
    }

    private fun setBgmList(list: List<DownloadBgm>) {
        updateBgmCount(list.size)
        // Each load makes a new adapter; its marked track comes from the manager's selection, not
        // from an unconfirmed preview.
        bgmAdapter = RecordBgmAdapter(hostActivity, list)
        bgmAdapter?.listener = adapterListener
        val bgm = bgmManager.getCurrentBgm()
        bgmAdapter?.setCurrentTrackId(if (bgm == null) 0L else bgm.trackId)
        recyclerBgm.adapter = bgmAdapter
    }

    private fun updateBgmCount(count: Int) {
        val s = String.format(hostActivity.getString(R.string.bgm_count), count)
        // The text is only assigned when the formatted count differs, for example when going from
        // "0" during loading to 12 after a list of 12 arrives.
        if (s != tvBgmCount.text.toString()) {
            tvBgmCount.text = s
        }
    }

    /**
     * The count is reset to 0 so a failed load does not keep showing the size of an earlier list.
     */
    private fun showError() {
        updateBgmCount(0)
        flBgmError.visibility = View.VISIBLE
        flBgmLoading.visibility = View.GONE
        recyclerBgm.visibility = View.GONE
    }

    private fun showLoading() {
        updateBgmCount(0)
        flBgmLoading.visibility = View.VISIBLE
        flBgmError.visibility = View.GONE
        recyclerBgm.visibility = View.GONE
    }

    private fun showListView() {
        recyclerBgm.visibility = View.VISIBLE
        flBgmError.visibility = View.GONE
        flBgmLoading.visibility = View.GONE
    }

    private fun showCurBgm(bgm: DownloadBgm) {
        curBgm = bgm
        imgCurBgmDel.visibility = View.VISIBLE
        tvCurBgmName.text = bgm.title
        tvCurBgmDuration.text = TimeUtils.formatTime(bgm.duration)
        imgCurBgmPlayState.isEnabled = true
        imgCurBgmPlayState.isSelected = false
    }

    /**
     * restoreCurBgm may run before any list has loaded, which leaves bgmAdapter null; setBgmList
     * then marks the same track when the list arrives.
     */
    private fun restoreCurBgm() {
        val bgm = bgmManager.getCurrentBgm()
        if (bgm == null) {
            resetCurBgm()
        } else {
            showCurBgm(bgm)
            bgmAdapter?.setCurrentTrackId(bgm.trackId)
        }
    }

    /**
     * Passing true also stores permission for mobile-data downloads, so later taps in
     * onBgmDownloadClick skip the dialog; a second call finds nothing pending and only logs.
     */
    fun redownloadBgm(alwaysPermit: Boolean) {
        val bgm = pendingBgm
        if (bgm == null) {
            Logger2.log("Record", "redownload bgm cannot be null")
            return
        }
        pendingBgm = null
        TingApplication.getInstance().serviceManager.downloadTrackService.downloadBgm(bgm)
        if (alwaysPermit) {
            TingApplication.getInstance().configService.isAllowDownloadData = true
        }
    }

    /**
     * 配乐列表弹窗回调
     */
    public interface BgmPopWindowListener {
        fun showDownloadDlg()
    }
}
