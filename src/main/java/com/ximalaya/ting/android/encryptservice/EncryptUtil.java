/*
 * Wraps a native library behind a lazily created singleton. initialize stores the application
 * context and loads the library once, and the public methods pass that stored context plus their
 * arguments on to native routines. Callers must run init or initialize first, since every native
 * call uses appContext and needs the library loaded. buildSignature copies a parameter map into
 * parallel key and value arrays, picks a native routine by mode and writes the result back into
 * the map under "signature".
 */
package com.ximalaya.ting.android.encryptservice;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EncryptUtil {
    /**
     * Shared by all callers and set only after a load call returns, so a load that throws leaves
     * it false and a later initialize tries again.
     */
    private static boolean libraryLoaded = false;
    /**
     * Null until initialize runs; each public method passes this, not its own context argument, to
     * native code.
     */
    private Context appContext;

    private static class InstanceHolder {
        private static final EncryptUtil INSTANCE = new EncryptUtil();
    }

    /**
     * The context argument is ignored; every caller gets the same instance whatever it passes.
     */
    public static synchronized EncryptUtil getInstance(Context context) {
        return InstanceHolder.INSTANCE;
    }

    private EncryptUtil() {
    }

    public void init(Context context) {
        // Same as initialize with no loader, so the library comes from System.loadLibrary.
        initialize(context, null);
    }

    public void initialize(Context context, LibraryLoader loader) {
        // A null context returns before anything is stored or loaded.
        if (context == null) {
            return;
        }
        // Other contexts are swapped for their application context, so a short-lived context such
        // as an activity is not kept; an Application is stored as is.
        if (!(context instanceof Application)) {
            // appContext is overwritten on every call, even once the library is already loaded.
            appContext = context.getApplicationContext();
        } else {
            appContext = context;
        }
        // Load the native library only once, through the given loader if there is one
        if (!libraryLoaded) {
            synchronized (EncryptUtil.class) {
                // Second check under the class lock: if two threads both saw false, only the first
                // loads and the second returns here.
                if (libraryLoaded) {
                    return;
                }
                if (loader != null) {
                    // The loader gets the application context and the bare name "encrypt" and
                    // decides itself how to find the file.
                    loader.loadLibrary(appContext, "encrypt");
                } else {
                    System.loadLibrary("encrypt");
                }
                libraryLoaded = true;
            }
        }


    }

    private native String bFHpylrOgh(Context context);

    private native List<PackageInfo> QFWzwiblSx(Context context, int flags);

    private native String BKstHTmNst(Context context, String input);

    private native byte[] StlIEkGyEO(Context context, byte[] input);

    private native String exOPXHdowx(Context context);

    private native int DDjXXuxSuK(Context context);

    private native String uWBNywsReH(Context context);

    private native byte[] uesDdlEzip(Context context, byte[] input) throws Exception;

    private native String DdLxdvOFRt(Context context, String input);

    private native byte[] tHDfUkUVnR(Context context, byte[] input) throws Exception;

    private native String HgMtaHlshv(Context context, String input) throws Exception;

    private native String ghVqZrdhfv(Context context, boolean flag, String input);

    private native String OqBrhwZikQ(Context context, String input);

    private native byte[] OkicKlRhGp(Context context, byte[] first, byte[] second);

    private native String XHvUrqixwQ(Context context, String input);

    private native String PkiwHdJKIJ(Context context, String input) throws Exception;

    private native byte[] clpqNodhco(Context context, byte[] first, byte[] second);

    private native String dgcExUouPe(Context context, String input);

    private native String hqpWXeLvtm(Context context, String input);

    private native byte[] hZYMEcomif(Context context, byte[] input, byte[] aux);

    private native String kabiaplxIg(Context context, String first, String second);

    private native byte[] JtyWLDDRKU(Context context, byte[] input, byte[] keyA, byte[] keyB);

    private native byte[] lAzvTfNQPx(Context context, byte[] key, byte[] data);

    private native byte[] ufrhgfSsLh(Context context, byte[] input, byte[] key);

    private native byte[] zocCvrjinz(Context context, byte[] input) throws Exception;

    private native String OadvsSMsmJ(Context context, String input);

    private native String kqUoVnUamD(Context context, String input);

    private native String QqRSOZmpit(Context context, Map<String, String> map);

    private native String FgwlWqvKYu(Context context, String input);

    private native String xNpoWpaspC(Context context, String input);

    private native String NwhzsPYCmG(Context context, String[] keys, String[] values, int count);

    private native String UQRuGrSudn(Context context, String[] keys, String[] values, int count);

    private native String VRqjQdOczU(Context context, String[] keys, String[] values, int count);

    private native String hPhOwyASan(Context context, String[] keys, String[] values, int count);

    private native String ozUXczIXAZ(Context context, String[] keys, String[] values, int count);

    private native String qDFrkJzAVZ(Context context, String[] keys, String[] values, int count);

    private native byte[] jWzHJmXiDN(Context context, long seed, byte[] data, int mode);

    private native byte[] tCaGWCQqiE(Context context, long seed, byte[] data, int mode);

    private native long oevEykOcHq(Context context);

    private native void yIJNVmDQvt(Context context, long value);

    private native String WQpcRyMGyd(Context context, String input) throws Exception;

    private native String kfugLhXCNV(Context context);

    private native String kkylwPOLok(Context context);

    private native String qUxrAqAybi(Context context, String input) throws Exception;

    private native String xTvpbFabjm(Context context, String input) throws Exception;

    /**
     * params must be non-null and writable; it is changed in place.
     */
    private String buildSignature(Context context, Map<String, String> params, int mode) {
        // Any existing "signature" entry in params is copied too and, if non-empty, signed along
        // with the other entries.
        Map<String, String> filtered = new HashMap<String, String>(params);
        int size = filtered.size();
        // Arrays are sized for every entry, but entries with a null or empty key or value are
        // skipped. For {a=1, b="", c=3} both arrays have length 3, two slots are filled, the third
        // stays null and index, 2, is the count passed on.
        String[] keys = new String[size];
        String[] values = new String[size];
        int index = 0;
        for (Map.Entry<String, String> entry : filtered.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                keys[index] = key;
                values[index] = value;
                index++;
            }
        }
        // Each mode is signed by its own native routine
        String signature = null;
        // Modes 0 and 2 share one routine, as do 3 and 4; any other mode leaves signature null,
        // and that null is still put into params.
        switch (mode) {
            case 0:
            case 2:
                signature = ozUXczIXAZ(appContext, keys, values, index);
                break;
            case 1:
                signature = hPhOwyASan(appContext, keys, values, index);
                break;
            case 3:
            case 4:
                signature = NwhzsPYCmG(appContext, keys, values, index);
                break;
            case 5:
                signature = VRqjQdOczU(appContext, keys, values, index);
                break;
            case 6:
                signature = qDFrkJzAVZ(appContext, keys, values, index);
                break;
            default:
                break;
        }
        params.put("signature", signature);
        return signature;
    }

    /**
     * The context argument is unused. If the native call throws, the stack trace is printed and an
     * empty array, not null, is returned.
     */
    public byte[] encryptBytes(Context context, byte[] data) {
        byte[] result = new byte[0];
        try {
            result = uesDdlEzip(appContext, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String encryptString(Context context, String data) {
        String result = null;
        try {
            // If this throws, the stack trace is printed and null is returned.
            result = qUxrAqAybi(appContext, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String hashString(String data) {
        // Unlike encryptBytes and encryptString, there is no try block here.
        return OadvsSMsmJ(appContext, data);
    }

    public String signParams(Context context, Map<String, String> params) {
        // Always mode 4, which shares its native routine with mode 3; the result also lands in
        // params under "signature".
        return buildSignature(appContext, params, 4);
    }

    public String getEncryptKey(Context context) {
        return kkylwPOLok(appContext);
    }

    public String encryptText(Context context, String data) {
        return FgwlWqvKYu(appContext, data);
    }

    public String getDeviceToken(Context context) {
        // Reached from DeviceTokenUtil.getDeviceToken; returns whatever the native routine yields
        // for the stored context.
        return kfugLhXCNV(appContext);
    }
}
