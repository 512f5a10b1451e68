/*
 * Creates and drives the remote-control components for one PlayerManager, and all of them share a
 * single DirectProxy that wraps it. The constructor decides which optional parts exist. A
 * notification controller is made only when notification is true, and audio focus and phone call
 * handling are made only when audioFocus is true. The media session and noisy-headset controllers
 * always exist. start builds the player handle and starts each component that exists, and stop
 * reverses this, so stop depends on a prior start.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.ximalaya.ting.kid.playerservice.context.RemoteControllerAdapter;
import com.ximalaya.ting.kid.playerservice.internal.ExtendedRemotePlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.PlayerGlobals;
import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.player.PlayerManager;
import com.ximalaya.ting.kid.playerservice.internal.proxy.impl.DirectProxy;

public class RemoteControlHub {

    private Context context;
    private RemoteControllerAdapter controllerAdapter;
    private DirectProxy playerProxy;

    /**
     * This handle is created anew in start and released in stop. registerActionReceiver hands it
     * to the adapter's receiver, so it must be set before that call.
     */
    private XPlayerHandle playerHandle;

    private MediaSessionController sessionRemote;
    private NotificationController headsetRemote;
    // 系统-音频焦点控制
    private AudioFocusController audioFocus;
    // 系统-电话打断监听
    private PhoneCallRemote phoneCallRemote;
    private NoisyHeadsetController statusRemote;

    /**
     * The receiver is registered only when the notification controller exists, and stop
     * unregisters it under the same condition.
     */
    private BroadcastReceiver receiver;

    public RemoteControlHub(PlayerManager player, boolean notification, boolean audioFocus) {
        this.context = PlayerGlobals.getContext();
        this.controllerAdapter = PlayerGlobals.getRemoteControllerAdapter();
        playerProxy = new DirectProxy(player);

        sessionRemote = new MediaSessionController(playerProxy);
        if (notification) {
            headsetRemote = new NotificationController(playerProxy);
        }

        if (audioFocus) {
            this.audioFocus = new AudioFocusController(playerProxy);
            phoneCallRemote = new PhoneCallRemote(playerProxy);
        }

        statusRemote = new NoisyHeadsetController(playerProxy);
    }

    private void registerActionReceiver() {
        IntentFilter flt = new IntentFilter();
        // The adapter supplies both the actions to filter on and the receiver that handles them,
        // so the two stay consistent.
        String[] actions = controllerAdapter.getOperationActions();
        for (String action : actions) {
            flt.addAction(action);
        }
        receiver = controllerAdapter.getActionReceiver(playerHandle);
        context.registerReceiver(receiver, flt);
    }

    /**
     * Called when a pause from the notification's close button (pause(true)) has been entered. It
     * must not resume the player: that turned the close button into a pause followed at once by a
     * resume. The notification stays, as NotifyBroadcastReceiver expects.
     */
    public void scheduleResume() {
    }

    /**
     * Does nothing when notifications were turned off in the constructor.
     */
    public void releaseHeadset() {
        if (headsetRemote != null) {
            headsetRemote.cancelNotification();
        }
    }

    public void start() {
        // The handle must exist before registerActionReceiver, which passes it to the receiver.
        playerHandle = new ExtendedRemotePlayerHandle(playerProxy);

        sessionRemote.start();
        if (headsetRemote != null) {
            registerActionReceiver();
            headsetRemote.start();
        }

        if (phoneCallRemote != null) {
            phoneCallRemote.start();
        }

        statusRemote.start();

        // sessionRemote is added as a focus listener only after audio focus starts. In stop it is
        // removed before audio focus stops, so it hears focus changes only while focus handling
        // runs.
        if (audioFocus != null) {
            audioFocus.start();
            audioFocus.addFocusListener(sessionRemote);
        }
        // sessionRemote is also registered with the shared SystemStateMonitor instance, and stop
        // removes it from there.
        SystemStateMonitor.getInstance().addListener(sessionRemote);
    }

    public void stop() {
        if (audioFocus != null) {
            audioFocus.removeFocusListener(sessionRemote);
            audioFocus.stop();
        }

        sessionRemote.stop();
        if (headsetRemote != null) {
            headsetRemote.stop();
            context.unregisterReceiver(receiver);
        }

        if (phoneCallRemote != null) {
            phoneCallRemote.stop();
        }
        statusRemote.stop();

        SystemStateMonitor.getInstance().removeListener(sessionRemote);

        playerHandle.release();
    }
}
