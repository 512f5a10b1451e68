/*
 * Carries player lifecycle callbacks from one process to a listener in another over Binder, and
 * also lets the same calls run directly when both sides share a process. A caller obtains an
 * IPlayerStateListener through PlayerStateListenerStub.asInterface. For a binder in this process,
 * that returns the stub itself, so calls are plain Java calls; for any other binder, it returns a
 * proxy. Each proxy method writes the interface token, a presence flag ahead of every Parcelable
 * argument, and any plain ints into a Parcel, then sends it under a fixed transaction code. The
 * stub's onTransact switches on that code, checks the token, reads the values back in the same
 * order and calls the matching callback, so the write order in the proxy and the read order in the
 * stub must stay in step.
 */
package com.ximalaya.ting.kid.playerservice.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;

/**
 * Every callback declares RemoteException because, through a proxy, it is a blocking Binder call.
 * A receiver that takes calls from another process extends PlayerStateListenerStub and supplies
 * all of these methods.
 */
public interface IPlayerStateListener extends android.os.IInterface {
    /**
     * Sent as code 1. The MediaWrapper may arrive as null, because the stub passes null whenever
     * the sender wrote a 0 flag in place of the object.
     */
    void onSettingSource(MediaWrapper mediaWrapper) throws android.os.RemoteException;

    /**
     * Sent as code 2, with the same single flag-prefixed MediaWrapper layout as onSettingSource.
     */
    void onSourceSet(MediaWrapper mediaWrapper) throws android.os.RemoteException;

    /**
     * Sent as code 3, with nothing in the parcel but the interface token.
     */
    void onScheduling() throws android.os.RemoteException;

    /**
     * Sent as code 4, with one flag-prefixed MediaWrapper.
     */
    void onScheduled(MediaWrapper mediaWrapper) throws android.os.RemoteException;

    /**
     * Sent as code 5, with one flag-prefixed MediaWrapper.
     */
    void onLoadingDataSources(MediaWrapper mediaWrapper) throws android.os.RemoteException;

    /**
     * Sent as code 6. Both arguments travel as flag-prefixed Parcelables, media first, so either
     * one can be null on the receiving side independently of the other.
     */
    void onDataSourcesLoaded(MediaWrapper mediaWrapper, DataSources dataSources)
            throws android.os.RemoteException;

    /**
     * Sent as code 7; the Channel follows the media and has its own presence flag.
     */
    void onLoadingChannel(MediaWrapper mediaWrapper, Channel channel)
            throws android.os.RemoteException;

    /**
     * Sent as code 8, using the same layout as onLoadingChannel.
     */
    void onChannelLoaded(MediaWrapper mediaWrapper, Channel channel)
            throws android.os.RemoteException;

    /**
     * Sent as code 9. Width and height are raw ints that follow the media, so they are never null,
     * and nothing in this interface checks their range.
     */
    void onVideoSizeResolved(MediaWrapper mediaWrapper, int width, int height)
            throws android.os.RemoteException;

    /**
     * Sent as code 10, with one flag-prefixed MediaWrapper.
     */
    void onPlayingMedia(MediaWrapper mediaWrapper) throws android.os.RemoteException;

    /**
     * Sent as code 11, with one flag-prefixed MediaWrapper.
     */
    void onPlayingPatch(MediaWrapper mediaWrapper) throws android.os.RemoteException;

    /**
     * Sent as code 12, with one flag-prefixed MediaWrapper.
     */
    void onPreparing(MediaWrapper mediaWrapper) throws android.os.RemoteException;

    /**
     * Sent as code 13, with one flag-prefixed MediaWrapper.
     */
    void onPrepared(MediaWrapper mediaWrapper) throws android.os.RemoteException;

    /**
     * Sent as code 14. The Barrier follows the media with its own flag and arrives as null when
     * the sender passed null.
     */
    void onPausing(MediaWrapper mediaWrapper, Barrier barrier) throws android.os.RemoteException;

    /**
     * Sent as code 15, using the same media-then-Barrier layout as onPausing.
     */
    void onPaused(MediaWrapper mediaWrapper, Barrier barrier) throws android.os.RemoteException;

    /**
     * Sent as code 16, with one flag-prefixed MediaWrapper.
     */
    void onResuming(MediaWrapper mediaWrapper) throws android.os.RemoteException;

    /**
     * Sent as code 17, with one flag-prefixed MediaWrapper.
     */
    void onResumed(MediaWrapper mediaWrapper) throws android.os.RemoteException;

    /**
     * Sent as code 18, with one flag-prefixed MediaWrapper.
     */
    void onStopping(MediaWrapper mediaWrapper) throws android.os.RemoteException;

    /**
     * Sent as code 19, with one flag-prefixed MediaWrapper.
     */
    void onStopped(MediaWrapper mediaWrapper) throws android.os.RemoteException;

    /**
     * Sent as code 20, with one flag-prefixed MediaWrapper.
     */
    void onIdle(MediaWrapper mediaWrapper) throws android.os.RemoteException;

    /**
     * Sent as code 21. The PlayerError follows the media with its own flag, so a listener can
     * receive a null error.
     */
    void onError(MediaWrapper mediaWrapper, PlayerError playerError)
            throws android.os.RemoteException;

    /**
     * Sent as code 22, with one flag-prefixed MediaWrapper.
     */
    void onComplete(MediaWrapper mediaWrapper) throws android.os.RemoteException;

    /**
     * Sent as code 23, with no arguments.
     */
    void onAllComplete() throws android.os.RemoteException;

    /**
     * Sent as code 24. Its only argument is a PlayerState rather than a MediaWrapper, so in
     * onTransact it is the one case that fills state instead of media.
     */
    void onPlayerStateChanged(PlayerState playerState) throws android.os.RemoteException;

    /**
     * Receiver-side base class. A subclass implements the callbacks and hands this object, via
     * asBinder, to the sending side, and onTransact turns incoming transactions back into those
     * callbacks.
     */
    abstract class PlayerStateListenerStub extends Binder implements IPlayerStateListener {

        public PlayerStateListenerStub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object when the binder is local. The same string is written as the proxy's token and
            // checked by enforceInterface, so all three must match or every transaction is
            // rejected.
            attachInterface(this, "com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
        }

        /**
         * Turns a binder received from elsewhere into a listener; a null binder gives a null
         * listener rather than a proxy.
         */
        public static IPlayerStateListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns the object registered in the constructor only when the
            // binder lives in this process under this descriptor; for a binder from another
            // process it returns null.
            IInterface iInterface = binder.queryLocalInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");

            // A null result, or a local object of some other interface, is treated like a remote
            // binder and wrapped in a new proxy on each call.
            if (iInterface == null || !(iInterface instanceof IPlayerStateListener)) {
                return new IPlayerStateListener.PlayerStateListenerStub.PlayerStateListenerProxy(binder);
            }

            // Local case: nothing is parceled, so the implementation receives the very object
            // references the caller passes, and a mutation on one side is seen by the other.
            return (IPlayerStateListener) iInterface;

        }

        /**
         * Returns the proxy class's static fallback listener. Each proxy method consults it only
         * when transact returns false, and a null value means no fallback is used.
         */
        public static IPlayerStateListener getDefaultImpl() {
            return PlayerStateListenerStub.PlayerStateListenerProxy.sDefaultImpl;
        }

        /**
         * Decodes one incoming call: code selects the callback, parcel holds the token and
         * arguments, and parcel1 receives the reply header. Returning true tells Binder the code
         * was handled here.
         */
        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel parcel1, int flag) throws RemoteException {
            // Reply with the interface descriptor
            if (code == IBinder.INTERFACE_TRANSACTION) {
                parcel1.writeString("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                return true;
            }
            // These start as null, and each case fills only the ones it needs. Because every case
            // returns, no value carries over between calls, and an argument whose flag was 0 stays
            // null.
            DataSources data = null;
            PlayerState state = null;
            Channel channel = null;
            Barrier barrier = null;
            PlayerError error = null;
            MediaWrapper media = null;
            // The case labels are the same literal numbers the proxy passes to transact.
            // Renumbering one side without the other would route calls to the wrong callback and
            // misread their arguments.
            switch (code) {
                case 1://TRANSACTION_onSettingSource
                    // enforceInterface reads the token written by writeInterfaceToken and throws a
                    // SecurityException if it names another interface, so no argument is decoded
                    // from a parcel meant for something else.
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    // A nonzero int means the sender wrote the object right after it; 0 means the
                    // sender passed null and wrote nothing more for this argument.
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    onSettingSource(media);
                    // The reply header says no exception occurred, so the proxy's readException
                    // returns normally; this line is reached only if the callback returned without
                    // throwing.
                    parcel1.writeNoException();
                    return true;
                case 2://TRANSACTION_onSourceSet
                    // Same single-media decoding as code 1, but ending in onSourceSet.
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    onSourceSet(media);
                    parcel1.writeNoException();
                    return true;
                case 3://TRANSACTION_onScheduling
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    // There is nothing to read after the token, because the proxy writes no
                    // arguments for code 3.
                    onScheduling();
                    parcel1.writeNoException();
                    return true;
                case 4://TRANSACTION_onScheduled
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    onScheduled(media);
                    parcel1.writeNoException();
                    return true;
                case 5://TRANSACTION_onLoadingDataSources
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    onLoadingDataSources(media);
                    parcel1.writeNoException();
                    return true;
                case 6://TRANSACTION_onDataSourcesLoaded
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    // Media is read before data sources because the proxy writes them in that
                    // order. Swapping these reads would make each CREATOR parse the other's bytes.
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    if (0 != parcel.readInt()) {
                        data = DataSources.CREATOR.createFromParcel(parcel);
                    }
                    onDataSourcesLoaded(media, data);
                    parcel1.writeNoException();
                    return true;
                case 7://TRANSACTION_onLoadingChannel
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    // The channel flag sits after the whole media object, or right after media's 0
                    // flag when media was null.
                    if (0 != parcel.readInt()) {
                        channel = Channel.CREATOR.createFromParcel(parcel);
                    }
                    onLoadingChannel(media, channel);
                    parcel1.writeNoException();
                    return true;
                case 8://TRANSACTION_onChannelLoaded
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    // Same layout as code 7, but dispatched to onChannelLoaded.
                    if (0 != parcel.readInt()) {
                        channel = Channel.CREATOR.createFromParcel(parcel);
                    }
                    onChannelLoaded(media, channel);
                    parcel1.writeNoException();
                    return true;
                case 9://TRANSACTION_onVideoSizeResolved
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    // Java evaluates arguments left to right, so the first readInt becomes width
                    // and the second becomes height.
                    onVideoSizeResolved(media, parcel.readInt(), parcel.readInt());
                    parcel1.writeNoException();
                    return true;
                case 10://TRANSACTION_onPlayingMedia
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    onPlayingMedia(media);
                    parcel1.writeNoException();
                    return true;
                case 11://TRANSACTION_onPlayingPatch
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    onPlayingPatch(media);
                    parcel1.writeNoException();
                    return true;
                case 12://TRANSACTION_onPreparing
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    onPreparing(media);
                    parcel1.writeNoException();
                    return true;
                case 13://TRANSACTION_onPrepared
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    onPrepared(media);
                    parcel1.writeNoException();
                    return true;
                case 14://TRANSACTION_onPausing
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    // For example, a call onPausing(m, null) arrives as the token, then 1, then
                    // m's fields, then 0. This check sees the 0, and barrier stays null.
                    if (0 != parcel.readInt()) {
                        barrier = Barrier.CREATOR.createFromParcel(parcel);
                    }
                    onPausing(media, barrier);
                    parcel1.writeNoException();
                    return true;
                case 15://TRANSACTION_onPaused
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    // Same media-then-Barrier layout as code 14, but dispatched to onPaused.
                    if (0 != parcel.readInt()) {
                        barrier = Barrier.CREATOR.createFromParcel(parcel);
                    }
                    onPaused(media, barrier);
                    parcel1.writeNoException();
                    return true;
                case 16://TRANSACTION_onResuming
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    onResuming(media);
                    parcel1.writeNoException();
                    return true;
                case 17://TRANSACTION_onResumed
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    onResumed(media);
                    parcel1.writeNoException();
                    return true;
                case 18://TRANSACTION_onStopping
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    onStopping(media);
                    parcel1.writeNoException();
                    return true;
                case 19://TRANSACTION_onStopped
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    onStopped(media);
                    parcel1.writeNoException();
                    return true;
                case 20://TRANSACTION_onIdle
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    onIdle(media);
                    parcel1.writeNoException();
                    return true;
                case 21://TRANSACTION_onError
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    // The error flag follows the media exactly as the Barrier does in codes 14 and
                    // 15.
                    if (0 != parcel.readInt()) {
                        error = PlayerError.CREATOR.createFromParcel(parcel);
                    }
                    onError(media, error);
                    parcel1.writeNoException();
                    return true;
                case 22://TRANSACTION_onComplete
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (0 != parcel.readInt()) {
                        media = MediaWrapper.CREATOR.createFromParcel(parcel);
                    }
                    onComplete(media);
                    parcel1.writeNoException();
                    return true;
                case 23://TRANSACTION_onAllComplete
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    // The parcel holds only the token, as the proxy writes no arguments for code
                    // 23.
                    onAllComplete();
                    parcel1.writeNoException();
                    return true;
                case 24://TRANSACTION_onPlayerStateChanged
                    parcel.enforceInterface("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    // This case has no MediaWrapper, so the first flag after the token belongs to
                    // the PlayerState.
                    if (0 != parcel.readInt()) {
                        state = PlayerState.CREATOR.createFromParcel(parcel);
                    }
                    onPlayerStateChanged(state);
                    parcel1.writeNoException();
                    return true;
            }

            // Codes other than 1 through 24 and INTERFACE_TRANSACTION fall through to Binder's own
            // handling, which serves its built-in codes and otherwise returns false.
            return super.onTransact(code, parcel, parcel1, flag);
        }

        /**
         * The stub is itself the binder, so this is what travels to the sending process and later
         * reaches the proxy's remote field.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Sender-side implementation that turns each callback into a synchronous transaction on
         * the receiver's binder, encoding arguments in the order onTransact reads them.
         */
        private static class PlayerStateListenerProxy implements IPlayerStateListener {

            /**
             * The fallback is static, so every proxy instance shares it. The proxy uses it only
             * after a transact that returns false, and it is read through getDefaultImpl.
             */
            public static IPlayerStateListener sDefaultImpl;
            /**
             * This is the receiver's binder, and every callback on this proxy becomes a
             * transaction on it.
             */
            private IBinder remote;

            PlayerStateListenerProxy(IBinder iBinder) {
                remote = iBinder;
            }

            /**
             * Returns the remote binder rather than the proxy, so passing this listener on hands
             * over the receiver's binder.
             */
            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * The request and reply parcels come from Parcel's pool and are recycled in finally,
             * including when transact or readException throws; neither may be used after recycle.
             */
            @Override
            public void onSettingSource(MediaWrapper mediaWrapper) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    // The token goes first because the stub's enforceInterface reads it before any
                    // argument.
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    // A null argument is encoded as a lone 0 so the receiver can tell it apart
                    // from an object, whose fields follow a 1.
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Flag 0 makes this a two-way call, so this thread waits until the receiver's
                    // onTransact finishes. If transact returns false and a fallback is set, the
                    // fallback gets the call; otherwise readException rethrows any exception the
                    // receiver wrote into the reply.
                    if (!remote.transact(1, parcel, parcel1, 0) && PlayerStateListenerStub.getDefaultImpl() != null) {
                        PlayerStateListenerStub.getDefaultImpl().onSettingSource(mediaWrapper);
                    } else {
                        parcel1.readException();
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onSourceSet(MediaWrapper mediaWrapper) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // This is the same test as in onSettingSource, written the other way round.
                    // The reply is read when transact returned true or when no fallback is set,
                    // and the fallback runs only when transact returned false and one exists.
                    if (this.remote.transact(2, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onSourceSet(mediaWrapper);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onScheduling() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    // Only the token is written, because case 3 in onTransact reads nothing else.
                    if (!remote.transact(3, parcel, parcel1, 0) && PlayerStateListenerStub.getDefaultImpl() != null) {
                        PlayerStateListenerStub.getDefaultImpl().onScheduling();
                    } else {
                        parcel1.readException();
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onScheduled(MediaWrapper mediaWrapper) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 4 must stay paired with case 4 in onTransact, which reads the single
                    // media flag and object.
                    if (this.remote.transact(4, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onScheduled(mediaWrapper);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onLoadingDataSources(MediaWrapper mediaWrapper) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 5 carries the same one-media layout as codes 1, 2 and 4.
                    if (remote.transact(5, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onLoadingDataSources(mediaWrapper);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onDataSourcesLoaded(MediaWrapper mediaWrapper, DataSources dataSources)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // The data sources get their own flag after the media's flag and object. For
                    // example, (m, null) sends the token, then 1, then m, then 0, and the stub
                    // hands the callback m and null.
                    if (null != dataSources) {
                        parcel.writeInt(1);
                        dataSources.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (remote.transact(6, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        // The fallback receives the caller's original objects, not copies decoded
                        // from the parcel.
                        PlayerStateListenerStub.getDefaultImpl().onDataSourcesLoaded(mediaWrapper, dataSources);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onLoadingChannel(MediaWrapper mediaWrapper, Channel channel)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // The channel flag follows the whole media encoding, matching the read order
                    // of case 7.
                    if (null != channel) {
                        parcel.writeInt(1);
                        channel.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (this.remote.transact(7, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onLoadingChannel(mediaWrapper, channel);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onChannelLoaded(MediaWrapper mediaWrapper, Channel channel)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (null != channel) {
                        parcel.writeInt(1);
                        channel.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 8 uses the same media-then-channel layout as code 7 and differs only in
                    // which callback the stub invokes.
                    if (this.remote.transact(8, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onChannelLoaded(mediaWrapper, channel);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onVideoSizeResolved(MediaWrapper mediaWrapper, int width, int height)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // width is written before height, and the stub passes them back in that order.
                    parcel.writeInt(width);
                    parcel.writeInt(height);
                    // The two ints carry no presence flags, unlike the objects, and case 9 reads
                    // them directly after the media.
                    if (remote.transact(9, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onVideoSizeResolved(mediaWrapper, width, height);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onPlayingMedia(MediaWrapper mediaWrapper) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 10 must stay paired with case 10 in onTransact.
                    if (remote.transact(10, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onPlayingMedia(mediaWrapper);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onPlayingPatch(MediaWrapper mediaWrapper) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 11 carries one media argument, like code 10.
                    if (remote.transact(11, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onPlayingPatch(mediaWrapper);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onPreparing(MediaWrapper mediaWrapper) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 12 carries one media argument.
                    if (remote.transact(12, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onPreparing(mediaWrapper);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onPrepared(MediaWrapper mediaWrapper) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 13 carries one media argument.
                    if (remote.transact(13, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onPrepared(mediaWrapper);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onPausing(MediaWrapper mediaWrapper, Barrier barrier) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // The barrier flag comes after the media, which is the order case 14 reads it
                    // in.
                    if (null != barrier) {
                        parcel.writeInt(1);
                        barrier.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (remote.transact(14, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onPausing(mediaWrapper, barrier);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onPaused(MediaWrapper mediaWrapper, Barrier barrier) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (null != barrier) {
                        parcel.writeInt(1);
                        barrier.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 15 carries the same two flags as code 14, so case 15 decodes it
                    // identically before calling onPaused.
                    if (remote.transact(15, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onPaused(mediaWrapper, barrier);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onResuming(MediaWrapper mediaWrapper) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 16 carries one media argument.
                    if (remote.transact(16, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onResuming(mediaWrapper);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onResumed(MediaWrapper mediaWrapper) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 17 carries one media argument.
                    if (remote.transact(17, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onResumed(mediaWrapper);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onStopping(MediaWrapper mediaWrapper) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 18 carries one media argument.
                    if (remote.transact(18, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onStopping(mediaWrapper);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onStopped(MediaWrapper mediaWrapper) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 19 carries one media argument.
                    if (remote.transact(19, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onStopped(mediaWrapper);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onIdle(MediaWrapper mediaWrapper) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 20 carries one media argument.
                    if (remote.transact(20, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onIdle(mediaWrapper);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onError(MediaWrapper mediaWrapper, PlayerError playerError)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // The error flag follows the media, matching the read order of case 21.
                    if (null != playerError) {
                        parcel.writeInt(1);
                        playerError.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (remote.transact(21, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onError(mediaWrapper, playerError);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onComplete(MediaWrapper mediaWrapper) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    if (null != mediaWrapper) {
                        parcel.writeInt(1);
                        mediaWrapper.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 22 carries one media argument.
                    if (remote.transact(22, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onComplete(mediaWrapper);
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onAllComplete() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    // Code 23 sends only the token, and the fallback is likewise called with no
                    // arguments.
                    if (remote.transact(23, parcel, parcel1, 0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onAllComplete();
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onPlayerStateChanged(PlayerState playerState) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener");
                    // PlayerState is the only argument, so its flag follows the token directly.
                    if (null != playerState) {
                        parcel.writeInt(1);
                        playerState.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 24 is the highest code the stub handles; a code above it would go to
                    // Binder's default handling and make transact return false.
                    if (this.remote.transact(24, parcel, parcel1,
                            0) || PlayerStateListenerStub.getDefaultImpl() == null) {
                        parcel1.readException();
                    } else {
                        PlayerStateListenerStub.getDefaultImpl().onPlayerStateChanged(playerState);
                    }
                } finally {
                    // The reply is recycled before the request, and each parcel is released
                    // exactly once per call, whichever branch ran.
                    parcel1.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
