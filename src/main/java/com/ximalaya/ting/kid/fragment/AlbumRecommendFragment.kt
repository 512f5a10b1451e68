/*
 * Lists albums recommended for an album, in titled sections, with an info line and an optional
 * jump button. newInstance packs the album id and payment type into the arguments, and onCreate
 * reads them and hands the id to a fragment-scoped view model. onRetry either redraws the view
 * model's stored result or asks it to load one. A result is flattened into one list of section
 * titles and albums, which the inner adapter draws with two holder types. Album clicks are traced
 * before the album opens.
 */
package com.ximalaya.ting.kid.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltalor.platform.trace.TraceEventId
import com.jaltalor.platform.trace.TraceReporter
import com.ximalaya.ting.kid.BaseTitleFragment
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestBuilder
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory
import com.ximalaya.ting.kid.domain.model.album.AlbumRecommendBean
import com.ximalaya.ting.kid.domain.model.album.AlbumRecommendInfo
import com.ximalaya.ting.kid.domain.model.album.AlbumRecommendTitle
import com.ximalaya.ting.kid.network.SchemaController
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.viewmodel.album.AlbumRecommendViewModel
import com.miroria.pad.tingkid.R

/**
 * Album detail's recommendation column: similar albums for the album, shown as a child page
 * without its own title bar. Data is fetched from onRetry, which the base runs once the UI is
 * ready and again when the error view is tapped.
 */
class AlbumRecommendFragment : BaseTitleFragment() {

    /**
     * Stays 0 until onCreate reads the argument; getLong also yields 0 when the argument is
     * absent.
     */
    private var albumId = 0L

    // Payment type of the album whose detail hosts this column, sent with the traces.
    private var tracePaymentType: String? = null

    private lateinit var recommendViewModel: AlbumRecommendViewModel

    /**
     * Created once per fragment instance, so a recreated view attaches this same adapter in
     * onViewCreated.
     */
    private val adapter = RecommendAdapter()

    override fun getContentLayoutId(): Int = R.layout.fragment_album_recommend

    override fun isChildFragment() = true

    override fun isTitleBarEnabled() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was given no arguments, which newInstance always sets.
        arguments!!.run {
            albumId = getLong(ARG_ALBUM_ID, 0)
            tracePaymentType = getString(ARG_TRACE_PAYMENT_TYPE)
        }
        recommendViewModel = ViewModelProvider(this).get(AlbumRecommendViewModel::class.java)
        // The view model gets the id once per fragment instance; loadRecommendList also passes
        // albumId explicitly.
        recommendViewModel.setAlbumId(albumId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        // One vertical column holds both titles and albums, told apart by view type.
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
    }

    override fun onRetry() {
        // The view model keeps the last result, so a recreated view shows it without a request.
        val info = recommendViewModel.getRecommendInfo()
        if (info != null) {
            showRecommendInfo(info)
        } else {
            loadRecommendList()
        }
    }

    private fun loadRecommendList() {
        // The album detail page has no track to recommend from, so no track id (0) is sent.
        recommendViewModel.loadSimilarRecommendList(albumId, 0L, {
            if (context != null) showRecommendInfo(it)
        }, {
            // Shows a fixed message from resources through the base error state; nothing from the
            // failure itself is used.
            if (context != null) showErrorFor(IllegalStateException(getString(R.string.album_recommend_load_failed)))
        })
    }

    private fun showRecommendInfo(info: AlbumRecommendInfo) {
        // Without a view, nothing is drawn and no show trace is sent.
        val contentView = view ?: return
        // Age range, content category and level, whichever are present, on one line.
        val infoView = contentView.findViewById<TextView>(R.id.tv_recommend_info)
        // listOfNotNull drops nulls and the filter drops empty strings. For example, ageRange
        // "3-6", category null and level "" give "3-6", while all three missing give "" and hide
        // the line.
        val infoText = listOfNotNull(info.ageRange, info.albumContentCategory, info.level)
                .filter { it.isNotEmpty() }
                .joinToString(" | ")
        infoView.text = infoText
        infoView.visibility = if (infoText.isEmpty()) View.GONE else View.VISIBLE

        // Titles and albums in display order. A section is added only when its list has items, so
        // a result with both lists empty leaves the list with no rows.
        val items = ArrayList<Any>()
        if (!info.otherUserListenAlbumList.isNullOrEmpty()) {
            items.add(AlbumRecommendTitle(getString(R.string.album_recommend_other_listen), R.drawable.ic_album_recommend_other_listen))
            items.addAll(info.otherUserListenAlbumList!!)
        }
        // Second section, placed after the other-listeners section when both are present.
        if (!info.highlyRecommendAlbumList.isNullOrEmpty()) {
            items.add(AlbumRecommendTitle(getString(R.string.album_recommend_highly), R.drawable.ic_album_recommend_highly))
            items.addAll(info.highlyRecommendAlbumList!!)
        }
        // Replaces every row at once, including rows from an earlier result.
        adapter.setItems(items)

        // The button shows only when showButton is 1 and there is a link to open.
        val jumpButton = contentView.findViewById<Button>(R.id.btn_recommend_jump)
        if (info.showButton == 1 && !info.jumpLink.isNullOrEmpty()) {
            jumpButton.visibility = View.VISIBLE
            jumpButton.text = info.buttonText
            // The listener captures this result's link, so each newly shown result rebinds it.
            jumpButton.setOnClickListener { SchemaController.jump(activity, info.jumpLink) }
        } else {
            jumpButton.visibility = View.GONE
        }
        // Switches the base page from its loading or error state to the content.
        showContent()
        // Sent on every display, including a stored result redrawn by onRetry.
        TraceReporter.report(
                TraceEventId.ALBUM_DETAIL_RECOMMEND_SHOW, null,
                Pair.create("albumId", albumId.toString()),
                Pair.create("albumPaymentType", tracePaymentType)
        )
    }

    private fun onAlbumClick(album: AlbumRecommendBean) {
        // Carries the clicked album's title and id, but the host album's payment type.
        TraceReporter.report(
                TraceEventId.ALBUM_DETAIL_RECOMMEND_CLICK, album.title,
                Pair.create("albumId", album.albumId.toString()),
                Pair.create("albumPaymentType", tracePaymentType)
        )
        // A missing type or id is passed as 0; what that opens is decided by Navigator.
        Navigator.openAlbumByType(this, album.albumType ?: 0, album.albumId ?: 0L)
    }

    /**
     * Section titles (AlbumRecommendTitle) followed by their albums (AlbumRecommendBean).
     */
    private inner class RecommendAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The adapter's own rows: setItems copies the caller's list in, so later changes to that
         * list do not reach the adapter.
         */
        private val items = ArrayList<Any>()

        fun setItems(items: List<Any>) {
            this.items.clear()
            this.items.addAll(items)
            // Redraws every row, since the whole list may differ.
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        /**
         * Any item that is not a title is treated as an album row.
         */
        override fun getItemViewType(position: Int) =
                if (items[position] is AlbumRecommendTitle) TYPE_TITLE else TYPE_ALBUM

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_TITLE) {
                TitleHolder(inflater.inflate(R.layout.item_album_recommend_title, parent, false))
            } else {
                AlbumHolder(inflater.inflate(R.layout.item_album_recommend, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // Binds only when holder and item types agree; on a mismatch the row keeps whatever it
            // showed before.
            if (holder is TitleHolder && item is AlbumRecommendTitle) {
                holder.iconView.setImageResource(item.icon)
                holder.nameView.text = item.name
            } else if (holder is AlbumHolder && item is AlbumRecommendBean) {
                holder.nameView.text = item.title
                holder.descView.text = item.shortIntro
                // Loads the cover from its path and shows the square loading image until it
                // arrives.
                val request: GlideRequestBuilder<Drawable> = GlideRequestFactory.withContext(holder.itemView.context)
                        .load(item.coverPath)
                request.placeholderResId(R.mipmap.jaltalor_loading_img_1_to_1)
                request.into(holder.coverView)
                // Set again on every bind, so a recycled row opens the album it now shows, not the
                // one it showed before.
                holder.itemView.setOnClickListener { onAlbumClick(item) }
            }
        }
    }

    /**
     * Views are looked up once per holder, when its row layout is inflated.
     */
    private class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.img_icon)
        val nameView: TextView = itemView.findViewById(R.id.txt_name)
    }

    private class AlbumHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverView: ImageView = itemView.findViewById(R.id.img_cover)
        val nameView: TextView = itemView.findViewById(R.id.txt_name)
        val descView: TextView = itemView.findViewById(R.id.txt_desc)
    }

    companion object {

        /**
         * Keys shared by newInstance and onCreate; changing one side alone loses the value.
         */
        private const val ARG_ALBUM_ID = "arg.albumId"

        private const val ARG_TRACE_PAYMENT_TYPE = "arg.tracePaymentType"

        /**
         * View types returned by getItemViewType and matched in onCreateViewHolder.
         */
        private const val TYPE_TITLE = 0

        private const val TYPE_ALBUM = 1

        /**
         * A null payment type is stored as null, read back as null in onCreate and sent as null
         * with the traces.
         */
        fun newInstance(albumId: Long, tracePaymentType: String?): AlbumRecommendFragment {
            val fragment = AlbumRecommendFragment()
            val bundle = Bundle()
            bundle.putLong(ARG_ALBUM_ID, albumId)
            bundle.putString(ARG_TRACE_PAYMENT_TYPE, tracePaymentType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
