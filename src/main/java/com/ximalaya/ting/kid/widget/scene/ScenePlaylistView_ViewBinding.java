/*
 * Wires the fields and click methods that ScenePlaylistView annotates for ButterKnife to views
 * found under the source view.
 */
package com.ximalaya.ting.kid.widget.scene;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.kid.widget.DataLoadFrameLayout;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

public class ScenePlaylistView_ViewBinding implements Unbinder {
    public ScenePlaylistView_ViewBinding(final ScenePlaylistView target, View source) {
        // Each lookup throws if the id is missing or the view has another type, naming the field
        // in the message, so a layout change fails at bind time.
        target.dataLoadFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_data_load,
                "field 'dataLoadFrameLayout'", DataLoadFrameLayout.class);
        target.mTxtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'mTxtName'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view,
                "field 'mRecyclerView'", XRecyclerView.class);
        // The debouncing listener drops a click that follows another too closely, so refresh and
        // cancel do not fire twice from a double tap.
        Utils.findRequiredView(source, R.id.btn_refresh, "method 'onButtonRefreshClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonRefreshClick();
            }
        });
        Utils.findRequiredView(source, R.id.btn_cancel, "method 'onButtonCancelClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonCancelClick();
            }
        });
    }

    @Override
    public void unbind() {

    }
}
