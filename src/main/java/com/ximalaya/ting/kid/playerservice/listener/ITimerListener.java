/*
 * Carries timer events across a Binder connection. Stub receives transactions and dispatches them
 * to its own onCountdownChanged and onTimerChanged, while Proxy turns those same calls on a remote
 * IBinder into parcels; asInterface chooses between the two. Countdown ticks are sent one way
 * without a reply, whereas timer changes wait for a reply so that a remote exception reaches the
 * caller. Stub and Proxy must write and read each call's arguments in the same order under the
 * same transaction code.
 */
package com.ximalaya.ting.kid.playerservice.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.ting.kid.playerservice.model.Timer;

public interface ITimerListener extends IInterface {

    void onCountdownChanged(long countdown) throws RemoteException;
    void onTimerChanged(Timer timer) throws RemoteException;

    abstract class Stub extends Binder implements ITimerListener {

        public Stub(){
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface finds it in the same process; the literal must equal DESCRIPTOR.
            this.attachInterface(this, "com.ximalaya.ting.kid.playerservice.listener.ITimerListener");
        }

        /**
         * Cast an IBinder object into an ITimerListener interface,
         * generating a proxy if needed.
         */
        public static ITimerListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from this process yields the Stub itself, so calls run directly without
            // parcels; any other binder is wrapped in a Proxy.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ITimerListener))) {
                return ((ITimerListener) iin);
            }
            return new ITimerListener.Stub.Proxy(obj);
        }


        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
            throws android.os.RemoteException {
            boolean result;
            switch (code) {

                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    result = true;
                    break;
                }

                case TRANSACTION_onCountdownChanged: {
                    // Rejects a parcel whose leading token is not this descriptor before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    long s = data.readLong();
                    // No reply is written here, because the proxy sends this call one way with a
                    // null reply.
                    this.onCountdownChanged(s);
                    result = true;
                    break;
                }

                case TRANSACTION_onTimerChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    Timer timer = null;
                    // A leading int of 0 means the proxy sent null; otherwise the Timer fields
                    // follow in the order Timer's CREATOR reads them.
                    if ((0 != data.readInt())) {
                        timer = Timer.CREATOR.createFromParcel(data);
                    }
                    this.onTimerChanged(timer);
                    // Marks success in the reply; the proxy's readException consumes this marker.
                    reply.writeNoException();
                    result = true;
                    break;
                }

                default: {
                    // Binder handles any other code, and its result is returned unchanged.
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }

            }
            return result;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ITimerListener {

            private android.os.IBinder remote;

            /**
             * Shared by all proxies and read through getDefaultImpl; it is used only when transact
             * reports that the call was not handled.
             */
            public static ITimerListener sDefaultImpl;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onCountdownChanged(long countdown) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(countdown);

                    // FLAG_ONEWAY returns without waiting for the listener, so no reply parcel is
                    // needed and remote exceptions are not reported back.
                    boolean effective_status = remote.transact(ITimerListener.Stub.TRANSACTION_onCountdownChanged,
                        data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!effective_status && getDefaultImpl() != null) {
                        // If we have installed a default implementation, then nothing else to be done.
                        getDefaultImpl().onCountdownChanged(countdown);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onTimerChanged(Timer timer) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes a 1 or 0 presence flag before the Timer so the stub can rebuild a
                    // null argument.
                    if ((timer != null)) {
                        data.writeInt(0x1);
                        timer.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }
                    boolean effective_status = remote.transact(ITimerListener.Stub.TRANSACTION_onTimerChanged, data,
                        reply, 0x0);
                    if (!effective_status && getDefaultImpl() != null) {
                        // If we have installed a default implementation, then nothing else to be done.
                        getDefaultImpl().onTimerChanged(timer);
                        // Returns early because the reply holds nothing from the remote side to
                        // read.
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        public static final String DESCRIPTOR = "com.ximalaya.ting.kid.playerservice.listener.ITimerListener";

        public static ITimerListener getDefaultImpl() {
            return ITimerListener.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Stub and Proxy must agree on these codes; if one end uses different values, calls
         * between the two ends break.
         */
        static final int TRANSACTION_onCountdownChanged = (FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onTimerChanged = (FIRST_CALL_TRANSACTION + 1);

    }

}
