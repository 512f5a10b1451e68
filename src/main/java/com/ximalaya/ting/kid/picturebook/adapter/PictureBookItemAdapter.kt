/*
 * Shows picture book records as cover tiles in a RecyclerView and keeps track of one selected
 * recordId. A click reads the record from the row's tag. If that record is not yet selected, it
 * becomes the selection, every row is rebound and the listener is told. If it is already selected,
 * the listener is told again. updateData replaces the list and the selection without calling the
 * listener. Until recordList is set, the adapter reports zero items.
 */
package com.ximalaya.ting.kid.picturebook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail
import com.ximalaya.ting.kid.picturebook.R
import com.ximalaya.ting.kid.widget.AlbumTagImageView

class PictureBookItemAdapter(
        private val context: Context,
        private val itemSelectedListener: OnItemSelectedListener
) : RecyclerView.Adapter<PictureBookItemAdapter.ItemViewHolder>() {

    /**
     * -1 stands for no selection; it matches no row unless some record really has id -1.
     */
    private var selectedRecordId = -1L

    /**
     * This is lateinit with a public setter; getItemCount checks isInitialized so the RecyclerView
     * can query the adapter before any data arrives.
     */
    lateinit var recordList: List<PictureBookDetail.Record>

    private val itemClickListener = View.OnClickListener { handleItemClick(it) }

    fun getSelectedRecordId() : Long{
        return selectedRecordId
    }

    private fun handleItemClick(view: View) {
        // The tag is the record stored in onBindViewHolder, so a click always resolves to the
        // record last bound to that row.
        val record = view.tag as PictureBookDetail.Record
        if (selectedRecordId == record.recordId) {
            // This fires when the record is already selected; selectRecordById fires it when the
            // selection changes.
            itemSelectedListener.onItemSelected(record)
        } else {
            selectRecordById(record.recordId)
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val record = recordList[position]
        holder.itemView.tag = record
        holder.itemView.isSelected = selectedRecordId == record.recordId
        holder.imageView.apply {
            // Tried-out or authorized records pass 0 rather than their own vipType; for example, a
            // record with isTryOut true and vipType 2 is given 0.
            setVipType(if (record.isTryOut || record.isAuthorized) 0 else record.vipType)
            GlideImageLoader.forContext(holder.imageView.context).run {
                setUrl(record.coverPath)
                placeholder(R.drawable.bg_place_holder)
                into(holder.imageView)
            }
        }
    }

    override fun getItemCount(): Int {
        return if (::recordList.isInitialized) {
            recordList.size
        } else {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
                LayoutInflater.from(context).inflate(
                        R.layout.item_picture_book_playing_complete, parent, false
                ).apply {
                    // Every row shares this one listener, and the row's tag tells it which record
                    // was clicked.
                    setOnClickListener(itemClickListener)
                }
        )
    }

    /**
     * The listener is not called here, so setting the initial selection does not count as a user
     * selection.
     */
    fun updateData(data: List<PictureBookDetail.Record>, recordId: Long) {
        recordList = data
        selectedRecordId = recordId
        notifyDataSetChanged()
    }

    fun selectRecordById(recordId: Long) {
        // Returning early keeps repeated calls for the current id from notifying the listener
        // twice.
        if (selectedRecordId == recordId) {
            return
        }
        selectedRecordId = recordId
        // A full rebind is needed because both the old and the new selected rows must change their
        // isSelected state.
        notifyDataSetChanged()
        // first throws NoSuchElementException when no record has the id, and recordList must
        // already be set.
        itemSelectedListener.onItemSelected(recordList
            .first { it.recordId == selectedRecordId })
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: AlbumTagImageView = itemView.findViewById(R.id.img)
    }

    interface OnItemSelectedListener {
        fun onItemSelected(record: PictureBookDetail.Record)
    }
}
