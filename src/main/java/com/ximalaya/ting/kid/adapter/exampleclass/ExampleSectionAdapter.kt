/*
 * Shows the sections of one small class as a row of cards, each with a cover, a title, a decor
 * state and either a star rating or a voice score. setSections replaces the backing list and
 * redraws every row. onBindViewHolder stores the section it binds in the row's tag. One click
 * listener serves all rows and passes that tagged section to the shared OnItemClickListener, so a
 * click reports whatever section was last bound to that row.
 */
package com.ximalaya.ting.kid.adapter.exampleclass

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory
import com.ximalaya.ting.kid.domain.model.example.ExampleSection
import com.ximalaya.ting.kid.listener.GuardedClickListener
import com.ximalaya.ting.kid.widget.ExampleSectionImageView
import com.ximalaya.ting.kid.widget.example.ExampleStarView
import com.miroria.pad.tingkid.R

class ExampleSectionAdapter(
    private val context: Context,
    private val listener: ExampleSmallClassAdapter.OnItemClickListener,
    private val sections: MutableList<ExampleSection> = mutableListOf()
) : RecyclerView.Adapter<ExampleSectionAdapter.SectionViewHolder>() {

    /**
     * A single instance is attached to every row in onCreateViewHolder. It finds its section
     * through the view tag rather than a captured position.
     */
    private val clickListener = GuardedClickListener { v ->
        onSectionViewClick(v)
    }

    /**
     * A view whose tag is missing or is not an ExampleSection is ignored.
     */
    private fun onSectionViewClick(view: View) {
        (view.tag as? ExampleSection)?.let {
            listener.onClickSection(it)
        }
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val section = sections[position]
        holder.itemView.tag = section
        // This is the per-holder GradientDrawable made in SectionViewHolder's init, so recoloring
        // it changes only this row. A background of any other type keeps its own color.
        val background = holder.itemView.background
        if (background is GradientDrawable) {
            background.setColor(section.backgroundInt)
            holder.itemView.background = background
        }
        holder.nameView.text = section.title
        val request = GlideRequestFactory.withContext(context).load(section.coverPath)
        request.errorResId(R.drawable.pic_default_class_jie)
        request.placeholderResId(R.drawable.pic_default_class_jie)
        request.into(holder.coverImage)
        // Accessible with status 1 clears the decor, and accessible with status 2 uses decor 1.
        // Anything else, including every inaccessible section, uses decor 2.
        if (section.isAccess && section.finishStatus == 1) {
            holder.coverImage.clearDecor()
        } else if (section.isAccess && section.finishStatus == 2) {
            holder.coverImage.setDecorType(1)
        } else {
            holder.coverImage.setDecorType(2)
        }
        // Types 3 and 5 show stars and type 4 shows a score or pending text. Every other type
        // hides both, and INVISIBLE still keeps their space in the layout.
        if (section.type == 3 || section.type == 5) {
            holder.starView.visibility = View.VISIBLE
            holder.scoreView.visibility = View.INVISIBLE
            holder.starView.setStartCount(section.stars)
        } else if (section.type == 4) {
            holder.starView.visibility = View.INVISIBLE
            holder.scoreView.visibility = View.VISIBLE
            // A score shows when scoreInfo exists or _overall is at least 0. A missing ugcInfo
            // falls back to -1 and shows the pending text, while an _overall of 0 still shows a
            // score.
            if (if (section.ugcInfo?.scoreInfo != null) {
                    true
                } else {
                    (section.ugcInfo?._overall ?: -1) >= 0
                }
            ) {
                holder.scoreView.visibility = View.VISIBLE
                holder.scoreView.setTextColor(Color.WHITE)
                holder.scoreView.typeface =  Typeface.DEFAULT_BOLD
                holder.scoreView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ai_score_2, 0, 0, 0)
                holder.scoreView.text = context.getString(R.string.voice_test_score_format, section.ugcInfo!!.overall)
            } else {
                // Holders are reused, so both branches set color, typeface and icon explicitly
                // rather than inheriting the previous row's styling.
                holder.scoreView.setTextColor(ContextCompat.getColor(context, R.color.example_class_record_pending_color))
                holder.scoreView.typeface =  Typeface.DEFAULT
                holder.scoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                holder.scoreView.setText(R.string.example_class_record_pending)
            }
        } else {
            holder.starView.visibility = View.INVISIBLE
            holder.scoreView.visibility = View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_example_course, parent, false)
        return SectionViewHolder(itemView).apply {
            itemView.setOnClickListener(clickListener)
        }
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    /**
     * Copies the given items into this adapter's own list, so later changes to the caller's list
     * are not seen.
     */
    fun setSections(sections: List<ExampleSection>) {
        this.sections.clear()
        this.sections.addAll(sections)
        notifyDataSetChanged()
    }

    class SectionViewHolder constructor(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        val coverImage: ExampleSectionImageView = itemView.findViewById(R.id.imgCover)
        val nameView: TextView = itemView.findViewById(R.id.tvName)
        val starView: ExampleStarView = itemView.findViewById(R.id.viewStarResult)
        val scoreView: TextView = itemView.findViewById(R.id.tvRecordScore)

        /**
         * Each holder gets its own rounded rectangle with a 20dp radius, which onBindViewHolder
         * fills with the section's color.
         */
        init {
            val backgroundDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = ScreenUtils.dpToPx(itemView.context, 20f).toFloat()
            }
            itemView.background = backgroundDrawable
        }
    }
}
