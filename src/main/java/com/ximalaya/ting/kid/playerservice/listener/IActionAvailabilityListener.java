/*
 * Carries two boolean flags, forward and backward availability, to a listener in another process
 * over Binder. A caller turns a received IBinder into a listener with Stub.asInterface. In the
 * same process it gets the Stub subclass itself and calls are direct; otherwise it gets a Proxy
 * that writes the descriptor token and the flag as an int into a Parcel and transacts. On the
 * receiving side Stub.onTransact checks the token, turns the int back into a boolean and calls the
 * matching abstract method, then writes a success reply that the Proxy reads. Both ends must agree
 * on the descriptor and on the two transaction codes.
 */
package com.ximalaya.ting.kid.playerservice.listener;

/**
 * Binder callback telling whether moving forward or backward in the play queue is possible.
 */
public interface IActionAvailabilityListener extends android.os.IInterface {

    void onForwardAvailabilityChanged(boolean available) throws android.os.RemoteException;

    void onBackwardAvailabilityChanged(boolean available) throws android.os.RemoteException;

    /**
     * Local-side implementation stub: a Binder that unpacks incoming transactions and calls the
     * methods above.
     */
    abstract class Stub extends android.os.Binder implements IActionAvailabilityListener {

        /**
         * Interface token: the Proxy writes it first in every request and onTransact checks it
         * with enforceInterface, so a Parcel meant for another interface is refused instead of
         * misread; it is also the answer to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.ximalaya.ting.kid.playerservice.listener.IActionAvailabilityListener";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a IActionAvailabilityListener interface, generating a proxy if needed.
         */
        public static IActionAvailabilityListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns the object registered by attachInterface when the binder lives in this
            // process; a binder from another process yields null here and falls through to a
            // Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IActionAvailabilityListener))) {
                return ((IActionAvailabilityListener) iin);
            }
            return new IActionAvailabilityListener.Stub.Proxy(obj);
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
                // Framework query for the interface name; it replies with the token and calls no
                // listener method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onForwardAvailabilityChanged: {
                    data.enforceInterface(descriptor);
                    // Any nonzero int counts as true; the Proxy only ever sends 1 or 0.
                    boolean _arg0 = (0 != data.readInt());
                    this.onForwardAvailabilityChanged(_arg0);
                    // Marks the reply as successful, so the Proxy's readException returns without
                    // throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBackwardAvailabilityChanged: {
                    data.enforceInterface(descriptor);
                    boolean _arg0 = (0 != data.readInt());
                    this.onBackwardAvailabilityChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder.onTransact, which handles the framework's
                    // own codes and reports the rest as not handled.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IActionAvailabilityListener {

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
            public void onForwardAvailabilityChanged(boolean available) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true travels as 1 and false as 0, matching the nonzero test in onTransact.
                    _data.writeInt(((available) ? (1) : (0)));
                    // Flags 0 makes this a two-way call: the caller blocks until the listener
                    // method in the other process has returned.
                    mRemote.transact(Stub.TRANSACTION_onForwardAvailabilityChanged, _data, _reply, 0);
                    // Throws here if the remote side put an exception into the reply instead of
                    // writeNoException.
                    _reply.readException();
                } finally {
                    // Both Parcels go back to the pool even when transact throws, for example a
                    // RemoteException because the other process has died.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBackwardAvailabilityChanged(boolean available) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((available) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_onBackwardAvailabilityChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order; Proxy and Stub on both
         * ends must use the same numbering, so reordering or inserting a method breaks a peer
         * built with the old one.
         */
        static final int TRANSACTION_onForwardAvailabilityChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onBackwardAvailabilityChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
