/*
 * Maps broadcast actions to player commands. onReceive compares the intent action with four fixed
 * action strings and forwards toggling, forward or backward scheduling, or close handling to the
 * XPlayerHandle given at construction. Actions matching none of them are ignored.
 */
package com.ximalaya.ting.kid.xmplayeradapter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandle;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlayerControls;

public class NotifyBroadcastReceiver extends BroadcastReceiver {

    /**
     * Every action is applied to this handle, and the receiver keeps no other state.
     */
    private XPlayerHandle playerHandle;

    /**
     * The handle must be non-null, because every branch uses it without a check.
     */
    public NotifyBroadcastReceiver(XPlayerHandle playerHandle) {
        this.playerHandle = playerHandle;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.ximalaya.ting.kid.action_toggle_playing")) {
            PlayerControls.togglePlayback(playerHandle);
        } else if (action.equals("com.ximalaya.ting.kid.action_forward")) {
            playerHandle.schedule(SchedulingType.FORWARD);
        } else if (action.equals("com.ximalaya.ting.kid.action_backward")) {
            playerHandle.schedule(SchedulingType.BACKWARD);
        } else if (action.equals("com.ximalaya.ting.kid.action_close")) {
            // Close only clears the notification when the player is idle, stopped or completed. In
            // any other state it pauses, passing true, and leaves the notification to the player.
            PlayerState state = playerHandle.getPlayerState();
            if (state.isStopped() || state.isCompleted() || state.isIdle()) {
                playerHandle.clearNotification();
            } else {
                playerHandle.pause(true);
            }
        }
    }

}
