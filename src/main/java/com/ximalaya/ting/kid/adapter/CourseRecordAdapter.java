/*
 * Lists the records of one course unit and, when the unit has a test, one practice row after them,
 * all in the item_class_unit_record layout. setCourseUnit supplies the records, test id and star
 * count. The optional progress and star maps override the record's or unit's own values when they
 * hold an entry for the row's ResId. updateSelection tracks which record is selected and refreshes
 * only the affected rows, and clicks reach onRecordClickListener as either a record click or a
 * test click. Read-only mode hides the last-played marker and shows a gap on the test row.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.channel.CourseProgressViewModel;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.course.CourseUnit;
import com.ximalaya.ting.kid.domain.model.course.CourseUnitRecord;
import com.ximalaya.ting.kid.widget.AnimationImageView;
import com.ximalaya.ting.kid.widget.StarView;
import com.miroria.pad.tingkid.R;

import java.util.HashMap;
import java.util.List;

public class CourseRecordAdapter extends RecyclerView.Adapter<CourseRecordAdapter.RecordViewHolder> {
    private List<CourseUnitRecord> records;
    private Context context;
    private CourseUnit courseUnit;

    private onRecordClickListener listener;

    /**
     * Record marked as last played when progressMap has no entry for it.
     */
    private long currentRecordId;
    /**
     * 0 means nothing is selected; see isSelected.
     */
    private long selectedRecordId;
    private long testId;
    private long unitId;
    private int stars;
    private boolean hasUnitTest;
    /**
     * Whether the selected record is playing; it sets the paused state of that row's indicator.
     */
    private boolean playing;
    private HashMap<ResId, CourseProgressViewModel.UnitProgress> progressMap;
    private HashMap<ResId, Integer> practiseStars;
    private boolean readOnly;

    private int getRecordCount() {
        return records == null ? 0 : records.size();
    }

    private int getTestCount() {
        // The test row counts only when the unit has a test. For example, 4 records plus a test
        // give 5 rows, with the test at position 4.
        return hasUnitTest ? 1 : 0;
    }

    private boolean isSelected(CourseUnitRecord record) {
        // Checked first so that no selection never matches a record whose id is 0.
        if(selectedRecordId == 0L) {
            return false;
        }

        return record.getRecordId() == selectedRecordId;
    }

    private void onTestItemClick(View view) {
        if(listener != null) {
            listener.onTestClick(courseUnit, testId);
        }
    }

    private void onRecordItemClick(CourseUnitRecord record, View v) {
        // Taps on the record that is already selected are not reported.
        if(listener != null && record.getRecordId() != selectedRecordId) {
            listener.onRecordClick(courseUnit, record);
        }
    }

    private void bindRecordItem(RecordViewHolder holder, int position) {
        final CourseUnitRecord record = records.get(position);

        // The lookup key is built from the record id, unit id, course unit id and album id.
        // setCourseUnit must have run first, since courseUnit is dereferenced here.
        final ResId resId = new ResId(100000, record.getRecordId(), unitId, courseUnit.getId(),
                record.getAlbumId());
        CourseProgressViewModel.UnitProgress progress = null;
        if (progressMap != null) {
            progress = progressMap.get(resId);
        }

        holder.titleView.setText(record.getTitle());
        if (readOnly) {
            holder.lastTrackView.setVisibility(View.GONE);
        } else {
            // Without a progress entry, the marker shows on the record whose id equals
            // currentRecordId.
            boolean breakPoint = progress == null ? currentRecordId == record.getRecordId() : progress.isBreakPoint;
            holder.lastTrackView.setVisibility(breakPoint ? View.VISIBLE : View.GONE);
        }
        holder.itemView.setOnClickListener(v -> onRecordItemClick(record, v));

        // On the selected record the icon gives way to the playing indicator, which is paused
        // unless playing is true. Other rows show a video or play icon and a hidden, paused
        // indicator.
        if(isSelected(record)) {
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.playingIndicator.setVisibility(View.VISIBLE);
            holder.playingIndicator.setPaused(!playing);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageDrawable(record.isVideo() ? ContextCompat.getDrawable(context, R.drawable.ic_video_tv) : ContextCompat.getDrawable(context, R.drawable.ic_play));

            holder.playingIndicator.setVisibility(View.GONE);
            holder.playingIndicator.setPaused(true);
        }
        // Holders are shared with the test row, so the star view and gap are hidden and the state
        // block is shown again here.
        holder.starView.setVisibility(View.GONE);
        holder.stateLayout.setVisibility(View.VISIBLE);
        holder.gapView.setVisibility(View.GONE);

        // A progress entry takes precedence over the record's own started, finished and percentage
        // values.
        boolean hasStudyHistory = progress == null ? record.hasStudyHistory() : progress.hasStart;
        boolean isFinish = progress == null ? record.isFinish() : progress.isComplete;

        // There are three states: not started, finished, or in progress with the percentage
        // formatted into R.string.percentage.
        if (!hasStudyHistory) {
            holder.stateIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_class_chapter_notstarted));
            holder.stateText.setText(context.getString(R.string.not_finish));
            holder.stateText.setTextColor(ContextCompat.getColor(context, R.color.dim_foreground_light));
        } else {
            if (isFinish) {
                holder.stateIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_class_chapter_finish));
                holder.stateText.setText(context.getString(R.string.finish));
                holder.stateText.setTextColor(ContextCompat.getColor(context, R.color.text_highlight));
            } else {
                holder.stateIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_class_chapter_ing));
                holder.stateText.setText(String.format(context.getString(R.string.percentage), progress == null ? record.getPlayPercentage() : progress.progress));
                holder.stateText.setTextColor(ContextCompat.getColor(context, R.color.dim_foreground_light));
            }
        }
    }

    public CourseRecordAdapter(Context context) {
        // Defaults to an editable list, not read-only.
        this(context, false);
    }

    public CourseRecordAdapter(Context context, boolean readOnly) {
        this.context = context;
        this.readOnly = readOnly;
    }

    /**
     * Scans the records by id and returns null when records are unset or no record matches.
     */
    public CourseUnitRecord findRecord(long recordId) {
        if (records == null) {
            return null;
        }
        for (int i = 0; i < records.size(); i++) {
            CourseUnitRecord unitRecord = records.get(i);
            if (unitRecord.getRecordId() == recordId) {
                return unitRecord;
            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return getRecordCount() + getTestCount();
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        // Positions past the records belong to the single test row.
        if(position < getRecordCount()) {
            bindRecordItem(holder, position);
        } else {
            final ResId resId = new ResId(3, testId, unitId, courseUnit.getId(), courseUnit.getAlbumId());
            // A practiseStars entry for this test's ResId overrides the unit's star count, even
            // when the entry is 0.
            int starCount = practiseStars != null && practiseStars.get(resId) != null ? practiseStars.get(resId) : stars;
            holder.iconView.setVisibility(View.VISIBLE);
            holder.titleView.setText(R.string.class_practise);
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_class_chapter_practise));

            holder.lastTrackView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> onTestItemClick(v));
            holder.gapView.setVisibility(readOnly ? View.VISIBLE : View.GONE);
            holder.starView.setStartCount(starCount);
            holder.starView.setVisibility(View.VISIBLE);
            holder.stateLayout.setVisibility(View.GONE);
            holder.playingIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_class_unit_record, parent, false);
        RecordViewHolder holder = new RecordViewHolder(view);

        return holder;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    /**
     * Must run before any binding. It does not set unitId, which comes only from setUnitId, and it
     * does not notify the adapter.
     */
    public void setCourseUnit(CourseUnit unit) {
        this.courseUnit = unit;
        this.records = unit.getRecordList();
        this.testId = unit.getTestId();
        this.stars = unit.getStars();
        this.hasUnitTest = unit.hasUnitTest();
    }

    public void setCurrentRecordId(long recordId) {
        this.currentRecordId = recordId;
    }

    public void setOnRecordClickListener(onRecordClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until records are set. The playing flag updates even when the selected id stays
     * the same, and in that case the row is still refreshed so its indicator changes.
     */
    public void updateSelection(long selectedRecordId, boolean playing) {
        if(records == null) {
            return;
        }

        this.playing = playing;

        long previousRecordId = this.selectedRecordId;
        this.selectedRecordId = selectedRecordId;

        // Locate the rows of the previously and the newly selected record so only they are refreshed
        int position = -1, previousPosition = -1;
        for(int i = 0; i < records.size(); i++) {
            CourseUnitRecord record = records.get(i);

            // When the id is unchanged, only one row needs refreshing, so the search stops here.
            if(record.getRecordId() == previousRecordId && record.getRecordId() == selectedRecordId) {
                position = previousPosition = i;
                break;
            }

            if(record.getRecordId() == previousRecordId) {
                previousPosition = i;
            } else if(record.getRecordId() == selectedRecordId) {
                position = i;
            }

            // Stops once both rows have been found.
            if(position != -1 && previousPosition != -1) {
                break;
            }
        }

        // Neither id is in the list, so no row needs redrawing.
        if(position == -1 && previousPosition == -1) {
            return;
        }

        if(previousPosition == position) {
            notifyItemChanged(position);
            return;
        }

        // Example: with the old id at index 1 and the new id at index 3, rows 1 and 3 are
        // refreshed. If the new id is not found, only row 1 is refreshed.
        if(previousPosition != -1) {
            notifyItemChanged(previousPosition);
        }

        if(position != -1) {
            notifyItemChanged(position);
        }
    }

    /**
     * Takes effect on the next bind; this call triggers no refresh, and neither does
     * setPractiseStars.
     */
    public void setProgressMap(HashMap<ResId, CourseProgressViewModel.UnitProgress> progressMap) {
        this.progressMap = progressMap;
    }

    public void setPractiseStars(HashMap<ResId, Integer> practiseStars) {
        this.practiseStars = practiseStars;
    }

    public interface onRecordClickListener {
        void onRecordClick(CourseUnit unit, CourseUnitRecord record);
        void onTestClick(CourseUnit unit, long testId);
    }

    public static class RecordViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView, stateIcon;
        TextView titleView, stateText, lastTrackView;
        StarView starView;
        LinearLayout stateLayout;
        AnimationImageView playingIndicator;
        View gapView;

        public RecordViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.img_teacher_bg);
            titleView = itemView.findViewById(R.id.tv_track_name);
            lastTrackView = itemView.findViewById(R.id.tv_last_track);
            stateIcon = itemView.findViewById(R.id.img_listen_state);
            playingIndicator = itemView.findViewById(R.id.img_playing_indicator);
            stateText = itemView.findViewById(R.id.tv_listen_state);
            starView = itemView.findViewById(R.id.ll_star);
            stateLayout = itemView.findViewById(R.id.ll_listen_state);
            gapView = itemView.findViewById(R.id.view_gap);
        }
    }

}
