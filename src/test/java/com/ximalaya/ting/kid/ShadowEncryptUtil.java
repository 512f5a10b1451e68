package com.ximalaya.ting.kid;

import android.content.Context;
import android.provider.Settings;

import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.encryptservice.LibraryLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Test shadow: the encryption library is native and does not load on the JVM. The host stands
 * in with plain digests: a device token from the Android ID, and request signatures over the
 * sorted parameters. The servers that would check them are not reached. What the servers send
 * encrypted (a paid track's file id and ep) the stand-in sends in the clear.
 */
@Implements(EncryptUtil.class)
public class ShadowEncryptUtil {

    @Implementation
    protected void initialize(Context context, LibraryLoader loader) {
    }

    @Implementation
    protected String getDeviceToken(Context context) {
        return digest("SHA-256", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + context.getPackageName());
    }

    @Implementation
    protected String getEncryptKey(Context context) {
        return digest("SHA-256", getDeviceToken(context) + "key");
    }

    @Implementation
    protected String signParams(Context context, Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return digest("MD5", text.toString());
    }

    /** The servers' stand-in sends a track's file id and ep in the clear: passed through. */
    @Implementation
    protected byte[] encryptBytes(Context context, byte[] data) {
        return data;
    }

    @Implementation
    protected String encryptString(Context context, String data) {
        return data;
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + hash.length * 2 + "x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
