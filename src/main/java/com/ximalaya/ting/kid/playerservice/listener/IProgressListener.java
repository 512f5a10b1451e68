/*
 * Carries playback progress (position and duration in milliseconds) across processes through
 * Binder. A holder of an IBinder gets an IProgressListener from Stub.asInterface. That is either
 * the object itself, when it lives in this process, or a Proxy that packs the interface token and
 * both ints into a Parcel and transacts. On the receiving side Stub.onTransact checks the token,
 * reads the ints back in the same order and calls onProgress on the concrete subclass.
 */
package com.ximalaya.ting.kid.playerservice.listener;

/**
 * Binder callback for the playing position and duration, in milliseconds.
 */
public interface IProgressListener extends android.os.IInterface {

    void onProgress(int position, int duration) throws android.os.RemoteException;

    /**
     * Local-side implementation stub: a Binder that unpacks incoming transactions and calls the
     * methods above.
     */
    abstract class Stub extends android.os.Binder implements IProgressListener {

        /**
         * Both ends must use this exact string: writeInterfaceToken sends it and enforceInterface
         * checks it, so a mismatch rejects the call before onProgress runs.
         */
        private static final String DESCRIPTOR = "com.ximalaya.ting.kid.playerservice.listener.IProgressListener";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a IProgressListener interface, generating a proxy if needed.
         */
        public static IProgressListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds an interface only when obj is a binder in this process
            // that was attached with the same descriptor, so local callers skip parceling
            // entirely.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IProgressListener))) {
                return ((IProgressListener) iin);
            }
            // Any other binder is a remote one and is wrapped so calls go through transact.
            return new IProgressListener.Stub.Proxy(obj);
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
                // A peer can send this code to ask which interface the binder implements; the
                // reply is just the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(descriptor);
                    // The reads must follow the Proxy's write order: position first, then
                    // duration.
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.onProgress(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes this interface does not define fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IProgressListener {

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
            public void onProgress(int position, int duration) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(position);
                    _data.writeInt(duration);
                    // Flags 0 make this a two-way call that blocks until the remote onProgress
                    // returns; readException then rethrows any exception reported in the reply.
                    mRemote.transact(Stub.TRANSACTION_onProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both Parcels are recycled in finally so they return to the pool even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The code is the first user transaction code plus the method's index, and both Proxy and
         * Stub use it.
         */
        static final int TRANSACTION_onProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
