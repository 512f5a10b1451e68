/*
 * Shows picture book records as a three-column grid, highlights the selected record and reports
 * taps to the parent fragment. The record list, album id and initially selected id arrive in the
 * arguments Bundle built by newInstance. The fragment and its private adapter share one list
 * instance, so updateRecords refills that list in place. A tap goes from the item's tagged record
 * through the adapter's click handler to onPicBookRecordSelected, which moves the highlight and
 * then notifies the parent if it implements OnPicBookRecordSelectedListener.
 */
package com.ximalaya.ting.kid.fragment.album

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail
import com.ximalaya.ting.kid.listener.ThrottledClickListener
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.util.DensityUtil
import com.ximalaya.ting.kid.widget.AlbumTagImageView
import com.ximalaya.ting.kid.widget.GridSpacingDecoration
import kotlinx.android.synthetic.main.fragment_picture_book_detail_collection.*

class PicBookDetailCollectionFragment : Fragment(), OnPicBookRecordSelectedListener {

    // This must be set from the arguments in onCreate. If there are no arguments it stays
    // uninitialized, and onViewCreated throws on first access.
    private lateinit var recordList: ArrayList<PictureBookDetail.Record>

    private var albumId: Long = 0
    private var adapter: PictureBookAdapter? = null
    // -1 is the value kept when the argument is missing.
    private var defaultSelectedRecordId: Long = -1

    private val parentListener: OnPicBookRecordSelectedListener?
        get() = (parentFragment as? OnPicBookRecordSelectedListener)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            albumId = it.getLong("arg.album_id")
            @Suppress("UNCHECKED_CAST")
            recordList = (it[ARG_RECORD_LIST] as ArrayList<PictureBookDetail.Record>)
            defaultSelectedRecordId = it.getLong(ARG_DEFAULT_SELECTED, defaultSelectedRecordId)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_picture_book_detail_collection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context!!
        tv_collections_total.text = getString(R.string.collections_total, recordList.size)
        recyclerView.apply {
            layoutManager = GridLayoutManager(context, spanCount)
            addItemDecoration(itemDecoration)
        }
        // The adapter gets this same list object. The default selection is applied right after the
        // adapter exists, because setSelectedRecordId does nothing while adapter is null.
        adapter = PictureBookAdapter(context, recordList, this)
        setSelectedRecordId(defaultSelectedRecordId)
        recyclerView.adapter = adapter
    }


    // This runs on each item tap with playNow true. The highlight moves first; if no parent is
    // listening, only the highlight changes.
    override fun onPicBookRecordSelected(record: PictureBookDetail.Record, playNow: Boolean) {
        adapter!!.setSelectedRecordId(record.recordId)
        parentListener?.onPicBookRecordSelected(record, playNow)
    }

    fun setSelectedRecordId(recordId: Long) {
        adapter?.setSelectedRecordId(recordId)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    // This works only after onViewCreated, because adapter is dereferenced with !!. The contents
    // are replaced in place because the adapter holds this same list reference.
    fun updateRecords(recordList: ArrayList<PictureBookDetail.Record>) {
        this.recordList.clear()
        this.recordList.addAll(recordList)
        adapter!!.notifyDataSetChanged()
    }

    private val itemDecoration by lazy({
        GridSpacingDecoration(
                spanCount,
                DensityUtil.dp2px(requireContext(), 10f), false)
    })

    // This equals columnCount, one grid span per column. It needs an attached context on
    // first access.
    private val spanCount: Int by lazy({
        requireContext().run {
            columnCount
        }
    })

    private val columnCount get() = 3

    companion object {

        private const val ARG_ALBUM_ID = "arg.album_id"
        private const val ARG_RECORD_LIST = "arg.record_list"
        private const val ARG_DEFAULT_SELECTED = "arg.default_selected"

        fun newInstance(
                albumId: Long,
                recordList: ArrayList<PictureBookDetail.Record>,
                defaultSelectedRecordId: Long
        ): PicBookDetailCollectionFragment {
            return PicBookDetailCollectionFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_ALBUM_ID, albumId)
                    putSerializable(ARG_RECORD_LIST, recordList)
                    putLong(ARG_DEFAULT_SELECTED, defaultSelectedRecordId)
                }
            }
        }
    }

    private class PictureBookAdapter(
            private val context: Context,
            private val recordList: List<PictureBookDetail.Record>,
            private val listener: OnPicBookRecordSelectedListener
    ) : RecyclerView.Adapter<PictureBookAdapter.ViewHolder>() {
        /**
         * -1 highlights nothing unless a record has that id.
         */
        private var selectedRecordId: Long = -1
        private val clickListener = ThrottledClickListener(AdapterClickHandler())

        override fun getItemCount(): Int = recordList.size

        fun setSelectedRecordId(recordId: Long) {
            selectedRecordId = recordId
            // Every row is rebound, so the old highlight is cleared as well as the new one set.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return LayoutInflater.from(context).inflate(R.layout.item_picture_book, parent, false)
                    .apply {
                        // One throttled listener instance serves every row. The row is identified
                        // by its tag, not by its position.
                        setOnClickListener(clickListener)
                    }.run {
                        ViewHolder(this)
                    }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val record = recordList[position]
            // The tag carries the record to AdapterClickHandler.onClick.
            holder.itemView.tag = record
            GlideImageLoader.forContext(context).apply {
                setUrl(record.coverPath)
                placeholder(R.drawable.album_detail_default)
                into(holder.coverView)
            }
            // Try-out or authorized records show vip type 0 whatever their own vipType; for
            // example, isAuthorized true with vipType 2 gives 0. Other records show
            // record.vipType.
            holder.coverView.setVipType(if (record.isTryOut || record.isAuthorized) {
                0
            } else {
                record.vipType
            })
            // The border's selected state marks the single row whose recordId equals
            // selectedRecordId.
            holder.borderView.isSelected = record.recordId == selectedRecordId

            holder.nameView.text = record.recordTitle
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The !! fails at holder creation if item_picture_book lacks any of these views.
             */
            val coverView: AlbumTagImageView = itemView.findViewById(R.id.iv_pic_book_cover)!!
            val borderView: View = itemView.findViewById(R.id.view_border)!!
            val nameView: TextView = itemView.findViewById(R.id.tv_pic_book_name)!!
        }

        private inner class AdapterClickHandler : View.OnClickListener {

            override fun onClick(v: View) {
                val record = v.tag as PictureBookDetail.Record
                listener.onPicBookRecordSelected(record, true)
            }
        }
    }
}
