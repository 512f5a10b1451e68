/*
 * Decorates a RecyclerView of tracks backed by a TracksAdapter with section headers, a thin
 * divider under each row and extra bottom space after the last item. Once configure enables it,
 * getItemOffsets reserves headerHeight above each row that starts a section, meaning the first
 * track or any track whose isSample differs from the one before it. onDraw then paints the sample
 * title or the configured title into that gap. Each row's Track is read from its view tag, so rows
 * without a Track tag never get a header. While disabled, only the dividers and the bottom space
 * remain.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.adapter.TracksAdapter;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.miroria.pad.tingkid.R;

/**
 * 分割显示试听课程列表和正式课程列表
 */

public class TracksSectionDivider extends RecyclerView.ItemDecoration {

    private Drawable dividerDrawable;
    private int dividerHeight;
    private int dividerInset;


    private int headerHeight;
    private Paint textPaint;
    private float textHeight;
    private float textBaseline;
    private int headerPadding;
    private String sectionTitle;
    private String sampleSectionTitle;
    private int textStartPadding;

    private boolean enabled = false;

    private int floatingBarHeight;

    public TracksSectionDivider(Context context) {
        textStartPadding = context.getResources().getDimensionPixelSize(R.dimen.edge_gap_h);
        headerPadding = DensityUtil.dpToPx(context, 16);

        dividerDrawable = new ColorDrawable(context.getResources().getColor(R.color.divider_default));
        dividerHeight = DensityUtil.dpToPx(context, 1);
        dividerInset = context.getResources().getDimensionPixelOffset(R.dimen.edge_gap_h);

        textPaint = new Paint();
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_medium));
        textPaint.setColor(context.getResources().getColor(R.color.dim_foreground_light));
        textPaint.setAntiAlias(true);

        sampleSectionTitle = context.getString(R.string.lbl_tryout_tracks);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textHeight = fontMetrics.descent - fontMetrics.ascent;
        headerHeight = headerPadding + (int) Math.ceil(textHeight);
        // Centres the text's top-to-bottom box in the header and shifts it down by half the
        // padding. For example, with padding 16, font top -20, bottom 5 and descent minus ascent
        // 22, headerHeight is 38 and the baseline falls 34.5 px below the header's top.
        textBaseline = (headerHeight - fontMetrics.top - fontMetrics.bottom + headerPadding) / 2;

        // Bottom offset that getItemOffsets gives to the last adapter item.
        floatingBarHeight = context.getResources().getDimensionPixelOffset(R.dimen.floating_bar_height);
    }

    /**
     * Returns the track one slot before position, so passing the current track's index yields its
     * predecessor; the adapter must be a TracksAdapter or the cast fails.
     */
    private Track getTrackAt(int position, RecyclerView parent) {
        TracksAdapter adapter = (TracksAdapter) parent.getAdapter();
        return adapter.getTrack(position - 1);
    }

    private boolean isSectionStart(View view, RecyclerView parent) {
        if (!enabled) {
            return false;
        }
        Object tag = view.getTag();
        if (tag == null) {
            return false;
        }
        if (!(tag instanceof Track)) {
            return false;
        }
        TracksAdapter adapter = (TracksAdapter) parent.getAdapter();
        Track track = (Track) tag;
        int i = adapter.indexOfTrack(track);
        if (i == -1) {
            return false;
        }
        // The first track always opens a section, so the predecessor lookup below is only reached
        // for index 1 and above.
        if (i == 0) {
            return true;
        }
        Track t = getTrackAt(i, parent);
        if (t == null) {
            return false;
        }
        // A header appears wherever the sample flag flips; for example, sample, sample, regular
        // gives headers at index 0 and index 2.
        return track.isSample != t.isSample;
    }

    /**
     * Returns this for chaining; disabling leaves the previous sectionTitle in place.
     */
    public TracksSectionDivider configure(boolean enabled, String sectionTitle) {
        this.enabled = enabled;
        if (!enabled) {
            return this;
        }
        this.sectionTitle = sectionTitle;
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The header gap goes on top and the floating-bar gap on the bottom of the same rect, so
        // one row can get both.
        outRect.set(
                0,
                isSectionStart(view, parent) ? headerHeight : 0,
                0,
                parent.getChildAdapterPosition(view) == state.getItemCount() - 1 ? floatingBarHeight : 0
        );
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = dividerInset;
        int right = parent.getWidth() - dividerInset;
        int childCount = parent.getChildCount();
        int count = parent.getAdapter().getItemCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            if (parent.getChildAdapterPosition(child) == count + 1) {
                continue;
            }

            // The divider is painted over the child's own last dividerHeight pixels, because
            // getItemOffsets reserves no space for it.
            int top = child.getBottom() - dividerHeight;
            int bottom = child.getBottom();

            dividerDrawable.setBounds(
                    left,
                    top,
                    right,
                    bottom
            );

            dividerDrawable.draw(c);

            // 绘制分隔栏
            if (isSectionStart(child, parent)) {
                // Text goes into the headerHeight gap that getItemOffsets reserved above the
                // child, starting at the horizontal edge gap; sample tracks use the tryout label.
                c.drawText(((Track) child.getTag()).isSample ? sampleSectionTitle : sectionTitle,
                        textStartPadding,
                        child.getTop() - headerHeight + textBaseline,
                        textPaint);
            }
        }

    }
}
