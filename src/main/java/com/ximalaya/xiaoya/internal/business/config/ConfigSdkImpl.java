/*
 * Holds the device, account, TTS and ASR settings behind one singleton, reading and writing them
 * through a dynamic proxy of ConfigProperties. Each getter and setter maps one-to-one onto a proxy
 * method and calls get or set on the PrefValueCallback it returns. loadPlatformConfigFile parses a
 * key=value text file on a background thread and pushes the TTS and ASR values through the same
 * setters, so file values and direct setter calls end up in the same store. Version strings are
 * computed on the spot and never stored.
 */
package com.ximalaya.xiaoya.internal.business.config;

import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.xiaoya.internal.core.cache.ProxyMethodCache;
import com.ximalaya.xiaoya.internal.core.cache.ProxyInvocationHandler;
import com.ximalaya.xiaoya.internal.core.util.ThreadUtils;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ConfigSdkImpl implements IConfigSdk {

    /**
     * Created once in the constructor and used by every getter and setter, so the invocation
     * handler alone decides how values are read and stored.
     */
    private ConfigProperties configProxy;

    ConfigSdkImpl() {
        ProxyMethodCache proxyMethodCache = ProxyMethodCache.Holder.getInstance();
        // Every call on the proxy is routed to ProxyInvocationHandler, which is handed the shared
        // ProxyMethodCache instance.
        configProxy = (ConfigProperties) Proxy.newProxyInstance(ConfigProperties.class
                .getClassLoader(), new Class<?>[]{ConfigProperties.class}, new ProxyInvocationHandler(proxyMethodCache));
    }

    /**
     * The holder class is initialized on first access, so the instance and its proxy are built
     * lazily and only once.
     */
    public static ConfigSdkImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Null or empty text and non-numeric text all return the fallback, the latter with a log line:
     * "42" gives 42, "" gives the fallback, "4x" logs and gives the fallback.
     */
    private static int parseIntOrDefault(String source, int defaultValue) {
        if (TextUtils.isEmpty(source)) {
            return defaultValue;
        }

        try {
            int result = Integer.parseInt(source);
            return result;
        } catch (NumberFormatException e) {
            XiaoyaLog.info("ConfigSdkImpl", "fail to parseInt " + source);
        }

        return defaultValue;
    }

    /**
     * Returns every line read before any failure; if the file is missing or unreadable the
     * IOException is printed and an empty or partial list is returned, never null.
     */
    private static List<String> readLinesFromFile(String fileName) {
        List<String> configList = new ArrayList<>();
        BufferedReader br = null;
        InputStreamReader in = null;
        try {
            File text = new File(fileName);
            in = new InputStreamReader(new FileInputStream(text));
            br = new BufferedReader(in);
            String line;
            while ((line = br.readLine()) != null) {
                configList.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The two closes sit in separate try blocks so a failure closing the buffered reader
            // still lets the underlying stream reader be closed.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return configList;
    }

    // getter这里需要用方法，得到是Proxy代理的结果
    @Override
    public final String getProductID() {
        return configProxy.getProductId().get();
    }

    @Override
    public final String getProductSecret() {
        return configProxy.getProductSecret().get();
    }

    @Override
    public final String getDeviceId() {
        return configProxy.getDeviceId().get();
    }

    @Override
    public final String getPlatformID() {
        return configProxy.getPlatformId().get();
    }

    @Override
    public final int getEnv() {
        return configProxy.getEnv().get();
    }

    @Override
    public final String getSpeakerVersion() {
        // Fixed string, not kept in the store, so setters cannot change it.
        return "1.5.2.hotfix2";
    }

    @Override
    public final String getRomVersion() {
        // Built from the running device, giving text like "Android <release>_<model>".
        return "Android " + Build.VERSION.RELEASE + "_" + Build.MODEL;
    }

    @Override
    public final int getTtsPerson() {
        return configProxy.getTtsPerson().get();
    }

    @Override
    public final int getTtsVolume() {
        return configProxy.getTtsVolume().get();
    }

    @Override
    public final int getTtsSpeed() {
        return configProxy.getTtsSpeed().get();
    }

    @Override
    public final int getTtsPit() {
        return configProxy.getTtsPit().get();
    }

    @Override
    public final int getAsrPid() {
        return configProxy.getAsrPid().get();
    }

    @Override
    public final String getMicrophoneArray() {
        return configProxy.getMicrophoneArray().get();
    }

    @Override
    public final String getAccessToken() {
        return configProxy.getAccessToken().get();
    }

    @Override
    public final String getRefreshToken() {
        return configProxy.getRefreshToken().get();
    }

    @Override
    public final long getExpiresInSecond() {
        return configProxy.getExpiresInSecond().get();
    }

    @Override
    public final String getUserId() {
        return configProxy.getUserId().get();
    }


    @Override
    public final void setProductID(String value) {
        configProxy.getProductId().set(value);
    }

    @Override
    public final void setProductSecret(String value) {
        configProxy.getProductSecret().set(value);
    }

    @Override
    public final void setDeviceId(String value) {
        configProxy.getDeviceId().set(value);
    }

    @Override
    public final void setPlatformID(String value) {
        configProxy.getPlatformId().set(value);
    }

    @Override
    public final void setEnv(int value) {
        configProxy.getEnv().set(value);
    }

    @Override
    public final void setTtsPerson(int value) {
        configProxy.getTtsPerson().set(value);
    }

    @Override
    public final void setTtsVolume(int value) {
        configProxy.getTtsVolume().set(value);
    }

    @Override
    public final void setTtsSpeed(int value) {
        configProxy.getTtsSpeed().set(value);
    }

    @Override
    public final void setTtsPit(int value) {
        configProxy.getTtsPit().set(value);
    }

    @Override
    public final void setAsrPid(int value) {
        configProxy.getAsrPid().set(value);
    }

    @Override
    public final void setMicrophoneArray(String value) {
        configProxy.getMicrophoneArray().set(value);
    }

    @Override
    public final void setAccessToken(String value) {
        configProxy.getAccessToken().set(value);
    }

    @Override
    public final void setRefreshToken(String value) {
        configProxy.getRefreshToken().set(value);
    }

    @Override
    public final void setExpiresInSecond(long value) {
        configProxy.getExpiresInSecond().set(value);
    }

    @Override
    public final void setUserId(String value) {
        configProxy.getUserId().set(value);
    }

    /**
     * 在后台线程从文件读取TTS、ASR等配置（key=value格式，忽略以;或[开头的行）
     *
     * @param fileName 文件路径
     */
    @Override
    public final void loadPlatformConfigFile(final String fileName) {
        // Parsing and the setters run off the main thread, so getters called right after this
        // method returns may still give the earlier values.
        ThreadUtils.runOffMainThread(new Runnable() {
            @Override
            public void run() {


                // Seeded so each key read below is present even when the file lacks it or cannot
                // be read.
                Map<String, String> configMap = new HashMap<>();
                // 默认值，文件中的配置会覆盖
                configMap.put("person", "0");
                configMap.put("volume", "30");
                configMap.put("speed", "5");
                configMap.put("pit", "8");
                configMap.put("pid", "1");
                configMap.put("microphone_array", "六麦环阵");


                List<String> configList = readLinesFromFile(fileName);

                XiaoyaLog.info("ConfigSdkImpl", "configList from file: "+configList.toString());


                for (String raw : configList) {
                    // These checks run on the untrimmed line, so a comment marker after leading
                    // spaces is not skipped, and a whitespace-only line passes here and is later
                    // logged as unparsable.
                    if (TextUtils.isEmpty(raw)
                            || raw.startsWith(";")
                            || raw.startsWith("[")) {
                        continue;
                    }

                    String trim = raw.trim();
                    // Only lines with exactly one '=' are accepted: "volume=40" gives two parts,
                    // while "a=b=c" gives three and "volume=" gives one because trailing empty
                    // parts are dropped; keys and values are not trimmed, so "volume = 40" stores
                    // the key "volume " and has no effect.
                    String[] splitString = trim.split("=");
                    if (splitString.length == 2) {
                        String key = splitString[0];
                        String value = splitString[1];
                        // A line such as "=5" splits into an empty key and "5" and is skipped
                        // without a log.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            // A later line with the same key replaces an earlier one, and keys not
                            // read below are stored but ignored.
                            configMap.put(key, value);
                        }
                    } else {
                        XiaoyaLog.info("ConfigSdkImpl", "forEach configList: fail to parse " + raw);
                    }
                }

                XiaoyaLog.info("ConfigSdkImpl", "configMap after parse: "+configMap.toString());

                // Non-numeric file values fall back to the same defaults that seeded the map, so
                // "volume=loud" still sets 30.
                setTtsPerson(parseIntOrDefault(configMap.get("person"), 0));
                setTtsVolume(parseIntOrDefault(configMap.get("volume"), 30));
                setTtsSpeed(parseIntOrDefault(configMap.get("speed"), 5));
                setTtsPit(parseIntOrDefault(configMap.get("pit"), 8));
                setAsrPid(parseIntOrDefault(configMap.get("pid"), 1));
                // Passed through unparsed; the seeded default keeps it non-null.
                setMicrophoneArray(configMap.get("microphone_array"));
            }
        });
    }

    static final class InstanceHolder {
        public static final ConfigSdkImpl INSTANCE = new ConfigSdkImpl();
    }

}
