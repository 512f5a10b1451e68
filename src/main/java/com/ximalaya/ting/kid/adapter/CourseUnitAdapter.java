/*
 * Supplies the course-unit rows of a delegate-based list: each row shows the unit number, title
 * and a lock or learned marker, and status-1 units also get an expandable nested list of records
 * backed by a CourseRecordAdapter. Which rows are open is kept by unit id in expandedUnitIds.
 * bindItem restores that state on every bind, toggleExpand changes it, and selectDefaultUnit seeds
 * it once units are present. Callers hand in the units, selection state, progress and star maps,
 * and listeners first; each bind of a status-1 row passes them on to that row's nested adapter.
 */
package com.ximalaya.ting.kid.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.adapter.delegate.DelegateItem;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.course.CourseUnit;
import com.ximalaya.ting.kid.channel.CourseProgressViewModel;
import com.ximalaya.ting.kid.widget.ExpandableLayout;
import com.ximalaya.ting.kid.widget.ListDivider;
import com.miroria.pad.tingkid.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class CourseUnitAdapter extends DelegateItem<CourseUnit, CourseUnitAdapter.UnitViewHolder> {

    private Context context;
    private List<CourseUnit> units;
    private OnUnitClickListener unitClickListener;
    private CourseRecordAdapter.onRecordClickListener recordClickListener;
    /**
     * Handed by reference, together with resCountMap, to every nested record adapter each time a
     * status-1 row is bound.
     */
    private HashMap<ResId, CourseProgressViewModel.UnitProgress> resProgressMap;
    private HashMap<ResId, Integer> resCountMap;
    /**
     * Becomes true once selectDefaultUnit has matched defaultUnitId to a unit; after that, that
     * method no longer touches expandedUnitIds.
     */
    private boolean defaultApplied;
    /**
     * Filled together with the next two fields by setSelectionState. lastRecordId and
     * lastUpdateTime are forwarded to the record adapters, and defaultUnitId is read by
     * selectDefaultUnit.
     */
    private long lastRecordId;
    private long defaultUnitId;
    private long lastUpdateTime;
    /**
     * Formats the update time of status-2 rows as month and day in the default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
    /**
     * Ids of units whose rows are open. Keying by id rather than by position lets the state follow
     * the unit when holders are recycled.
     */
    private HashSet<Long> expandedUnitIds;

    public CourseUnitAdapter(Context context) {
        this.context = context;
        defaultApplied = false;
        expandedUnitIds = new HashSet<>();
    }

    @Override
    public int getCount() {
        return units == null ? 0 : units.size();
    }

    /**
     * Opens the default unit and returns its index, or -1. For example, with unit ids [7, 9, 12]
     * and defaultUnitId 9, unit 9 is opened, 1 is returned and defaultApplied is set, so later
     * calls return -1 and leave the set alone. With defaultUnitId 0 the first unit is opened and
     * -1 is returned. With no match, every row is left closed. A null or empty list changes
     * nothing.
     */
    public int selectDefaultUnit() {
        if (units != null && units.size() != 0
                && !defaultApplied) {
            expandedUnitIds.clear();
            if (defaultUnitId == 0) {
                CourseUnit defaultUnit = units.get(0);
                expandedUnitIds.add(defaultUnit.getId());
                return -1;
            }
            for (int i = 0; i < units.size(); i++) {
                CourseUnit unit = units.get(i);
                if (unit.getId() == defaultUnitId) {
                    expandedUnitIds.add(unit.getId());
                    defaultApplied = true;
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public UnitViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new UnitViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_class_unit, parent, false)
        );
    }

    /**
     * Returns null past the end of the list or when no units have been set.
     */
    @Override
    public CourseUnit getItem(int position) {
        return units != null && position < units.size() ? units.get(position) : null;
    }

    public List<CourseUnit> getUnits() {
        return units;
    }

    @Override
    protected void bindItem(UnitViewHolder holder, int position, CourseUnit item) {

        // The open state is restored before the arrow icon is chosen below, because that choice
        // reads isExpanded().
        if (expandedUnitIds.contains(item.getId())) {
            holder.expandLayout.expand(false);
        } else {
            holder.expandLayout.collapse(false);
        }

        // Units that are neither authorized nor try-out show the lock. The learned label appears
        // only for finished accessible units, and INVISIBLE rather than GONE keeps the label's
        // space in the layout.
        if (item.isAuthorized() || item.isTryOut()) {
            if (item.isFinish()) {
                holder.lockImage.setVisibility(View.GONE);
                holder.learnedText.setVisibility(View.VISIBLE);
            } else {
                holder.lockImage.setVisibility(View.GONE);
                holder.learnedText.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.lockImage.setVisibility(View.VISIBLE);
            holder.learnedText.setVisibility(View.INVISIBLE);
        }

        // Zero-padded to two digits: index 3 shows "03" and index 12 shows "12".
        holder.unitNoText.setText(String.format(Locale.getDefault(), "%02d", item.getUnitIndex()));

        holder.nameText.setText(item.getTitle());

        boolean expanded = holder.expandLayout.isExpanded();

        holder.arrowImage.setImageDrawable(
                expanded
                        ? ContextCompat.getDrawable(context, R.drawable.ic_arrow_up)
                        : ContextCompat.getDrawable(context, R.drawable.ic_arrow_down)
        );

        // Status 2 shows the update date and disables the row. Status 1 builds the record list and
        // makes the row toggle. Any other status leaves the arrow, date and click listener as the
        // holder last had them.
        switch (item.getStatus()) {
            case 2:
                showUpdateTime(holder, item);
                break;
            case 1:
                expandUnit(holder, item);
                break;
        }
    }

    /**
     * The listener is cleared because a recycled holder may still carry the toggle listener from a
     * status-1 unit.
     */
    private void showUpdateTime(UnitViewHolder holder, CourseUnit item) {
        holder.itemContainer.setOnClickListener(null);
        holder.updateTimeText.setVisibility(View.VISIBLE);
        holder.updateTimeText.setText(dateFormat.format(new Date(item.getUpdateTime())));
        holder.lineContainer.setBackground(
                ContextCompat.getDrawable(
                        context,
                        R.drawable.bg_class_unit_white
                )
        );
        holder.arrowImage.setVisibility(View.INVISIBLE);
    }

    /**
     * The nested RecyclerView is set up only the first time a holder shows a status-1 unit. Later
     * binds reuse its adapter and only refresh the data, so the divider decoration is added once
     * instead of piling up on every bind.
     */
    private void expandUnit(UnitViewHolder holder, CourseUnit item) {
        holder.arrowImage.setVisibility(View.VISIBLE);
        if (holder.recordList.getAdapter() == null) {
            holder.recordList.setLayoutManager(new LinearLayoutManager(context));
            holder.recordList.addItemDecoration(
                    new ListDivider(
                            context,
                            0
                    )
            );
            CourseRecordAdapter adapter = new CourseRecordAdapter(context);
            bindRecordAdapter(item, adapter);
            adapter.setOnRecordClickListener(recordClickListener);
            holder.recordList.setAdapter(adapter);
        } else {
            CourseRecordAdapter adapter = (CourseRecordAdapter) holder.recordList.getAdapter();
            bindRecordAdapter(item, adapter);
            adapter.notifyDataSetChanged();
        }

        holder.recordList.setNestedScrollingEnabled(false);

        holder.updateTimeText.setVisibility(View.GONE);

        holder.lineContainer.setBackground(
                ContextCompat.getDrawable(
                        context,
                        R.drawable.bg_class_unit
                )
        );

        long unitId = item.getId();

        // The click goes through toggleExpand, which updates expandedUnitIds by this unit's id and
        // reports this unit to the listener.
        holder.itemContainer.setOnClickListener(v -> toggleExpand(holder, unitId, item, v));

    }

    /**
     * Copies the adapter's current shared state into the nested adapter. Because it runs on every
     * bind, a refreshed map or selection also reaches rows that were already created.
     */
    private void bindRecordAdapter(CourseUnit item, CourseRecordAdapter adapter) {
        adapter.setCourseUnit(item);
        adapter.setProgressMap(resProgressMap);
        adapter.setPractiseStars(resCountMap);
        adapter.setCurrentRecordId(lastRecordId);
        adapter.setUnitId(lastUpdateTime);
    }

    /**
     * The open state is read before it changes, so expand holds the old state. An open row is
     * removed from expandedUnitIds and collapsed; a closed one is added and expanded. The listener
     * then gets the new state, and the arrow is animated towards it.
     */
    private void toggleExpand(UnitViewHolder holder, long unitId, CourseUnit unit, View view) {
        boolean expand = holder.expandLayout.isExpanded();
        if (expand) {
            expandedUnitIds.remove(unitId);
            holder.expandLayout.collapse();
        } else {
            expandedUnitIds.add(unitId);
            holder.expandLayout.expand();
        }
        if (unitClickListener != null) {

            unitClickListener.onUnitClick(
                    unit,
                    holder.expandLayout.isExpanded()
            );
        }
        animateArrow(holder.arrowImage, !expand);
    }

    /**
     * Turns the arrow from 0 to 180 degrees over 150 ms. When the animation ends, rotation is
     * reset to 0 and the up or down icon is swapped in, so the final look comes from the drawable,
     * not from a rotated view.
     */
    private void animateArrow(ImageView arrowImage, boolean expanded) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrowImage, "rotation", 0f, 180f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                arrowImage.setRotation(0);
                arrowImage.setImageDrawable(
                        expanded
                                ? ContextCompat.getDrawable(context, R.drawable.ic_arrow_up)
                                : ContextCompat.getDrawable(context, R.drawable.ic_arrow_down)
                );
            }
        });
        animator.setDuration(150);
        animator.start();
    }

    /**
     * Only stores the list and does not notify, so the caller refreshes the list itself and can
     * call selectDefaultUnit afterwards.
     */
    public void setUnits(List<CourseUnit> units) {
        this.units = units;
    }

    /**
     * The values take effect on the next selectDefaultUnit call and on the next bind of each
     * status-1 row.
     */
    public void setSelectionState(long lastRecordId, long defaultUnitId, long lastUpdateTime) {
        this.lastRecordId = lastRecordId;
        this.defaultUnitId = defaultUnitId;
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setRecordClickListener(CourseRecordAdapter.onRecordClickListener recordClickListener) {
        this.recordClickListener = recordClickListener;
    }

    public void setUnitClickListener(OnUnitClickListener unitClickListener) {
        this.unitClickListener = unitClickListener;
    }

    public void setResProgressMap(HashMap<ResId, CourseProgressViewModel.UnitProgress> resProgressMap) {
        this.resProgressMap = resProgressMap;
    }

    public void setResCountMap(HashMap<ResId, Integer> resCountMap) {
        this.resCountMap = resCountMap;
    }

    /**
     * expanded is the row's state after the click has toggled it.
     */
    public interface OnUnitClickListener {
        void onUnitClick(CourseUnit unit, boolean expanded);
    }

    public static class UnitViewHolder extends RecyclerView.ViewHolder {

        TextView updateTimeText;
        TextView unitNoText;
        TextView nameText;
        ExpandableLayout expandLayout;
        RecyclerView recordList;
        ImageView arrowImage;
        ViewGroup itemContainer;
        LinearLayout lineContainer;
        TextView learnedText;
        ImageView lockImage;

        public UnitViewHolder(View itemView) {
            super(itemView);
            updateTimeText = itemView.findViewById(R.id.tv_class_update_time);
            unitNoText = itemView.findViewById(R.id.tv_class_no);
            nameText = itemView.findViewById(R.id.tv_class_name);
            expandLayout = itemView.findViewById(R.id.expand_layout);
            recordList = itemView.findViewById(R.id.recycler_view);
            arrowImage = itemView.findViewById(R.id.img_arrow);
            itemContainer = itemView.findViewById(R.id.viewgroup_item);
            lineContainer = itemView.findViewById(R.id.ll_container);
            learnedText = itemView.findViewById(R.id.tv_has_learn);
            lockImage = itemView.findViewById(R.id.img_lock);
        }
    }
}
