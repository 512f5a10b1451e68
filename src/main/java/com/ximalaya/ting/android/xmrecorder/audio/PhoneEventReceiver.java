/*
 * Gathers call-state, wired-headset, audio-focus and recording-configuration events from Android
 * system services and relays each one to a single CallEventListener. The constructor reads the
 * current headset state, starts a PhoneStateListener on up to three TelephonyManager instances,
 * and registers a call broadcast receiver and a headset receiver. On API 29 and above it also
 * registers an AudioRecordingCallback. Every callback checks listener for null, so events before
 * setListener or after release are dropped. release undoes each registration.
 */
package com.ximalaya.ting.android.xmrecorder.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ximalaya.ting.android.xmutil.Logger;

import java.util.List;

public class PhoneEventReceiver {
    /**
     * 通话状态、耳机插拔、音频焦点和录音配置变化的回调接口
     */
    public interface CallEventListener {
        /**
         * onCallState receives TelephonyManager CALL_STATE_* values. One change can arrive twice,
         * once through the broadcast receiver and once through the PhoneStateListener.
         */
        void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs);
        void onCallState(int state);
        void onHeadsetPlug(boolean on);
        void onAudioFocusChange(int focusChange);
    }

    private HeadsetPlugReceiver headsetReceiver = null;
    private final AudioManager audioManager;
    /**
     * Starts from isWiredHeadsetOn and afterwards changes only through HeadsetPlugReceiver.
     */
    private boolean headsetPlugged = false;

    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An outgoing call is reported as CALL_STATE_RINGING, so the listener sees dialing the
            // same way as an incoming ring. Any other action, such as PHONE_STATE_CHANGED, is
            // answered with the state TelephonyManager reports at that moment.
            if (null != action && action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
                if (listener != null) {
                    listener.onCallState(TelephonyManager.CALL_STATE_RINGING);
                }
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (listener != null && tm != null) {
                    listener.onCallState(tm.getCallState());
                }
            }
        }
    };

    /**
     * Only forwards focus changes. release passes it to abandonAudioFocus.
     */
    private final AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (listener != null) {
                listener.onAudioFocusChange(focusChange);
            }
        }
    };

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            if (listener != null) {
                listener.onCallState(state);
            }
        }
    };

    /**
     * Kept so stopPhoneListening can remove phoneStateListener from the same instances it was
     * added to.
     */
    private TelephonyManager phoneTelephony;
    private TelephonyManager phone1Telephony;
    private TelephonyManager phone2Telephony;
    /**
     * Holds the AudioRecordingCallback as a plain Object. It stays null below API 29, and
     * unregisterRecordingCallback checks its type before casting.
     */
    private Object recordingCallback;
    private final Context context;
    private CallEventListener listener;

    /**
     * If isWiredHeadsetOn throws, the error is logged and headsetPlugged stays false.
     */
    public PhoneEventReceiver(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                headsetPlugged = audioManager.isWiredHeadsetOn();
            } catch (Exception e) {
                Logger.error("lwb_test", "PhoneEventReceiver isWiredHeadsetOn Exception:", e);
            }

        }
        registerCallReceiver();
        registerHeadsetReceiver();
        if (getSdkVersion() >= 29) {
            registerRecordingCallback();
        }
    }

    /**
     * Uses SDK_INT unless the release string is the letter P or Q, which map to 28 and 29.
     * Example: RELEASE "Q" with SDK_INT 28 returns 29, so the recording callback is registered.
     * release applies the same check, so it unregisters exactly what was registered.
     */
    private int getSdkVersion() {
        int version = Build.VERSION.SDK_INT;
        String sdkVersion = Build.VERSION.RELEASE;
        if (sdkVersion.equalsIgnoreCase("p")) {
            version = 28;
        } else if (sdkVersion.equalsIgnoreCase("Q")) {
            version = 29;
        }
        return  version;
    }

    /**
     * The "phone1" and "phone2" service names are looked up as well. A null result is skipped and
     * any exception is printed, so a missing service does not stop the others from being
     * registered.
     */
    private void listenPhoneState() {
        phoneTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneTelephony != null) {
            phoneTelephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        try {
            phone1Telephony = (TelephonyManager) context.getSystemService("phone1");
            if (phone1Telephony != null) {
                phone1Telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            phone2Telephony = (TelephonyManager) context.getSystemService("phone2");
            if (phone2Telephony != null) {
                phone2Telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerRecordingCallback() {
        recordingCallback = new AudioManager.AudioRecordingCallback() {
            @Override
            public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                super.onRecordingConfigChanged(configs);
                if (listener != null) {
                    listener.onRecordingConfigChanged(configs);
                }
            }
        };
        audioManager.registerAudioRecordingCallback((AudioManager.AudioRecordingCallback) recordingCallback, null);
    }

    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetReceiver, headsetFilter);
    }

    private void registerCallReceiver() {
        listenPhoneState();

        IntentFilter callFilter = new IntentFilter();
        callFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        callFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        context.registerReceiver(callReceiver, callFilter);
    }
    private void unregisterRecordingCallback() {
        if (recordingCallback instanceof AudioManager.AudioRecordingCallback) {
            audioManager.unregisterAudioRecordingCallback((AudioManager.AudioRecordingCallback) recordingCallback);
        }
    }

    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            context.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    /**
     * Mirrors listenPhoneState. Exceptions from the extra services are ignored so teardown
     * continues.
     */
    private void stopPhoneListening() {
        if (phoneTelephony != null) {
            phoneTelephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        try {
            if (phone1Telephony != null) {
                phone1Telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
        }
        try {
            if (phone2Telephony != null) {
                phone2Telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * a second release fails here.
     */
    private void unregisterCallReceiver() {
        stopPhoneListening();
        context.unregisterReceiver(callReceiver);
    }

    public boolean isHeadsetPlugged() {
        return headsetPlugged;
    }

    /**
     * Clearing listener first drops any callback that arrives while the registrations are being
     * removed.
     */
    public void release() {
        listener = null;
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusChangeListener);
        }
        unregisterCallReceiver();
        unregisterHeadsetReceiver();
        if (getSdkVersion() >= 29) {
            unregisterRecordingCallback();
        }
    }

    public void setListener(CallEventListener listener) {
        this.listener = listener;
    }

    /**
     * The state extra is 0 for unplugged and 1 for plugged. An intent without the extra, or with
     * any other value, changes nothing.
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    headsetPlugged = false;
                    if (listener != null) {
                        listener.onHeadsetPlug(false);
                    }
                } else if (intent.getIntExtra("state", 0) == 1) {
                    headsetPlugged = true;
                    if (listener != null) {
                        listener.onHeadsetPlug(true);
                    }
                }
            }
        }
    }
}
