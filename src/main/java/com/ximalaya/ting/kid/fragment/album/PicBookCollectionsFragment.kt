/*
 * Shows a picture-book album's records as a selectable grid of covers under a count header, and
 * reports taps to its parent fragment. newInstance packs the records, album id, default selection
 * and limit-free flag into arguments, and onCreate unpacks them. onViewCreated builds the grid,
 * whose column count and spacing depend on orientation, and binds a RecordAdapter that shares the
 * fragment's own record list. A tap flows from the adapter's click listener to
 * onPicBookRecordSelected, which highlights the record and forwards it upward. The host can also
 * push a new list through updateRecordList or move the highlight through selectRecordId.
 */
package com.ximalaya.ting.kid.fragment.album

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail
import com.ximalaya.ting.kid.listener.GuardedClickListener
import com.ximalaya.ting.kid.util.DensityUtil
import com.ximalaya.ting.kid.widget.AlbumTagImageView
import com.ximalaya.ting.kid.widget.GridSpacingDecoration
import com.miroria.pad.tingkid.R

class PicBookCollectionsFragment : Fragment(), OnPicBookRecordSelectedListener  {

    /**
     * This is the same ArrayList instance later handed to RecordAdapter, so updateRecordList
     * refills it in place and the adapter sees the new data without being rebuilt.
     */
    private lateinit var recordList: ArrayList<PictureBookDetail.Record>
    private lateinit var adapter: RecordAdapter
    private var limitFree = false
    /**
     * -1 means nothing is preselected unless the arguments carry an id; the value is applied once
     * the adapter exists.
     */
    private var defaultSelectedId: Long = -1

    /**
     * Computed on first read and then kept, so the column count reflects the orientation at that
     * moment; the first read happens in onViewCreated, when the fragment has a context.
     */
    private val spanCountLazy = lazy { computeSpanCount() }

    private var itemDecoration: RecyclerView.ItemDecoration? = null

    /**
     * Resolved on every access, so it yields null when the fragment is not nested or its parent
     * does not implement the listener; selections are then handled only locally.
     */
    private val parentListener: OnPicBookRecordSelectedListener?
        get() = if (parentFragment is OnPicBookRecordSelectedListener) {
            parentFragment as OnPicBookRecordSelectedListener
        } else null

    private val spanCount: Int
        get() = spanCountLazy.value

    companion object {

        fun newInstance(
            albumId: Long,
            recordList: ArrayList<PictureBookDetail.Record>,
            defaultSelectedId: Long,
            limitFree: Boolean): PicBookCollectionsFragment {
            val fragment = PicBookCollectionsFragment()
            val bundle = Bundle()
            bundle.putBoolean("arg.limit_free", limitFree)
            bundle.putLong("arg.album_id", albumId)
            bundle.putSerializable("arg.record_list", recordList)
            bundle.putLong("arg.default_selected", defaultSelectedId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Landscape gives 2 columns; portrait gives 3, and so does a missing context, because
     * isLandscape is then false.
     */
    private fun computeSpanCount(): Int {
        return if (isLandscape) 2 else 3
    }

    /**
     * Landscape uses the shared GridSpacingDecoration, and portrait uses the inner
     * EdgeSpacingItemDecoration, which spreads the leftover screen width evenly across the
     * columns.
     */
    private fun initItemDecoration() {
        if (isLandscape) {
            itemDecoration = GridSpacingDecoration(spanCount, 20, true)
        } else {
            itemDecoration = EdgeSpacingItemDecoration()
        }
    }

    /**
     * Each step is null-checked, so the property reads false rather than throwing while the
     * fragment has no context.
     */
    val isLandscape: Boolean
        get() = context != null && context!!.resources != null
                && context!!.resources.configuration != null
                && context!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Notifies the adapter directly, so it expects onViewCreated to have run; the count header is
     * refreshed only when a view exists.
     */
    fun updateRecordList(recordList: ArrayList<PictureBookDetail.Record>) {
        this.recordList.clear()
        this.recordList.addAll(recordList)
        view?.findViewById<TextView>(com.ximalaya.ting.kid.R.id.tv_collections_total)
            ?.text = getString(R.string.picture_book_collections, this.recordList.size)
        adapter.notifyDataSetChanged()
    }

    fun selectRecordId(recordId: Long) {
        // Checks that onViewCreated has created the adapter; a call made before that is dropped,
        // not stored.
        if (::adapter.isInitialized) {
            adapter.setSelectedId(recordId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            val albumId = getLong("arg.album_id")
            limitFree = getBoolean("arg.limit_free")
            // Read back with get and cast, because the list was stored with putSerializable.
            recordList = get("arg.record_list") as ArrayList<PictureBookDetail.Record>
            // Falls back to the current -1 when the key is absent.
            defaultSelectedId = getLong("arg.default_selected", defaultSelectedId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pic_book_collections, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context!!

        requireView().findViewById<TextView>(com.ximalaya.ting.kid.R.id.tv_collections_total)!!
            .text = getString(R.string.picture_book_collections, recordList.size)
        requireView().findViewById<RecyclerView>(com.ximalaya.ting.kid.R.id.recyclerView)!!
            .layoutManager = GridLayoutManager(context, spanCount)
        // Must come after the layout manager setup, because both decorations read spanCount.
        initItemDecoration()
        if (itemDecoration != null) {
            requireView().findViewById<RecyclerView>(com.ximalaya.ting.kid.R.id.recyclerView)!!
                .addItemDecoration(itemDecoration!!)
        }
        adapter = RecordAdapter(context, limitFree, recordList, this)
        // Called after the adapter exists but before it is attached, so the first bind already
        // highlights the default record.
        selectRecordId(defaultSelectedId)
        requireView().findViewById<RecyclerView>(com.ximalaya.ting.kid.R.id.recyclerView)!!
            .adapter = adapter
    }

    /**
     * Receives taps from the adapter with triggerClick true, updates the highlight here, then
     * passes the same arguments upward.
     */
    override fun onPicBookRecordSelected(record: PictureBookDetail.Record, triggerClick: Boolean) {
        adapter.setSelectedId(record.recordId)
        parentListener?.onPicBookRecordSelected(record, triggerClick)
    }

    private class RecordViewHolder internal constructor(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        val coverImage: AlbumTagImageView = itemView.findViewById(R.id.iv_pic_book_cover)!!
        val borderView: View = itemView.findViewById(R.id.view_border)!!
        val titleView: TextView = itemView.findViewById(R.id.tv_pic_book_name)!!
    }

    /**
     * Declared inner so it can read the fragment's spanCount, context and resources; it is built
     * in onViewCreated, when those are available.
     */
    private inner class EdgeSpacingItemDecoration : RecyclerView.ItemDecoration() {

        private val screenWidth: Int
        private val itemSize: Int
        /**
         * The unused width is split into spanCount + 1 equal gaps: with a 1080 px screen, 300 px
         * items and 3 columns, the gap is (1080 - 900) / 4 = 45 px.
         */
        private val spacingLazy = lazy { availableSpace / (spanCount + 1) }
        private val spacing: Int
            get() = spacingLazy.value

        private val edgeSpacing: Int

        private val availableSpace: Int
            get() = screenWidth - itemSize * spanCount

        init {
            this.screenWidth = DensityUtil.getScreenWidth(context)
            this.itemSize = resources.getDimensionPixelSize(R.dimen.pic_book_item_item_size)
            this.edgeSpacing = DensityUtil.dip2px(context, 12f)
        }
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildLayoutPosition(view)
            // With 3 columns, position 4 falls in column 1, a middle column.
            val column = position % spanCount
            // The first column takes a full gap on its left and the last column a full gap on its
            // right; middle columns split one gap, so 45 px gives 22 px per side after integer
            // division.
            if (column == 0) {
                outRect.left = spacing
                outRect.right = 0
            } else if (column == spanCount - 1) {
                outRect.left = 0
                outRect.right = spacing
            } else {
                outRect.left = spacing / 2
                outRect.right = spacing / 2
            }
            outRect.top = 0
            // Vertical spacing is applied only below each item, 12 dp.
            outRect.bottom = edgeSpacing
        }

    }

    private class RecordAdapter(
        private val context: Context,
        private val limitFree: Boolean,
        private val records: List<PictureBookDetail.Record>,
        private val listener: OnPicBookRecordSelectedListener
    ) : RecyclerView.Adapter<RecordViewHolder>() {
        /**
         * Matches no record by default; it is compared with recordId on every bind to set the
         * border's selected state.
         */
        private var selectedId: Long = -1
        /**
         * Every item view shares this one listener and finds its record through the view tag set
         * in onBindViewHolder.
         */
        private val clickListener = GuardedClickListener(View.OnClickListener { view ->
            val record = view.tag as PictureBookDetail.Record
            listener.onPicBookRecordSelected(record, true)
        })

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_pic_book_collections, parent, false)
            itemView.setOnClickListener(clickListener)
            return RecordViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
            val record = records[position]
            // The tag is rewritten on each bind, so a recycled view reports the record it
            // currently shows.
            holder.itemView.tag = record
            val builder = GlideImageLoader.forContext(holder.coverImage.context)
            builder.setUrl(record.coverPath)
            builder.placeholder(R.drawable.bg_place_holder)
            builder.into(holder.coverImage)

            // Records that are tried out or authorized get type 0; otherwise the limit-free flag
            // forces 3 for every record, and only without that flag does the record's own vipType
            // apply.
            if (record.isTryOut || record.isAuthorized) {
                holder.coverImage.setVipType(0)
            } else {
                if (limitFree) {
                    holder.coverImage.setVipType(3)
                } else {
                    holder.coverImage.setVipType(record.vipType)
                }
            }
            holder.borderView.isSelected = record.recordId == selectedId
            holder.titleView.text = record.recordTitle
        }

        override fun getItemCount(): Int {
            return records.size
        }

        /**
         * Rebinds the whole list, because both the previously and the newly highlighted items must
         * redraw.
         */
        fun setSelectedId(recordId: Long) {
            selectedId = recordId
            notifyDataSetChanged()
        }
    }
}
