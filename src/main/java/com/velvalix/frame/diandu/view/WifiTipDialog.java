/*
 * Non-cancelable dialog fragment whose two buttons only post a WifiStateChangeEvent on the default
 * EventBus. Whatever subscribes to that event decides what continuing or exiting means. The dialog
 * keeps no state and hands no result back to the code that showed it.
 */
package com.velvalix.frame.diandu.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velvalix.frame.diandu.event.WifiStateChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks whether to keep playing without wifi. The answer is posted as a WifiStateChangeEvent:
 * continue (1) or exit (2).
 */
public class WifiTipDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancel turned off, back presses and outside touches cannot close the dialog, so it
        // cannot go away by that route without posting an event.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("当前为非WiFi网络，继续播放将使用移动数据流量")
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes itself after a button click, so posting the event is
                        // all this handler has to do.
                        EventBus.getDefault().post(new WifiStateChangeEvent(WifiStateChangeEvent.STATE_CONTINUE));
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new WifiStateChangeEvent(WifiStateChangeEvent.STATE_EXIT));
                    }
                })
                .create();
    }
}
