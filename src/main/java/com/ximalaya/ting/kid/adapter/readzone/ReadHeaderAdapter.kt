/*
 * Binds the single header item of the read zone from the Pair given at construction: the user's
 * name and avatar, two styled statistic counts, and a wall of ReadWall entries. bindItem ignores
 * its position and item arguments and reads the stored pair directly, while getItem hands back
 * that same pair. Login state is read from the account service on every bind, so a rebind after
 * login or logout switches between the placeholder text and the child's profile. Taps on the user
 * background are passed to onHeaderClick along with the tapped view.
 */
package com.ximalaya.ting.kid.adapter.readzone

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltalor.platform.utils.DensityUtils
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.adapter.delegate.DelegateItem
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader
import com.ximalaya.ting.kid.domain.model.column.ReadStat
import com.ximalaya.ting.kid.domain.model.column.ReadWall
import com.ximalaya.ting.kid.listener.GuardedClickListener
import com.ximalaya.ting.kid.util.AvatarPicker
import com.ximalaya.ting.kid.widget.read.ReadWallLayout
import com.miroria.pad.tingkid.R

class ReadHeaderAdapter(
    private val data: Pair<ReadStat?, List<ReadWall?>?>,
    private val onHeaderClick: ((View) -> Unit)?,
) : DelegateItem<Any, RecyclerView.ViewHolder>() {

    override fun bindItem(holder: RecyclerView.ViewHolder?, position: Int, o: Any?) {
        if (holder is HeaderViewHolder) {
            bindUser(holder)
            bindStats(holder, data.first)
            bindWalls(holder, data.second)
        }
    }

    override fun createItemViewHolder(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(group?.context)
        return HeaderViewHolder(
            inflater.inflate(R.layout.item_read_zone_header, group, false)
        ).apply {
            // The listener is attached once per inflated holder rather than on each bind, since it
            // does not depend on bound data.
            userBgView.setOnClickListener(GuardedClickListener(clickListener))
        }
    }

    override fun getItem(position: Int): Pair<ReadStat?, List<ReadWall?>?> {
        return data
    }

    override fun getCount(): Int {
        return 1
    }

    private fun bindStats(holder: HeaderViewHolder, stat: ReadStat?) {
        val accountService = TingApplication.getInstance().serviceManager.accountService
        holder.clockCountView.text = SpannableStringBuilder().run {
            val styles = arrayOf(
                StyleSpan(Typeface.BOLD),
                AbsoluteSizeSpan(DensityUtils.dp2px(26f))
            )
            // Captured before appending, so the span starts at 0 and ends at the length of the
            // number just written.
            val length = length
            append(
                if (accountService.hasLogin()) {
                    // Shows "--" when logged out or when days is null.
                    stat?.days ?: "--"
                } else {
                    "--"
                }.toString()
            )
            styles.forEach {
                // INCLUSIVE_EXCLUSIVE keeps text appended at the span end, the label below,
                // outside the bold 26dp styling, so only the number is enlarged.
                setSpan(it, length, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            append("天\n连续朗读打卡")
            // Returns an immutable copy as the text.
            SpannedString(this)
        }
        holder.worksCountView.text = SpannableStringBuilder().run {
            val styles = arrayOf(
                StyleSpan(Typeface.BOLD),
                AbsoluteSizeSpan(DensityUtils.dp2px(26f))
            )
            val length = length
            // Same pattern as the days count, applied to the number of works.
            append(
                if (accountService.hasLogin()) {
                    stat?.worksCount ?: "--"
                } else {
                    "--"
                }.toString()
            )
            styles.forEach {
                setSpan(it, length, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            append("个\n朗读作品")
            SpannedString(this)
        }
    }

    private fun bindWalls(holder: HeaderViewHolder, walls: List<ReadWall?>?) {
        // Null entries are dropped before the wall sees them; a null list is passed on as null.
        holder.readWallView.setWalls(walls?.filterNotNull())
    }

    private fun bindUser(holder: HeaderViewHolder) {
        val accountService = TingApplication.getInstance().serviceManager.accountService
        if (!accountService.hasLogin()) {
            holder.nameView.text = "点击登录"
            holder.avatarView.setImageResource(R.drawable.ic_me_default_avatar)
        } else {
            // The same picked avatar serves as both placeholder and error image while the child's
            // avatar URL loads.
            val placeHolder = AvatarPicker.pickAvatar()
            // With no selected child, both the name and the avatar URL are null.
            holder.nameView.text = accountService.selectedChild?.name
            GlideImageLoader.forView(holder.avatarView).run {
                setUrl(accountService.selectedChild?.avatar)
                placeholder(placeHolder)
                error(placeHolder)
                into(holder.avatarView)
            }
        }
    }

    private val clickListener = View.OnClickListener { dispatchClick(this@ReadHeaderAdapter, it) }

    private fun dispatchClick(target: ReadHeaderAdapter, view: View) {
        target.onHeaderClick?.invoke(view)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userBgView: View = itemView.findViewById(R.id.viewUserBg)
        val avatarView: ImageView = itemView.findViewById(R.id.ivUserAvatar)
        val nameView: TextView = itemView.findViewById(R.id.tvUserName)
        val clockCountView: TextView = itemView.findViewById(R.id.tvReadClockCount)
        val worksCountView: TextView = itemView.findViewById(R.id.tvReadWorksCount)
        val readWallView: ReadWallLayout = itemView.findViewById(R.id.readWall)
    }
}
