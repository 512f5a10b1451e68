/*
 * Renders an album cover with optional overlays: a level icon, a label icon, a limit title, a play
 * count and a gold border. The constructor inflates the layout, hides every overlay and rounds the
 * cover, so a new view shows only the cover until setAlbumInfo is called. setAlbumInfo loads the
 * cover image, then passes each field of AlbumTagInfo to a private setter that decides whether its
 * overlay is shown. Nullable numbers fall back to 0. setRadius only changes the card's corner
 * radius.
 */
package com.ximalaya.ting.kid.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams

import com.bumptech.glide.load.DecodeFormat
import com.talreto.common.android.lib.util.LogUtil
import com.talreto.common.android.lib.util.ResourceHelper
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory
import com.ximalaya.ting.kid.util.LevelResources
import com.ximalaya.ting.kid.util.NumberUtils
import com.ximalaya.ting.kid.util.roundCorners
import com.miroria.pad.tingkid.R

class AlbumTagImageLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.app_common_album_tag_image_layout, this)
        findViewById<TextView>(R.id.limitTv).visibility = View.GONE
        findViewById<ImageView>(R.id.topLeftIv).visibility = View.GONE
        findViewById<ImageView>(R.id.topRightIv).visibility = View.GONE
        findViewById<ImageView>(R.id.bottomLeftIv).visibility = View.GONE
        findViewById<ImageView>(R.id.bottomRightIv).visibility = View.GONE
        findViewById<TextView>(R.id.tvPlayCount).visibility = View.GONE
        // The cover's corner rounding is fixed here at size_10. setRadius changes the card's
        // radius separately and does not touch this value.
        findViewById<ImageView>(R.id.coverIv).roundCorners(ResourceHelper.getDimensionPixelSize(R.dimen.size_10).toFloat())
    }

    private fun applyGoldBorder(labelType: Int, showGoldBorder: Boolean) {
        // A label type of 0, which setAlbumInfo also passes for a null label, never gets a border,
        // even when showGoldBorder is true. INVISIBLE keeps the border view laid out, and zero
        // margins let the cover fill the space.
        if (labelType == 0 || !showGoldBorder) {
            findViewById<View>(R.id.goldBorderVm).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.coverIv).updateLayoutParams<ViewGroup.MarginLayoutParams> {
                setMargins(0, 0, 0, 0)
            }
        } else {
            findViewById<View>(R.id.goldBorderVm).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.coverIv).updateLayoutParams<ViewGroup.MarginLayoutParams> {
                // Insets the cover by size_2 on every side, so that much of the border view around
                // the cover is left uncovered.
                ResourceHelper.getDimensionPixelSize(R.dimen.size_2).let { setMargins(it, it, it, it) }
            }
        }
    }

    private fun setLevelInfo(level: Int) {
        if (level <= 0) {
            findViewById<ImageView>(R.id.topLeftIv).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.topLeftIv).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.topLeftIv).setImageResource(LevelResources.getAlbumLevelIcon(level))
        }
    }

    private fun setLimit(albumTagInfo: AlbumTagInfo) {
        if (albumTagInfo.limitTitle.isNullOrBlank()) {
            findViewById<TextView>(R.id.limitTv).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.limitTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.limitTv).text = albumTagInfo.limitTitle
        }
    }

    private fun setPlayCount(playTimes: Long) {
        // Zero counts as a real value, so a null playTimes, which setAlbumInfo turns into 0, still
        // shows the count. Only a negative number hides it.
        if (playTimes >= 0) {
            findViewById<TextView>(R.id.tvPlayCount).text = NumberUtils.formatCountCn(playTimes)
            findViewById<TextView>(R.id.tvPlayCount).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvPlayCount).visibility = View.GONE
        }
    }

    private fun setRightImageByLabelType(labelType: Int) {
        // Only label types 1 to 4 have an icon. Any other value maps to 0 and hides the top-right
        // image.
        val iconRes = when (labelType) {
            1 -> R.drawable.lbl_vip
            2 -> R.drawable.lbl_boutique
            3 -> R.drawable.lbl_free_study
            4 -> R.drawable.lbl_limit_free
            else -> 0
        }
        if (iconRes > 0) {
            findViewById<ImageView>(R.id.topRightIv).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.topRightIv).setImageResource(iconRes)
        } else {
            findViewById<ImageView>(R.id.topRightIv).visibility = View.GONE
        }
    }

    fun setAlbumInfo(albumTagInfo: AlbumTagInfo) {
        LogUtil.debug("----AlbumTagImageLayout info $albumTagInfo")
        // The same placeholder is used while loading and on error. The request prefers RGB_565
        // decoding, which uses two bytes per pixel and has no alpha.
        val request = GlideRequestFactory.withContext(context).load(albumTagInfo.cover)
        request.placeholderResId(R.drawable.bg_album_placeholder)
        request.errorResId(R.drawable.bg_album_placeholder)
        request.decodeFormat(DecodeFormat.PREFER_RGB_565)
        request.into(findViewById<ImageView>(R.id.coverIv))
        // Only an explicit true for isPicture selects app_home_hui_ben. Both false and null select
        // app_home_play_count.
        findViewById<TextView>(R.id.tvPlayCount).setCompoundDrawablesWithIntrinsicBounds(
                if (albumTagInfo.isPicture == true) R.drawable.app_home_hui_ben else R.drawable.app_home_play_count, 0, 0, 0
        )
        setPlayCount(albumTagInfo.playTimes?:0)
        setRightImageByLabelType(albumTagInfo.labelType?:0)
        setLevelInfo(albumTagInfo.level?:0)
        setLimit(albumTagInfo)
        // The border reads the same label type as the top-right icon, with null also turned into
        // 0.
        applyGoldBorder(albumTagInfo.labelType?:0, albumTagInfo.showGoldBorder)
    }

    fun setRadius(radius: Float) {
        findViewById<CardView>(R.id.cardView).radius = radius
    }
}
