/*
 * Popup listing timer options in a RecyclerView backed by TimerAdapter, with a cancel button that
 * just dismisses. The adapter is created in initContentView, so selectTimer,
 * setOnItemClickListener and setSelectionEnabled rely on the base class having built the content
 * view first. A tapped item reaches the internal listener, which forwards the Timer to the
 * caller's listener, calls clearCloseRequest and dismisses.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.kid.adapter.TimerAdapter;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.playerservice.model.Timer;
import com.ximalaya.ting.kid.widget.ListDivider;
import com.miroria.pad.tingkid.R;

public class TimerPopupWindow extends BasePopupWindow {

    private TimerAdapter.OnItemClickListener clickListener;
    /**
     * Registered with the adapter instead of the caller's listener, so a pick closes the popup
     * even when null was passed as the caller's listener.
     */
    private TimerAdapter.OnItemClickListener internalClickListener = new TimerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Timer timer) {
            if (clickListener != null) {
                clickListener.onItemClick(timer);
            }
            clearCloseRequest();
            dismiss();
        }
    };
    private TimerAdapter timerAdapter;
    private RecyclerView recyclerView;

    public TimerPopupWindow(@NonNull BaseActivity hostActivity) {
        super(hostActivity);
    }

    public void selectTimer(Timer timer) {
        timerAdapter.setSelectedTimer(timer);
    }

    public void setOnItemClickListener(TimerAdapter.OnItemClickListener listener) {
        this.clickListener = listener;
        // The internal listener reads clickListener at click time, so a later call here replaces
        // the callback without re-registering anything new.
        timerAdapter.setOnItemClickListener(internalClickListener);
    }

    public void setSelectionEnabled(boolean enabled) {
        timerAdapter.setTimerOptions(enabled);
    }

    @Override
    protected void initContentView(@NonNull View contentView) {
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new ListDivider(hostActivity));
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        timerAdapter = new TimerAdapter(hostActivity);
        recyclerView.setAdapter(timerAdapter);
    }

    public String getTimerText(Timer timer) {
        // Reads the RecyclerView's context, so this too needs initContentView to have run.
        return TimerAdapter.describeTimer(recyclerView.getContext(), timer);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_timer;
    }
}
