/*
 * Carries player commands and queries across the binder boundary. A client gets an IPlayerManager
 * from PlayerManagerStub.asInterface, which returns either the stub itself in the same process or
 * a Proxy that packs each call into a Parcel and sends it with a transaction code. On the service
 * side, onTransact switches on that code, reads the arguments in the same order, calls the method
 * the service implements and writes the result back. Proxy, onTransact and the TRANSACTION_
 * constants must stay in step: codes, argument order and null flags are matched only by position,
 * never by name.
 */
package com.ximalaya.ting.kid.playerservice;

import android.view.Surface;

import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.listener.IActionAvailabilityListener;
import com.ximalaya.ting.kid.playerservice.listener.IConfigurationListener;
import com.ximalaya.ting.kid.playerservice.listener.IEnvListener;
import com.ximalaya.ting.kid.playerservice.listener.IMediaCacheListener;
import com.ximalaya.ting.kid.playerservice.listener.IPlayerChannelListener;
import com.ximalaya.ting.kid.playerservice.listener.IPlayerStateListener;
import com.ximalaya.ting.kid.playerservice.listener.IProgressListener;
import com.ximalaya.ting.kid.playerservice.listener.ITimerListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Env;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.Snapshot;
import com.ximalaya.ting.kid.playerservice.model.Timer;
import com.ximalaya.ting.kid.playerservice.model.config.Configuration;

/**
 * Binder interface of the player living in the player service process. Commands are handed to the
 * player's message loop; queries return the state at the time of the call. Listeners are
 * registered as binders, so a client in another process gets its callbacks through them.
 */
public interface IPlayerManager extends android.os.IInterface {

    /**
     * media travels first, behind a presence flag, so a null media reaches the service as null.
     * seekTo follows as a plain int and is always delivered.
     */
    void setSource(MediaWrapper media, int seekTo) throws android.os.RemoteException;

    /**
     * A null result from the service comes back to the caller as null, marked by a 0 flag in the
     * reply instead of a parcelled MediaWrapper.
     */
    MediaWrapper getSource() throws android.os.RemoteException;

    /**
     * Uses the same encoding as getSource but has its own transaction code, so the two stay
     * separate queries on the wire.
     */
    MediaWrapper getCurrentMedia() throws android.os.RemoteException;

    /**
     * A null type is allowed: it is sent as a 0 flag and reaches the service's schedule as null.
     */
    void schedule(SchedulingType type) throws android.os.RemoteException;

    /**
     * The answer crosses as an int, 1 for true and 0 for false, and the proxy reads any nonzero
     * value as true.
     */
    boolean hasNext() throws android.os.RemoteException;

    boolean hasPrev() throws android.os.RemoteException;

    /**
     * The flag crosses as an int, 1 or 0, so pause(true) and pause(false) share one transaction
     * code.
     */
    void pause(boolean paused) throws android.os.RemoteException;

    /**
     * Sends no arguments and gets no result; only the interface token and any exception from the
     * service travel.
     */
    void resume() throws android.os.RemoteException;

    void stop() throws android.os.RemoteException;

    void retry() throws android.os.RemoteException;

    /**
     * position is sent as a raw int, and this layer passes any value on, negative ones included,
     * without checks.
     */
    void seekTo(int position) throws android.os.RemoteException;

    /**
     * channel may be null; it crosses as a 0 flag and arrives at the service as null.
     */
    void switchChannel(Channel channel) throws android.os.RemoteException;

    Channel getCurrentChannel() throws android.os.RemoteException;

    DataSources getDataSources() throws android.os.RemoteException;

    /**
     * Surface is Parcelable, so a surface from the client process can be handed to the player;
     * null arrives as null.
     */
    void bindSurface(Surface surface) throws android.os.RemoteException;

    PlayerState getPlayerState() throws android.os.RemoteException;

    Snapshot getSnapshot() throws android.os.RemoteException;

    /**
     * The int getters have no presence flag, so these calls always return a number, never null.
     */
    int getInitPosition() throws android.os.RemoteException;

    int getPlayingPosition() throws android.os.RemoteException;

    int getPlayingDuration() throws android.os.RemoteException;

    int getBufferingProgress() throws android.os.RemoteException;

    /**
     * putBarrier sends a whole Barrier while removeBarrier sends only a String. The binder layer
     * passes each one as given and does nothing to relate the two.
     */
    void putBarrier(Barrier cause) throws android.os.RemoteException;

    void removeBarrier(String cause) throws android.os.RemoteException;

    /**
     * The list crosses as a typed list of Barrier parcels. A null list from the service arrives as
     * null, and an empty one as an empty ArrayList.
     */
    java.util.List<Barrier> getBarriers() throws android.os.RemoteException;

    /**
     * key and value travel as two strings in that order, and either one may be null.
     */
    void putEnv(String key, String value) throws android.os.RemoteException;

    void removeEnv(String key) throws android.os.RemoteException;

    /**
     * Env crosses behind a presence flag, so setEnv(null) reaches the service as null.
     */
    void setEnv(Env env) throws android.os.RemoteException;

    Env getEnv() throws android.os.RemoteException;

    /**
     * configuration may be null and crosses as a 0 flag.
     */
    void setConfiguration(Configuration configuration) throws android.os.RemoteException;

    Configuration getConfiguration() throws android.os.RemoteException;

    /**
     * timer may be null and crosses behind the same 1/0 flag as the other model types.
     */
    void setTimer(Timer timer) throws android.os.RemoteException;

    void clearTimer() throws android.os.RemoteException;

    Timer getCurrentTimer() throws android.os.RemoteException;

    /**
     * The binder of the client; the player stops when that client dies.
     */
    void setAliveBinder(android.os.IBinder binder) throws android.os.RemoteException;

    /**
     * Returns the service's boolean answer. A null listener is sent as a null binder rather than
     * refused on the client side.
     */
    boolean registerPlayerStateListener(IPlayerStateListener listener) throws android.os.RemoteException;

    boolean unregisterPlayerStateListener(IPlayerStateListener listener) throws android.os.RemoteException;

    /**
     * Same binder encoding as the player state listener, with its own code and its own listener
     * type on the service side.
     */
    boolean registerPlayerChannelListener(IPlayerChannelListener listener) throws android.os.RemoteException;

    boolean unregisterPlayerChannelListener(IPlayerChannelListener listener) throws android.os.RemoteException;

    boolean registerActionAvailabilityListener(IActionAvailabilityListener listener) throws android.os.RemoteException;

    boolean unregisterActionAvailabilityListener(IActionAvailabilityListener listener) throws android.os.RemoteException;

    boolean registerConfigurationListener(IConfigurationListener listener) throws android.os.RemoteException;

    boolean unregisterConfigurationListener(IConfigurationListener listener) throws android.os.RemoteException;

    /**
     * Like every register/unregister pair here, the boolean comes back from the implementation as
     * 1 or 0 and is read as nonzero means true.
     */
    boolean registerProgressListener(IProgressListener listener) throws android.os.RemoteException;

    boolean unregisterProgressListener(IProgressListener listener) throws android.os.RemoteException;

    boolean registerMediaCacheListener(IMediaCacheListener listener) throws android.os.RemoteException;

    boolean unregisterMediaCacheListener(IMediaCacheListener listener) throws android.os.RemoteException;

    boolean registerTimerListener(ITimerListener listener) throws android.os.RemoteException;

    boolean unregisterTimerListener(ITimerListener listener) throws android.os.RemoteException;

    boolean registerEnvListener(IEnvListener listener) throws android.os.RemoteException;

    boolean unregisterEnvListener(IEnvListener listener) throws android.os.RemoteException;

    /**
     * Local-side implementation stub: a Binder that unpacks incoming transactions and calls the
     * methods above.
     */
    abstract class PlayerManagerStub extends android.os.Binder implements IPlayerManager {

        /**
         * The token that each Proxy call writes first and each onTransact case checks with
         * enforceInterface. attachInterface and queryLocalInterface also match on it, so changing
         * it on only one side makes every call fail.
         */
        private static final String DESCRIPTOR = "com.ximalaya.ting.kid.playerservice.IPlayerManager";

        /**
         * Construct the stub and attach it to the interface.
         */
        public PlayerManagerStub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on this binder
            // returns the stub itself. asInterface relies on this to skip the Proxy in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a IPlayerManager interface, generating a proxy if needed.
         */
        public static IPlayerManager asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // Finds a local object only when the binder lives in this process and was registered
            // under DESCRIPTOR; for a remote binder the result is null.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The local object is used as it is, so calls become plain method calls with no
            // parcels.
            if (((iin != null) && (iin instanceof IPlayerManager))) {
                return ((IPlayerManager) iin);
            }
            // For a remote binder, a new Proxy is made on each call, and every method goes through
            // transact.
            return new IPlayerManager.PlayerManagerStub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub is its own binder, and this is what is handed to clients.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            // code is one of the TRANSACTION_ constants sent by Proxy; each case reads its
            // arguments in exactly the order the Proxy wrote them.
            switch (code) {
                // The framework's descriptor query is answered with the token, without an
                // interface check first.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_setSource: {
                    // Reads the token the Proxy wrote first and throws if it is not DESCRIPTOR.
                    // This also moves the read position past the token to the arguments.
                    data.enforceInterface(descriptor);
                    MediaWrapper _arg0;
                    // 1 means a MediaWrapper follows and 0 means the caller passed null. Reading
                    // must follow this flag, or every later read would be out of place.
                    if ((0 != data.readInt())) {
                        _arg0 = MediaWrapper.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // seekTo was written after media, so it is read after it.
                    int _arg1 = data.readInt();
                    this.setSource(_arg0, _arg1);
                    // Even with no result, the no-exception header is needed, because
                    // Proxy.readException reads it before anything else.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSource: {
                    data.enforceInterface(descriptor);
                    MediaWrapper _result = this.getSource();
                    reply.writeNoException();
                    // The 1/0 flag lets a null result reach the caller as null.
                    // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is a
                    // return value.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getCurrentMedia: {
                    data.enforceInterface(descriptor);
                    // Same reply layout as getSource: the no-exception header, then the flag, then
                    // the MediaWrapper if the flag is 1.
                    MediaWrapper _result = this.getCurrentMedia();
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_schedule: {
                    data.enforceInterface(descriptor);
                    SchedulingType _arg0;
                    // The same presence flag as setSource; a 0 flag hands null to schedule.
                    if ((0 != data.readInt())) {
                        _arg0 = SchedulingType.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.schedule(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hasNext: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.hasNext();
                    reply.writeNoException();
                    // true becomes 1 and false becomes 0, and Proxy.hasNext reads any nonzero
                    // value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_hasPrev: {
                    data.enforceInterface(descriptor);
                    // Mirrors hasNext under its own code, with the same 1/0 reply.
                    boolean _result = this.hasPrev();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(descriptor);
                    // The boolean was sent as an int, and any nonzero value counts as true here.
                    boolean _arg0 = (0 != data.readInt());
                    this.pause(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resume: {
                    data.enforceInterface(descriptor);
                    // No arguments follow the token; the reply holds only the no-exception header.
                    this.resume();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(descriptor);
                    // Same empty body as resume; only the transaction code differs.
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_retry: {
                    data.enforceInterface(descriptor);
                    // No arguments and no result; the header still has to be written for
                    // Proxy.readException.
                    this.retry();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_seekTo: {
                    data.enforceInterface(descriptor);
                    // A plain int with no flag; whatever the client sent is passed to seekTo.
                    int _arg0 = data.readInt();
                    this.seekTo(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_switchChannel: {
                    data.enforceInterface(descriptor);
                    Channel _arg0;
                    // A 0 flag gives switchChannel a null channel.
                    if ((0 != data.readInt())) {
                        _arg0 = Channel.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.switchChannel(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentChannel: {
                    data.enforceInterface(descriptor);
                    Channel _result = this.getCurrentChannel();
                    reply.writeNoException();
                    // A null channel comes back to the caller as a 0 flag.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getDataSources: {
                    data.enforceInterface(descriptor);
                    DataSources _result = this.getDataSources();
                    reply.writeNoException();
                    // Same return encoding as the other model getters: flag, then the parcelled
                    // DataSources.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_bindSurface: {
                    data.enforceInterface(descriptor);
                    Surface _arg0;
                    if ((0 != data.readInt())) {
                        // Surface has its own CREATOR, so it is rebuilt from the parcel like the
                        // model types.
                        _arg0 = Surface.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.bindSurface(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPlayerState: {
                    data.enforceInterface(descriptor);
                    PlayerState _result = this.getPlayerState();
                    reply.writeNoException();
                    // PlayerState is returned behind a presence flag, so the service may answer
                    // null.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getSnapshot: {
                    data.enforceInterface(descriptor);
                    Snapshot _result = this.getSnapshot();
                    reply.writeNoException();
                    // Snapshot goes back the same way, with a 0 flag when the service returns
                    // null.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getInitPosition: {
                    data.enforceInterface(descriptor);
                    int _result = this.getInitPosition();
                    reply.writeNoException();
                    // A plain int written right after the no-exception header; it has no flag
                    // because an int cannot be null.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPlayingPosition: {
                    data.enforceInterface(descriptor);
                    int _result = this.getPlayingPosition();
                    reply.writeNoException();
                    // The same layout as getInitPosition under its own code.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPlayingDuration: {
                    data.enforceInterface(descriptor);
                    int _result = this.getPlayingDuration();
                    reply.writeNoException();
                    // The duration also crosses as a bare int after the header.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getBufferingProgress: {
                    data.enforceInterface(descriptor);
                    int _result = this.getBufferingProgress();
                    reply.writeNoException();
                    // The last of the four int getters, with an identical reply layout.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_putBarrier: {
                    data.enforceInterface(descriptor);
                    Barrier _arg0;
                    // putBarrier may receive null when the client sent a 0 flag.
                    if ((0 != data.readInt())) {
                        _arg0 = Barrier.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.putBarrier(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeBarrier: {
                    data.enforceInterface(descriptor);
                    // readString returns null when the Proxy wrote a null cause.
                    String _arg0 = data.readString();
                    this.removeBarrier(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getBarriers: {
                    data.enforceInterface(descriptor);
                    java.util.List<Barrier> _result = this.getBarriers();
                    reply.writeNoException();
                    // writeTypedList writes the size and then each Barrier behind its own presence
                    // flag. A null list is written as size -1, which Proxy's createTypedArrayList
                    // reads back as null.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_putEnv: {
                    data.enforceInterface(descriptor);
                    // key is read first and value second, in the order Proxy.putEnv wrote them.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.putEnv(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeEnv: {
                    data.enforceInterface(descriptor);
                    // A single string, possibly null, is read after the token.
                    String _arg0 = data.readString();
                    this.removeEnv(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setEnv: {
                    data.enforceInterface(descriptor);
                    Env _arg0;
                    // A 0 flag hands setEnv a null Env.
                    if ((0 != data.readInt())) {
                        _arg0 = Env.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.setEnv(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getEnv: {
                    data.enforceInterface(descriptor);
                    Env _result = this.getEnv();
                    reply.writeNoException();
                    // Env comes back behind a flag, so a null Env from the service reaches the
                    // client as null.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setConfiguration: {
                    data.enforceInterface(descriptor);
                    Configuration _arg0;
                    // A 0 flag gives setConfiguration null.
                    if ((0 != data.readInt())) {
                        _arg0 = Configuration.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.setConfiguration(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getConfiguration: {
                    data.enforceInterface(descriptor);
                    Configuration _result = this.getConfiguration();
                    reply.writeNoException();
                    // Configuration returns with the same 1/0 flag encoding.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setTimer: {
                    data.enforceInterface(descriptor);
                    Timer _arg0;
                    // A 0 flag gives setTimer null.
                    if ((0 != data.readInt())) {
                        _arg0 = Timer.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.setTimer(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearTimer: {
                    data.enforceInterface(descriptor);
                    // No arguments; clearTimer is called as soon as the token checks out.
                    this.clearTimer();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentTimer: {
                    data.enforceInterface(descriptor);
                    Timer _result = this.getCurrentTimer();
                    reply.writeNoException();
                    // A null timer from the service is sent as a 0 flag.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setAliveBinder: {
                    data.enforceInterface(descriptor);
                    // The client's binder is passed on as it arrived, not wrapped in any
                    // interface, so the implementation works with the raw IBinder.
                    android.os.IBinder _arg0 = data.readStrongBinder();
                    this.setAliveBinder(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerPlayerStateListener: {
                    data.enforceInterface(descriptor);
                    // readStrongBinder returns the client's listener binder, or null if the Proxy
                    // wrote null. The listener type's asInterface builds the object handed to the
                    // implementation, so for a caller in another process it is not the caller's
                    // own instance.
                    IPlayerStateListener _arg0 = IPlayerStateListener.PlayerStateListenerStub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerPlayerStateListener(_arg0);
                    reply.writeNoException();
                    // The implementation's boolean crosses back as 1 or 0.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_unregisterPlayerStateListener: {
                    data.enforceInterface(descriptor);
                    // The binder arrives again and goes through the same asInterface step as at
                    // registration before it reaches unregisterPlayerStateListener.
                    IPlayerStateListener _arg0 = IPlayerStateListener.PlayerStateListenerStub.asInterface(data.readStrongBinder());
                    boolean _result = this.unregisterPlayerStateListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_registerPlayerChannelListener: {
                    data.enforceInterface(descriptor);
                    // The channel listener is rebuilt by IPlayerChannelListener.Stub.asInterface,
                    // while the state listener above uses PlayerStateListenerStub; each listener
                    // kind has its own converter.
                    IPlayerChannelListener _arg0 = IPlayerChannelListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerPlayerChannelListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_unregisterPlayerChannelListener: {
                    data.enforceInterface(descriptor);
                    IPlayerChannelListener _arg0 = IPlayerChannelListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.unregisterPlayerChannelListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_registerActionAvailabilityListener: {
                    data.enforceInterface(descriptor);
                    // Same binder-to-listener step, through the action availability listener's own
                    // Stub.
                    IActionAvailabilityListener _arg0 = IActionAvailabilityListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerActionAvailabilityListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_unregisterActionAvailabilityListener: {
                    data.enforceInterface(descriptor);
                    IActionAvailabilityListener _arg0 = IActionAvailabilityListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.unregisterActionAvailabilityListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_registerConfigurationListener: {
                    data.enforceInterface(descriptor);
                    // The configuration listener binder is turned into an IConfigurationListener
                    // before it is registered.
                    IConfigurationListener _arg0 = IConfigurationListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerConfigurationListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_unregisterConfigurationListener: {
                    data.enforceInterface(descriptor);
                    IConfigurationListener _arg0 = IConfigurationListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.unregisterConfigurationListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_registerProgressListener: {
                    data.enforceInterface(descriptor);
                    // The progress listener arrives as a binder and is wrapped by its
                    // Stub.asInterface.
                    IProgressListener _arg0 = IProgressListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerProgressListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_unregisterProgressListener: {
                    data.enforceInterface(descriptor);
                    IProgressListener _arg0 = IProgressListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.unregisterProgressListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_registerMediaCacheListener: {
                    data.enforceInterface(descriptor);
                    // The media cache listener goes through the same read-then-wrap step.
                    IMediaCacheListener _arg0 = IMediaCacheListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerMediaCacheListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_unregisterMediaCacheListener: {
                    data.enforceInterface(descriptor);
                    IMediaCacheListener _arg0 = IMediaCacheListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.unregisterMediaCacheListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_registerTimerListener: {
                    data.enforceInterface(descriptor);
                    // The timer listener binder is wrapped by ITimerListener.Stub.asInterface.
                    ITimerListener _arg0 = ITimerListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerTimerListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_unregisterTimerListener: {
                    data.enforceInterface(descriptor);
                    ITimerListener _arg0 = ITimerListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.unregisterTimerListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_registerEnvListener: {
                    data.enforceInterface(descriptor);
                    // The env listener is the last listener kind, with the same read, wrap and 1/0
                    // reply.
                    IEnvListener _arg0 = IEnvListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerEnvListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_unregisterEnvListener: {
                    data.enforceInterface(descriptor);
                    IEnvListener _arg0 = IEnvListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.unregisterEnvListener(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    // Any other code, including ones this class does not define, goes to
                    // Binder.onTransact, which returns false for codes it does not handle.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * The client-side IPlayerManager for a binder in another process. Each method writes the
         * token and its arguments into a pooled Parcel, calls transact and reads the reply in the
         * order onTransact wrote it.
         */
        private static class Proxy implements IPlayerManager {

            /**
             * The remote binder that every call is sent through.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder, not this object, so passing the proxy on hands over
                // the same service.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                // The token that every call here writes first.
                return DESCRIPTOR;
            }

            @Override
            public void setSource(MediaWrapper media, int seekTo) throws android.os.RemoteException {
                // Both parcels come from the Parcel pool and go back to it in finally, whether
                // transact succeeds or throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // Must come before the arguments, because onTransact's enforceInterface reads
                    // it first.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the 1/0 presence flag that onTransact reads before deciding whether
                    // to build a MediaWrapper.
                    if ((media != null)) {
                        _data.writeInt(1);
                        // Flags 0 here: the object is an argument, not a return value.
                        media.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(seekTo);
                    // Flags 0 makes this a blocking call that waits for the service to finish.
                    mRemote.transact(PlayerManagerStub.TRANSACTION_setSource, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply; otherwise it only
                    // moves past the no-exception header.
                    _reply.readException();
                } finally {
                    // Reply and data are recycled here and are not touched afterwards.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public MediaWrapper getSource() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                // _result is read while the reply is still live and returned only after finally
                // has recycled both parcels.
                MediaWrapper _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_getSource, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag means the service returned null.
                    if ((0 != _reply.readInt())) {
                        _result = MediaWrapper.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public MediaWrapper getCurrentMedia() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                MediaWrapper _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_getCurrentMedia, _data, _reply, 0);
                    _reply.readException();
                    // The same flag check as getSource; CREATOR builds the MediaWrapper only when
                    // the flag is 1.
                    if ((0 != _reply.readInt())) {
                        _result = MediaWrapper.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void schedule(SchedulingType type) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null type is written as a lone 0, with no object after it.
                    if ((type != null)) {
                        _data.writeInt(1);
                        type.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(PlayerManagerStub.TRANSACTION_schedule, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean hasNext() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_hasNext, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int counts as true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean hasPrev() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_hasPrev, _data, _reply, 0);
                    _reply.readException();
                    // The same nonzero-means-true reading as hasNext.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void pause(boolean paused) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0.
                    _data.writeInt(((paused) ? (1) : (0)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_pause, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resume() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; readException still surfaces any error from the
                    // service.
                    mRemote.transact(PlayerManagerStub.TRANSACTION_resume, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same empty request as resume under the stop code.
                    mRemote.transact(PlayerManagerStub.TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void retry() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Empty request under the retry code.
                    mRemote.transact(PlayerManagerStub.TRANSACTION_retry, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void seekTo(int position) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // position goes out as a raw int right after the token.
                    _data.writeInt(position);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_seekTo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void switchChannel(Channel channel) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null channel is sent as a 0 flag with nothing after it.
                    if ((channel != null)) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(PlayerManagerStub.TRANSACTION_switchChannel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Channel getCurrentChannel() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Channel _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_getCurrentChannel, _data, _reply, 0);
                    _reply.readException();
                    // A 1 flag means a Channel follows in the reply.
                    if ((0 != _reply.readInt())) {
                        _result = Channel.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public DataSources getDataSources() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                DataSources _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_getDataSources, _data, _reply, 0);
                    _reply.readException();
                    // DataSources is rebuilt by its CREATOR only when the flag is nonzero.
                    if ((0 != _reply.readInt())) {
                        _result = DataSources.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void bindSurface(Surface surface) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A Surface is parcelled behind a flag like the model types, and null is sent
                    // as 0.
                    if ((surface != null)) {
                        _data.writeInt(1);
                        surface.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(PlayerManagerStub.TRANSACTION_bindSurface, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public PlayerState getPlayerState() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                PlayerState _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_getPlayerState, _data, _reply, 0);
                    _reply.readException();
                    // PlayerState is null on a 0 flag and parcelled otherwise.
                    if ((0 != _reply.readInt())) {
                        _result = PlayerState.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Snapshot getSnapshot() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Snapshot _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_getSnapshot, _data, _reply, 0);
                    _reply.readException();
                    // Snapshot follows the same flag rule.
                    if ((0 != _reply.readInt())) {
                        _result = Snapshot.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getInitPosition() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_getInitPosition, _data, _reply, 0);
                    _reply.readException();
                    // The int comes straight after the header, with no flag to read.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getPlayingPosition() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_getPlayingPosition, _data, _reply, 0);
                    _reply.readException();
                    // The playing position is read as a bare int.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getPlayingDuration() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_getPlayingDuration, _data, _reply, 0);
                    _reply.readException();
                    // The duration is read as a bare int.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getBufferingProgress() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_getBufferingProgress, _data, _reply, 0);
                    _reply.readException();
                    // The buffering progress is read as a bare int.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void putBarrier(Barrier cause) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null cause is sent as 0; otherwise the Barrier is parcelled after a 1.
                    if ((cause != null)) {
                        _data.writeInt(1);
                        cause.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(PlayerManagerStub.TRANSACTION_putBarrier, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeBarrier(String cause) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, and onTransact's readString gives it back as null.
                    _data.writeString(cause);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_removeBarrier, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public java.util.List<Barrier> getBarriers() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<Barrier> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_getBarriers, _data, _reply, 0);
                    _reply.readException();
                    // Reads the size written by writeTypedList; a size of -1 gives null, otherwise
                    // each entry is read behind its own flag.
                    _result = _reply.createTypedArrayList(Barrier.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void putEnv(String key, String value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // key first, then value, matching the two readString calls in onTransact.
                    _data.writeString(key);
                    _data.writeString(value);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_putEnv, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeEnv(String key) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A single, possibly null string after the token.
                    _data.writeString(key);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_removeEnv, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setEnv(Env env) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Env goes behind a 1/0 flag, like every other Parcelable argument here.
                    if ((env != null)) {
                        _data.writeInt(1);
                        env.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(PlayerManagerStub.TRANSACTION_setEnv, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Env getEnv() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Env _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_getEnv, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag in the reply gives the caller null.
                    if ((0 != _reply.readInt())) {
                        _result = Env.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setConfiguration(Configuration configuration) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null configuration is sent as a lone 0.
                    if ((configuration != null)) {
                        _data.writeInt(1);
                        configuration.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(PlayerManagerStub.TRANSACTION_setConfiguration, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Configuration getConfiguration() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Configuration _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_getConfiguration, _data, _reply, 0);
                    _reply.readException();
                    // Configuration is rebuilt by its CREATOR only on a nonzero flag.
                    if ((0 != _reply.readInt())) {
                        _result = Configuration.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setTimer(Timer timer) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null timer is sent as a lone 0.
                    if ((timer != null)) {
                        _data.writeInt(1);
                        timer.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(PlayerManagerStub.TRANSACTION_setTimer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearTimer() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Empty request under the clearTimer code.
                    mRemote.transact(PlayerManagerStub.TRANSACTION_clearTimer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Timer getCurrentTimer() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Timer _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_getCurrentTimer, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag means no timer came back.
                    if ((0 != _reply.readInt())) {
                        _result = Timer.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setAliveBinder(android.os.IBinder binder) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeStrongBinder sends the binder itself, and onTransact reads it back with
                    // readStrongBinder.
                    _data.writeStrongBinder(binder);
                    mRemote.transact(PlayerManagerStub.TRANSACTION_setAliveBinder, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerPlayerStateListener(IPlayerStateListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The listener crosses as its binder; a null listener becomes a null binder,
                    // not an exception here.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_registerPlayerStateListener, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean unregisterPlayerStateListener(IPlayerStateListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Unregistering sends the same binder as registration, so the service side
                    // sees the same remote object.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_unregisterPlayerStateListener, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean registerPlayerChannelListener(IPlayerChannelListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The channel listener goes out as its binder in the same way.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_registerPlayerChannelListener, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean unregisterPlayerChannelListener(IPlayerChannelListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same binder that registerPlayerChannelListener sent.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_unregisterPlayerChannelListener, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean registerActionAvailabilityListener(IActionAvailabilityListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The action availability listener is sent as its binder.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_registerActionAvailabilityListener, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean unregisterActionAvailabilityListener(IActionAvailabilityListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Unregistering sends the binder used at registration.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_unregisterActionAvailabilityListener, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean registerConfigurationListener(IConfigurationListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The configuration listener is sent as its binder.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_registerConfigurationListener, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean unregisterConfigurationListener(IConfigurationListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Unregistering sends the binder used at registration.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_unregisterConfigurationListener, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean registerProgressListener(IProgressListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The progress listener is sent as its binder.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_registerProgressListener, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean unregisterProgressListener(IProgressListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Unregistering sends the binder used at registration.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_unregisterProgressListener, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean registerMediaCacheListener(IMediaCacheListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The media cache listener is sent as its binder.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_registerMediaCacheListener, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean unregisterMediaCacheListener(IMediaCacheListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Unregistering sends the binder used at registration.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_unregisterMediaCacheListener, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean registerTimerListener(ITimerListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The timer listener is sent as its binder.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_registerTimerListener, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean unregisterTimerListener(ITimerListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Unregistering sends the binder used at registration.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_unregisterTimerListener, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean registerEnvListener(IEnvListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The env listener is sent as its binder.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_registerEnvListener, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean unregisterEnvListener(IEnvListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The last method; the boolean that follows is read as nonzero means true,
                    // like every other register and unregister call.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(PlayerManagerStub.TRANSACTION_unregisterEnvListener, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION, which is 1, and run in method order, so setSource
         * is 1. Proxy and onTransact share these constants, and a client and service built with
         * different numbering would call the wrong method.
         */
        static final int TRANSACTION_setSource = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getSource = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getCurrentMedia = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_schedule = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_hasNext = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_hasPrev = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_pause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_resume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_retry = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        /**
         * Worked value: FIRST_CALL_TRANSACTION + 10 = 11 for seekTo.
         */
        static final int TRANSACTION_seekTo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_switchChannel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getCurrentChannel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getDataSources = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_bindSurface = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getPlayerState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getSnapshot = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_getInitPosition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_getPlayingPosition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_getPlayingDuration = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_getBufferingProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_putBarrier = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_removeBarrier = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_getBarriers = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_putEnv = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_removeEnv = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_setEnv = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_getEnv = (android.os.IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_setConfiguration = (android.os.IBinder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_getConfiguration = (android.os.IBinder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_setTimer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_clearTimer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_getCurrentTimer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 32);
        /**
         * setAliveBinder is code 34, between the timer calls and the listener pairs.
         */
        static final int TRANSACTION_setAliveBinder = (android.os.IBinder.FIRST_CALL_TRANSACTION + 33);
        /**
         * Register and unregister codes alternate from here on, so each register code is even (34
         * + 2k) and its unregister partner is the odd code after it.
         */
        static final int TRANSACTION_registerPlayerStateListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 34);
        static final int TRANSACTION_unregisterPlayerStateListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 35);
        static final int TRANSACTION_registerPlayerChannelListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 36);
        static final int TRANSACTION_unregisterPlayerChannelListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 37);
        static final int TRANSACTION_registerActionAvailabilityListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 38);
        static final int TRANSACTION_unregisterActionAvailabilityListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 39);
        static final int TRANSACTION_registerConfigurationListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 40);
        static final int TRANSACTION_unregisterConfigurationListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 41);
        static final int TRANSACTION_registerProgressListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 42);
        static final int TRANSACTION_unregisterProgressListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 43);
        static final int TRANSACTION_registerMediaCacheListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 44);
        static final int TRANSACTION_unregisterMediaCacheListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 45);
        static final int TRANSACTION_registerTimerListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 46);
        static final int TRANSACTION_unregisterTimerListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 47);
        static final int TRANSACTION_registerEnvListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 48);
        /**
         * The highest code in use is 1 + 49 = 50. Adding a method at the end leaves every existing
         * code unchanged, while inserting one in the middle shifts every later code.
         */
        static final int TRANSACTION_unregisterEnvListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 49);
    }
}
