/*
 * Delivers a channel name together with an Env object to a listener in another process over
 * Binder. Stub.asInterface returns the in-process Stub directly or wraps a remote binder in a
 * Proxy. The Proxy writes the token, the name as a plain String and then the Env behind a presence
 * int; Stub.onTransact reads them back in that order before calling onEnvChanged. Either argument
 * may arrive as null.
 */
package com.ximalaya.ting.kid.playerservice.listener;

import com.ximalaya.ting.kid.playerservice.model.Env;

/**
 * Binder callback for changes of the player environment (for example [album_id]->[300]).
 */
public interface IEnvListener extends android.os.IInterface {

    void onEnvChanged(String channelName, Env env) throws android.os.RemoteException;

    /**
     * Local-side implementation stub: a Binder that unpacks incoming transactions and calls the
     * methods above.
     */
    abstract class Stub extends android.os.Binder implements IEnvListener {

        /**
         * Must match on both ends: the Proxy stamps it on each request and onTransact rejects any
         * request whose token differs.
         */
        private static final String DESCRIPTOR = "com.ximalaya.ting.kid.playerservice.listener.IEnvListener";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a IEnvListener interface, generating a proxy if needed.
         */
        public static IEnvListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local hit means caller and listener share a process, so calls skip Parcel
            // marshalling entirely.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IEnvListener))) {
                return ((IEnvListener) iin);
            }
            return new IEnvListener.Stub.Proxy(obj);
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
                case TRANSACTION_onEnvChanged: {
                    data.enforceInterface(descriptor);
                    // Read first because the Proxy wrote it first; Parcel reads are positional, so
                    // swapping the two reads would misread the data.
                    String _arg0 = data.readString();
                    Env _arg1;
                    // Nonzero means an Env body follows and is rebuilt through Env.CREATOR; zero
                    // yields null with no body.
                    if ((0 != data.readInt())) {
                        _arg1 = Env.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onEnvChanged(_arg0, _arg1);
                    // Tells the Proxy the call succeeded so its readException does not throw.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IEnvListener {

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
            public void onEnvChanged(String channelName, Env env) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null itself, so the name needs no presence flag, unlike
                    // the Env after it.
                    _data.writeString(channelName);
                    if ((env != null)) {
                        _data.writeInt(1);
                        env.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Two-way call with flags 0: blocks until the listener's onEnvChanged returns
                    // in the other process.
                    mRemote.transact(Stub.TRANSACTION_onEnvChanged, _data, _reply, 0);
                    // Rethrows an exception the receiving side recorded in the reply.
                    _reply.readException();
                } finally {
                    // Both Parcels are recycled in finally, whether or not transact threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onEnvChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
