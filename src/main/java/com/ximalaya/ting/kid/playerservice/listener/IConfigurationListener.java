/*
 * Sends a player Configuration to a listener in another process over Binder. Stub.asInterface
 * hands back the local Stub when the binder is in this process and a Proxy otherwise. The Proxy
 * flattens the Configuration into a Parcel behind a presence int and transacts; Stub.onTransact
 * rebuilds it with Configuration.CREATOR before calling onConfigurationChanged. A null
 * configuration arrives as null.
 */
package com.ximalaya.ting.kid.playerservice.listener;

import com.ximalaya.ting.kid.playerservice.model.config.Configuration;

/**
 * Binder callback for changes of the player configuration (play mode, progress unit, ...).
 */
public interface IConfigurationListener extends android.os.IInterface {

    void onConfigurationChanged(Configuration configuration) throws android.os.RemoteException;

    /**
     * Local-side implementation stub: a Binder that unpacks incoming transactions and calls the
     * methods above.
     */
    abstract class Stub extends android.os.Binder implements IConfigurationListener {

        /**
         * Written as the first item of every request and checked by enforceInterface on receipt;
         * changing it on one side only makes every call fail.
         */
        private static final String DESCRIPTOR = "com.ximalaya.ting.kid.playerservice.listener.IConfigurationListener";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a IConfigurationListener interface, generating a proxy if needed.
         */
        public static IConfigurationListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IConfigurationListener))) {
                return ((IConfigurationListener) iin);
            }
            return new IConfigurationListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onConfigurationChanged: {
                    data.enforceInterface(descriptor);
                    Configuration _arg0;
                    // Presence flag from the Proxy: nonzero means a Configuration body follows and
                    // is read with its CREATOR, zero means the listener receives null and nothing
                    // more is read.
                    if ((0 != data.readInt())) {
                        _arg0 = Configuration.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Runs on whatever thread delivered the transaction, so the listener's
                    // implementation decides any thread hand-off.
                    this.onConfigurationChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IConfigurationListener {

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onConfigurationChanged(Configuration configuration) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writing 0 with no body keeps the Parcel layout in step with the reader in
                    // onTransact, which stops after a zero flag.
                    if ((configuration != null)) {
                        _data.writeInt(1);
                        configuration.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A synchronous call: it returns only after the remote onConfigurationChanged
                    // has completed.
                    mRemote.transact(Stub.TRANSACTION_onConfigurationChanged, _data, _reply, 0);
                    // Rethrows any exception the receiving side recorded in the reply.
                    _reply.readException();
                } finally {
                    // Recycled in finally so the pooled Parcels are returned even if the
                    // transaction fails.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * With a single method the code is FIRST_CALL_TRANSACTION itself; sender and receiver must
         * share it.
         */
        static final int TRANSACTION_onConfigurationChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
