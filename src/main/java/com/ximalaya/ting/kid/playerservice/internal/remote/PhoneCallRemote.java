/*
 * Places a barrier of type BARRIER_PHONE_CALL on the player while a call rings or is off-hook, and
 * removes it when the call state returns to idle. onStart builds a list with a TelephonyManager
 * for each service name found and registers one shared PhoneStateListener on all of them. onStop
 * unregisters that listener and empties the list. The list is created only in onStart, so onStop
 * relies on onStart having run.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.PlayerGlobals;
import com.ximalaya.ting.kid.playerservice.internal.proxy.impl.DirectProxy;
import com.ximalaya.ting.kid.playerservice.model.Barrier;

import java.util.ArrayList;
import java.util.List;

public class PhoneCallRemote extends RemoteComponent {

    /**
     * A name the system does not provide gives null, and addTelephonyManager skips it, so the list
     * may hold anywhere from zero to three managers.
     */
    private static final String[] TELEPHONY_SERVICES = new String[] {
            "phone", "phone1", "phone2"
    };

    private List<TelephonyManager> telephonyManagers;

    public PhoneCallRemote(DirectProxy playerProxy) {
        super(playerProxy);
    }

    /**
     * The cast sits inside the try, so an object of another type is logged and skipped instead of
     * aborting onStart.
     */
    private void addTelephonyManager(String id) {
        try {
            Object obj = PlayerGlobals.getContext().getSystemService(id);
            if (obj != null) {
                TelephonyManager mgr = (TelephonyManager) obj;
                telephonyManagers.add(mgr);
            }
        } catch (Exception e) {
            Logger2.logError(tag, e);
        }
    }

    /**
     * Each manager is tried on its own, so an exception from one still lets the others register or
     * unregister.
     */
    private void listenPhoneState(int event) {
        for (TelephonyManager mgr : telephonyManagers) {
            try {
                mgr.listen(phoneStateListener, event);
            } catch (Exception e) {
                Logger2.logError(tag, e);
            }
        }
    }

    private void initTelephonyManagers() {
        telephonyManagers = new ArrayList<>();
        for (String svrId : TELEPHONY_SERVICES) {
            addTelephonyManager(svrId);
        }
    }

    private void stopListening() {
        listenPhoneState(PhoneStateListener.LISTEN_NONE);
    }

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // This removal matches the put below only by the type string, so the two
                    // literals must stay identical.
                    playerHandle.removeBarrier("BARRIER_PHONE_CALL");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                // Ringing and off-hook both put a barrier of the same type, so a call that rings
                // and is then answered puts it twice before idle removes it.
                case TelephonyManager.CALL_STATE_RINGING:
                    Barrier.Builder builder = Barrier.builder();
                    builder.setType("BARRIER_PHONE_CALL");
                    builder.setResumeOnBreak(false);
                    playerHandle.putBarrier(builder.build());
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        // The list is rebuilt on every start, so managers from an earlier start are not reused.
        initTelephonyManagers();
        listenPhoneState(PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void onStop() {
        stopListening();

        // Clearing must follow stopListening, because listenPhoneState walks this list; clearing
        // first would leave the listener registered.
        telephonyManagers.clear();
    }
}
