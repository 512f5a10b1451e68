/*
 * Reports a single int, the cached percentage of the media, to a listener over Binder.
 * Stub.asInterface gives callers either the Stub itself, when it lives in the same process, or a
 * Proxy over a remote binder. The Proxy writes the token and the int and makes a blocking
 * transaction; Stub.onTransact checks the token, reads the int and calls onPercent. The int passes
 * through unchanged, with no range check on either side.
 */
package com.ximalaya.ting.kid.playerservice.listener;

/**
 * Binder callback for the cached (buffered) percentage of the media being played.
 */
public interface IMediaCacheListener extends android.os.IInterface {

    void onPercent(int percent) throws android.os.RemoteException;

    /**
     * Local-side implementation stub: a Binder that unpacks incoming transactions and calls the
     * methods above.
     */
    abstract class Stub extends android.os.Binder implements IMediaCacheListener {

        /**
         * The token each request starts with; enforceInterface in onTransact refuses Parcels
         * carrying a different one.
         */
        private static final String DESCRIPTOR = "com.ximalaya.ting.kid.playerservice.listener.IMediaCacheListener";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a IMediaCacheListener interface, generating a proxy if needed.
         */
        public static IMediaCacheListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Finds the Stub registered by attachInterface in this process; a local hit skips
            // Parcel marshalling entirely.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMediaCacheListener))) {
                return ((IMediaCacheListener) iin);
            }
            return new IMediaCacheListener.Stub.Proxy(obj);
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
                case TRANSACTION_onPercent: {
                    data.enforceInterface(descriptor);
                    // Read back exactly as the Proxy wrote it; nothing here limits it to 0 to 100.
                    int _arg0 = data.readInt();
                    this.onPercent(_arg0);
                    // Success marker that lets the Proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IMediaCacheListener {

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
            public void onPercent(int percent) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(percent);
                    // Blocks (flags 0) until the remote onPercent has returned.
                    mRemote.transact(Stub.TRANSACTION_onPercent, _data, _reply, 0);
                    // Throws if the reply carries an exception from the receiving side.
                    _reply.readException();
                } finally {
                    // Recycled in finally so the pooled Parcels are returned even on failure.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The only code of this interface; Proxy and Stub must agree on it.
         */
        static final int TRANSACTION_onPercent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
