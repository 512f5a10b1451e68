/*
 * Reuses all of ChooseGroupAdapter's behaviour and only passes item_dd_evaluate_group. That layout
 * must contain tv_group_name because the inherited holder looks it up.
 */
package com.velvalix.frame.diandu.adapter;

import android.content.Context;

import com.velvalix.frame.diandu.R;
import com.velvalix.frame.diandu.bean.EvaluateGroup;

import java.util.List;

/**
 * 测评组列表：与 ChooseGroupAdapter 相同，条目用测评组的布局
 */
public class EvaluateGroupAdapter extends ChooseGroupAdapter {

    public interface OnItemClickListener extends ChooseGroupAdapter.OnItemClickListener {
    }

    public EvaluateGroupAdapter(List<EvaluateGroup> groups, Context context) {
        super(groups, context, R.layout.item_dd_evaluate_group);
    }
}
