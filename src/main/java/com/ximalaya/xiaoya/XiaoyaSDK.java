package com.ximalaya.xiaoya;

import android.content.Context;

import androidx.annotation.Keep;

import com.ximalaya.xiaoya.internal.business.config.IConfigSdk;
import com.ximalaya.xiaoya.observer.ASRResultObserver;
import com.ximalaya.xiaoya.observer.ObserverManager;
import com.ximalaya.xiaoya.player.IPlayer;

/**
 * Entry point of the voice SDK: initialises the native engine, runs recognition (microphone ->
 * native VAD -> ASR socket) and registers result observers.
 */
@Keep
public final class XiaoyaSDK {

    /**
     * Upper end of the SDK's volume range.
     */
    private static final int MAX_VOLUME = 100;
    /**
     * Size of the slice the recorder copies into the output buffer before each feed.
     */
    private static final int FEED_FRAME_SIZE = 256;

    private static final XiaoyaSDK INSTANCE = new XiaoyaSDK();

    private Context context;
    private volatile boolean sdkInited;
    private volatile int initFailCode;
    private boolean playerEnabled = true;
    private IPlayer customPlayer;
    private AudioRecorder audioRecorder;
    private final byte[][] outputBuffer = new byte[1][FEED_FRAME_SIZE];
    private final byte[][] speexBuffer = new byte[1][FEED_FRAME_SIZE];

    private XiaoyaSDK() {
    }

    public static XiaoyaSDK getInstance() {
        return INSTANCE;
    }

    public static int getMaxVolume() {
        return MAX_VOLUME;
    }

    /**
     * Stores the config and starts the native engine. Returns the engine's result: 0 on success,
     * otherwise the code initFailCode() reports afterwards (-2: not enough storage).
     */
    public synchronized int init(Context context, Config config) {
        this.context = context.getApplicationContext();
        IConfigSdk configSdk = IConfigSdk.Holder.getIns();
        configSdk.setProductID(config.productID);
        configSdk.setProductSecret(config.productSecret);
        configSdk.setPlatformID(config.platformID);
        configSdk.setDeviceId(config.deviceId);
        int code = NativeFuncManager.initSdk(config.deviceId, configSdk.getUserId(), config.platformID);
        initFailCode = code;
        sdkInited = code == 0;
        if (sdkInited && audioRecorder == null) {
            audioRecorder = new AudioRecorder();
        }
        return code;
    }

    public boolean isSdkInited() {
        return sdkInited;
    }

    /**
     * Result of the last init; 0 when it succeeded or init was never called.
     */
    public int initFailCode() {
        return initFailCode;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Starts microphone capture and native recognition. Returns false before a successful init.
     */
    public synchronized boolean startRecognize() {
        if (!sdkInited) {
            return false;
        }
        NativeFuncManager.startRecognize();
        audioRecorder.start();
        return true;
    }

    public synchronized void stopRecognize() {
        if (!sdkInited) {
            return;
        }
        audioRecorder.stop();
        NativeFuncManager.stopRecognize();
    }

    /**
     * The buffer the recorder fills before each feed; slot 0 holds one frame.
     */
    public byte[][] getOutputBuffer() {
        return outputBuffer;
    }

    /**
     * Hands the frame in the output buffer to the native engine.
     */
    public void feed() {
        NativeFuncManager.write(outputBuffer, speexBuffer);
    }

    public String getAccessToken() {
        return IConfigSdk.Holder.getIns().getAccessToken();
    }

    public boolean isPlayerEnabled() {
        return playerEnabled;
    }

    /**
     * When false, the SDK's players accept every call without playing anything.
     */
    public void setPlayerEnabled(boolean playerEnabled) {
        this.playerEnabled = playerEnabled;
    }

    /**
     * The player the native engine uses instead of the built-in one; null for the built-in one.
     */
    public IPlayer getCustomPlayer() {
        return customPlayer;
    }

    public void setCustomPlayer(IPlayer customPlayer) {
        this.customPlayer = customPlayer;
    }

    public void addASRResultObserver(ASRResultObserver observer) {
        ObserverManager.getInstance().addASRResultObserver(observer);
    }

    public void removeASRResultObserver(ASRResultObserver observer) {
        ObserverManager.getInstance().removeASRResultObserver(observer);
    }

    /**
     * Product and device identity given to init.
     */
    @Keep
    public static class Config {
        private String productID;
        private String productSecret;
        private String platformID;
        private String deviceId;
        private String packageForLicense;

        public void setProductID(String productID) {
            this.productID = productID;
        }

        public void setProductSecret(String productSecret) {
            this.productSecret = productSecret;
        }

        public void setPlatformID(String platformID) {
            this.platformID = platformID;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        /**
         * Package name the licence is bound to.
         */
        public void setPackageForLicense(String packageForLicense) {
            this.packageForLicense = packageForLicense;
        }
    }
}
