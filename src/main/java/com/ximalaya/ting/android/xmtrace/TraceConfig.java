/*
 * Holds the settings that TraceConfigManager reads on every send: the app and device ids, the
 * debug switch, the extra text, the log mode and the service type. The nested builder requires
 * only a context and a delegate. Its with-methods fill in the rest, and build() copies all values
 * into a new TraceConfig.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Context;

/**
 * Settings the trace manager is started with. Built once with TraceConfigBuilder; only the device
 * id can be changed afterwards.
 */
public class TraceConfig {

    private final Context context;
    private final TraceDelegate delegate;
    private final String appId;
    /**
     * Not final, unlike the other fields, so setDeviceId can replace it after build.
     * TraceConfigManager reads it afresh for each event, and in log mode 1 puts it into that
     * event's data.
     */
    private String deviceId;
    private final boolean debugEnabled;
    private final String extra;
    /**
     * Defaults to 0 when the builder never sets it, which sends events through the EventUploader
     * path.
     */
    private final int logMode;
    private final int serviceType;

    /**
     * Copies each builder value at build time, so changes made to the builder after build() do not
     * reach this config.
     */
    private TraceConfig(TraceConfigBuilder builder) {
        this.context = builder.context;
        this.delegate = builder.delegate;
        this.appId = builder.appId;
        this.deviceId = builder.deviceId;
        this.debugEnabled = builder.debugEnabled;
        this.extra = builder.extra;
        this.logMode = builder.logMode;
        this.serviceType = builder.serviceType;
    }

    public Context getContext() {
        return context;
    }

    public TraceDelegate getDelegate() {
        return delegate;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Free text sent with every event, e.g. the server environment.
     */
    public String getExtra() {
        return extra;
    }

    /**
     * 1: events go to the delegate's log channel (reportData); any other value: events are
     * handed to the EventUploader.
     */
    public int getLogMode() {
        return logMode;
    }

    /**
     * Put into the event data as "serviceType", but only in log mode 1.
     */
    public int getServiceType() {
        return serviceType;
    }

    public static class TraceConfigBuilder {
        private final Context context;
        private final TraceDelegate delegate;
        private String appId;
        private String deviceId;
        private boolean debugEnabled;
        private String extra;
        private int logMode;
        private int serviceType;

        /**
         * The constructor takes the only required values, and nothing here checks them for null.
         * TraceConfigManager drops events when the delegate is null or reports itself disabled.
         */
        public TraceConfigBuilder(Context context, TraceDelegate delegate) {
            this.context = context;
            this.delegate = delegate;
        }

        public TraceConfigBuilder withAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TraceConfigBuilder withDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public TraceConfigBuilder withDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public TraceConfigBuilder withExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public TraceConfigBuilder withLogMode(int logMode) {
            this.logMode = logMode;
            return this;
        }

        public TraceConfigBuilder withServiceType(int serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        /**
         * May be called more than once; each call makes a separate config from the builder's
         * current values.
         */
        public TraceConfig build() {
            return new TraceConfig(this);
        }
    }
}
