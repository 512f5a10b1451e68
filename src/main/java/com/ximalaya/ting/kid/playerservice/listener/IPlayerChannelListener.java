/*
 * Reports the stages of loading a channel for a media item, namely preparing, changed, prepared,
 * error and cancel, to a listener in another process over Binder. Stub.asInterface returns the
 * in-process Stub or wraps a remote binder in a Proxy. Every Proxy method writes the token, then
 * each Parcelable argument as a flag int followed, when non-null, by its writeToParcel body, and
 * sends it synchronously under its own transaction code. Stub.onTransact reads the arguments back
 * in the same order through each type's CREATOR and calls the matching abstract method. The five
 * codes and each method's argument order form the wire format both ends must share.
 */
package com.ximalaya.ting.kid.playerservice.listener;

import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;

/**
 * Binder callback for channel events of the media being played. Each argument may be null; it
 * travels behind a presence int.
 */
public interface IPlayerChannelListener extends android.os.IInterface {

    void onPreparing(MediaWrapper mediaWrapper, Channel channel) throws android.os.RemoteException;

    /**
     * The channel switched from comes first, then the one switched to.
     */
    void onChanged(MediaWrapper mediaWrapper, Channel channel, Channel target) throws android.os.RemoteException;

    void onPrepared(MediaWrapper mediaWrapper, Channel channel) throws android.os.RemoteException;

    void onError(MediaWrapper mediaWrapper, Channel channel, PlayerError playerError) throws android.os.RemoteException;

    void onCancel(MediaWrapper mediaWrapper, Channel channel) throws android.os.RemoteException;

    /**
     * Local-side implementation stub: a Binder that unpacks incoming transactions and calls the
     * methods above.
     */
    abstract class Stub extends android.os.Binder implements IPlayerChannelListener {

        /**
         * Token written first by every Proxy call and checked by enforceInterface before any
         * argument is read.
         */
        private static final String DESCRIPTOR = "com.ximalaya.ting.kid.playerservice.listener.IPlayerChannelListener";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface finds
            // it when caller and listener share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a IPlayerChannelListener interface, generating a proxy if needed.
         */
        public static IPlayerChannelListener asInterface(android.os.IBinder obj) {
            // A null binder gives a null listener rather than a Proxy, so callers must check the
            // result.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPlayerChannelListener))) {
                return ((IPlayerChannelListener) iin);
            }
            // Any binder not answering locally to DESCRIPTOR is treated as remote and wrapped.
            return new IPlayerChannelListener.Stub.Proxy(obj);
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
                    // Framework query for the interface name; no listener method runs.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onPreparing: {
                    // Throws SecurityException if the Parcel does not start with DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(descriptor);
                    MediaWrapper _arg0;
                    // Each argument is a flag int and, only when the flag is nonzero, the object
                    // rebuilt by its CREATOR; a zero flag means null and no body follows.
                    if ((0 != data.readInt())) {
                        _arg0 = MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Channel _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = Channel.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onPreparing(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onChanged: {
                    // Three arguments in order: the media, the channel switched from and the
                    // channel switched to, in the same order the Proxy's onChanged writes them.
                    data.enforceInterface(descriptor);
                    MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Channel _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = Channel.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    Channel _arg2;
                    // The third flag and body belong to the target channel; reading one argument
                    // fewer would leave it unread and call onChanged with null.
                    if ((0 != data.readInt())) {
                        _arg2 = Channel.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    this.onChanged(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPrepared: {
                    // Same two-argument layout as onPreparing: media, then channel.
                    data.enforceInterface(descriptor);
                    MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Channel _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = Channel.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onPrepared(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    // Same first two arguments as the other cases, with a PlayerError third, read
                    // through PlayerError.CREATOR.
                    data.enforceInterface(descriptor);
                    MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Channel _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = Channel.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    PlayerError _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = PlayerError.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    this.onError(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCancel: {
                    // Same two-argument layout as onPreparing and onPrepared.
                    data.enforceInterface(descriptor);
                    MediaWrapper _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Channel _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = Channel.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onCancel(_arg0, _arg1);
                    // Success marker so the Proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder.onTransact, which handles framework codes
                    // and reports the rest as not handled.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IPlayerChannelListener {

            /**
             * The remote binder every call is sent through; asBinder returns it so this Proxy can
             * be passed on or compared by its binder.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of the listener interface; returns the token this Proxy stamps on each
             * request.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onPreparing(MediaWrapper mediaWrapper, Channel channel) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Example: a null mediaWrapper and a non-null channel go out as 0, then 1 and
                    // the channel's body; onTransact reads 0 and sets null, reads 1 and rebuilds
                    // the channel.
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((channel != null)) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Synchronous with flags 0: the caller waits until the listener's onPreparing
                    // has run in the other process.
                    mRemote.transact(Stub.TRANSACTION_onPreparing, _data, _reply, 0);
                    // Rethrows any exception the receiving side recorded in the reply instead of
                    // writeNoException.
                    _reply.readException();
                } finally {
                    // Recycled in finally so both pooled Parcels are returned even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onChanged(MediaWrapper mediaWrapper, Channel channel, Channel target) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((channel != null)) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // target is written last, so the third read in onTransact produces it.
                    if ((target != null)) {
                        _data.writeInt(1);
                        target.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Sent under the onChanged code; a code shifted by one would make the receiver
                    // parse this three-argument layout as another method's.
                    mRemote.transact(Stub.TRANSACTION_onChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPrepared(MediaWrapper mediaWrapper, Channel channel) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((channel != null)) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Same blocking two-argument call as onPreparing, under the onPrepared code.
                    mRemote.transact(Stub.TRANSACTION_onPrepared, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(MediaWrapper mediaWrapper, Channel channel, PlayerError playerError) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((channel != null)) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The PlayerError goes last, behind its own presence flag.
                    if ((playerError != null)) {
                        _data.writeInt(1);
                        playerError.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Blocks until the remote onError returns; readException then reports any
                    // failure there.
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCancel(MediaWrapper mediaWrapper, Channel channel) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mediaWrapper != null)) {
                        _data.writeInt(1);
                        mediaWrapper.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((channel != null)) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Same blocking two-argument call, under the onCancel code.
                    mRemote.transact(Stub.TRANSACTION_onCancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order; reordering or inserting
         * a method renumbers them and breaks a peer built with the old numbering.
         */
        static final int TRANSACTION_onPreparing = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onPrepared = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        /**
         * Example: onError is FIRST_CALL_TRANSACTION + 3, the code the Proxy's onError sends and
         * the onError case in onTransact matches.
         */
        static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onCancel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    }
}
