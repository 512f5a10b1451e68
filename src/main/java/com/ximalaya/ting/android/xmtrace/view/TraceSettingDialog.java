/*
 * Shows a full-screen debug dialog that reads and changes TraceManager settings. Two checkboxes
 * toggle logging and data collection, three radio buttons pick the trace environment, and two text
 * buttons clear the cache or close. initViews, run from onViewCreated, sets each control from
 * TraceManager's current state before attaching its listener, so the initial checks write nothing
 * back. Each later change goes straight to TraceManager with the dialog's context. onCreateDialog
 * supplies an untitled dialog and onActivityCreated stretches its window to the screen.
 */
package com.ximalaya.ting.android.xmtrace.view;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ximalaya.ting.android.xmtrace.R;
import com.ximalaya.ting.android.xmtrace.TraceManager;

public class TraceSettingDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Each findViewById result is used without a null check, so every id here must exist in the
     * inflated layout.
     */
    private void initViews(View rootView) {
        // 打点日志开关
        CheckBox tracerDebugSwitch = (CheckBox) rootView.findViewById(R.id.trace_switch_ksh_trace_debug);
        boolean isLogOpen = TraceManager.getInstance().isLogOpen();
        // Checked before the listener is set, so this initial state is not written back.
        tracerDebugSwitch.setChecked(isLogOpen);
        tracerDebugSwitch.setOnCheckedChangeListener(new TraceDebugSwitchListener(this));

        // 打点数据开关
        CheckBox traceDataDebugSwitch = (CheckBox) rootView.findViewById(R.id.trace_switch_ksh_trace_data_debug);
        boolean isColletingData = TraceManager.getInstance().isCollectingData();
        traceDataDebugSwitch.setChecked(isColletingData);
        traceDataDebugSwitch.setOnCheckedChangeListener(new TraceDataSwitchListener(this));

        // 设置环境
        RadioGroup traceEnvironControlGroup = (RadioGroup) rootView.findViewById(R.id.trace_choose_trace_environment);
        RadioButton traceReleaseBt = (RadioButton) rootView.findViewById(R.id.trace_trace_release);
        RadioButton traceDebugBt = (RadioButton) rootView.findViewById(R.id.trace_trace_debug);
        RadioButton traceUatBt = (RadioButton) rootView.findViewById(R.id.trace_trace_uat);
        int traceEnvironment = TraceManager.getInstance().getTraceEnvironment();
        // Values 2, 1 and 3 select the release, UAT and debug buttons; any other value leaves
        // every button unchecked.
        if (traceEnvironment == 2) traceReleaseBt.setChecked(true);
        else if (traceEnvironment == 1) traceUatBt.setChecked(true);
        else if (traceEnvironment == 3) traceDebugBt.setChecked(true);
        // Attached only after the initial check above; a button that later becomes checked calls
        // setTraceEnvironment with its own constant.
        traceReleaseBt.setOnCheckedChangeListener(new ReleaseEnvListener(this));
        traceUatBt.setOnCheckedChangeListener(new UatEnvListener(this));
        traceDebugBt.setOnCheckedChangeListener(new DebugEnvListener(this));

        rootView.findViewById(R.id.trace_tv_trace_clear_cache).setOnClickListener(this);
        rootView.findViewById(R.id.trace_tv_close_dialog).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Zeroing the decor view padding and setting both window sizes to MATCH_PARENT makes the
        // layout cover the whole screen rather than a centred box.
        Dialog dialog = getDialog();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // 去除内边距
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height= WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing the cache also closes the dialog; dismissAllowingStateLoss lets both buttons
        // dismiss even after the activity has saved its state.
        if (v.getId() == R.id.trace_tv_trace_clear_cache) {
            TraceManager.getInstance().clearCache(getActivity());
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.trace_tv_close_dialog) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.trace_dialog_style);
        // The no-title feature is requested here, before the fragment gives the dialog its content
        // view, as Window requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent so no container layout params apply; onActivityCreated's
        // window sizing decides the size.
        return inflater.inflate(R.layout.trace_debug_menu_dialog, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * 打点日志开关
     */
    private static class TraceDebugSwitchListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Held only to read the dialog's context when the box changes, which turns trace logging
         * on or off.
         */
        private final TraceSettingDialog dialog;

        TraceDebugSwitchListener(TraceSettingDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TraceManager.getInstance().setLogOpen(dialog.getContext(), isChecked);
        }
    }

    /**
     * 打点数据开关
     */
    private static class TraceDataSwitchListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Same pattern as above, for the data collection switch.
         */
        private final TraceSettingDialog dialog;

        TraceDataSwitchListener(TraceSettingDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TraceManager.getInstance().setCollectingData(dialog.getContext(), isChecked);
        }
    }

    /**
     * Selects its environment when its button becomes checked; unchecking does nothing, as the
     * newly checked button sets its own.
     */
    private static class EnvListener implements CompoundButton.OnCheckedChangeListener {
        private final TraceSettingDialog dialog;
        /**
         * TraceManager environment constant that this button selects.
         */
        private final int environment;

        EnvListener(TraceSettingDialog dialog, int environment) {
            this.dialog = dialog;
            this.environment = environment;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                TraceManager.getInstance().setTraceEnvironment(dialog.getContext(), environment);
            }
        }
    }

    /**
     * Each subclass binds one environment constant, so the three buttons share EnvListener's
     * check-only behaviour.
     */
    private static class ReleaseEnvListener extends EnvListener {
        ReleaseEnvListener(TraceSettingDialog dialog) {
            super(dialog, TraceManager.ENV_RELEASE);
        }
    }

    private static class UatEnvListener extends EnvListener {
        UatEnvListener(TraceSettingDialog dialog) {
            super(dialog, TraceManager.ENV_UAT);
        }
    }

    private static class DebugEnvListener extends EnvListener {
        DebugEnvListener(TraceSettingDialog dialog) {
            super(dialog, TraceManager.ENV_DEBUG);
        }
    }
}
