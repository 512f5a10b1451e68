package com.jaltalor.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * Process-wide device id. A custom id, when set, wins. Otherwise the id is kept in preferences
 * and created or renewed by the configured DeviceIdProvider; its device token, when present, is
 * the id handed out.
 */
public class DeviceIdUtil {

    public interface DeviceIdProvider {
        DeviceId createDeviceId(DeviceId oldDeviceId);

        boolean validDeviceId(DeviceId deviceId);
    }

    public static class DeviceId {
        private final String id;
        private final String deviceIdType;
        private final String deviceToken;

        public DeviceId(String id, String deviceIdType, String deviceToken) {
            this.id = id;
            this.deviceIdType = deviceIdType;
            this.deviceToken = deviceToken;
        }

        public String getId() {
            return id;
        }

        public String getDeviceIdType() {
            return deviceIdType;
        }

        public String getDeviceToken() {
            return deviceToken;
        }
    }

    /**
     * Keeps a valid old id; otherwise uses the Android id, or a random UUID when there is none.
     */
    public static class DefaultDeviceIdProvider implements DeviceIdProvider {
        private final Context context;

        public DefaultDeviceIdProvider(Context context) {
            this.context = context;
        }

        @Override
        public DeviceId createDeviceId(DeviceId oldDeviceId) {
            if (validDeviceId(oldDeviceId)) {
                return new DeviceId(oldDeviceId.getId(), oldDeviceId.getDeviceIdType(), null);
            }
            String androidId = readAndroidId(context);
            if (!TextUtils.isEmpty(androidId)) {
                return new DeviceId(androidId, "androidId", null);
            }
            return new DeviceId(UUID.randomUUID().toString(), "uuid", null);
        }

        @Override
        public boolean validDeviceId(DeviceId deviceId) {
            return deviceId != null && !TextUtils.isEmpty(deviceId.getId());
        }
    }

    private static final String PREFS = "jaltalor_device_id";

    private static volatile String customDeviceId;

    private static Class<? extends DeviceIdProvider> providerClass = DefaultDeviceIdProvider.class;

    private static volatile DeviceIdUtil instance;

    private final Context context;

    private final DeviceIdProvider provider;

    private DeviceId deviceId;

    public static void setCustomDeviceId(String id) {
        customDeviceId = id;
    }

    /**
     * Takes effect for the instance created after this call. The class needs a public
     * (Context) constructor.
     */
    public static void setDeviceIdProvider(Class<? extends DeviceIdProvider> clazz) {
        providerClass = clazz;
    }

    public static DeviceIdUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceIdUtil.class) {
                if (instance == null) {
                    instance = new DeviceIdUtil(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private DeviceIdUtil(Context context) {
        this.context = context;
        DeviceIdProvider p;
        try {
            p = providerClass.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            Log.w("DeviceIdUtil", "provider " + providerClass + " not created", e);
            p = new DefaultDeviceIdProvider(context);
        }
        provider = p;
    }

    private static String readAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Loads the stored id, lets the provider renew it when it is missing or invalid, and stores
     * the result. May be null while the provider cannot create one.
     */
    public synchronized String getDeviceId() {
        if (!TextUtils.isEmpty(customDeviceId)) {
            return customDeviceId;
        }
        if (deviceId == null) {
            SharedPreferences sp = prefs();
            String id = sp.getString("id", null);
            if (id != null) {
                deviceId = new DeviceId(id, sp.getString("type", null), sp.getString("token", null));
            }
        }
        if (!provider.validDeviceId(deviceId)) {
            DeviceId created = provider.createDeviceId(deviceId);
            if (created != null) {
                deviceId = created;
                prefs().edit()
                        .putString("id", created.getId())
                        .putString("type", created.getDeviceIdType())
                        .putString("token", created.getDeviceToken())
                        .apply();
            }
        }
        if (deviceId == null) {
            return null;
        }
        return TextUtils.isEmpty(deviceId.getDeviceToken()) ? deviceId.getId() : deviceId.getDeviceToken();
    }

    public String getAndroidId() {
        return readAndroidId(context);
    }

    /**
     * A random UUID made on first use and kept in preferences.
     */
    public synchronized String getUuid() {
        String uuid = prefs().getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs().edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
