/*
 * Supplies the open-platform app key and secret. Both are fetched from a dictionary service and
 * cached in static fields and in files under the app's files directory. getOpenAppKey reads memory
 * first, then the file, and starts an asynchronous fetch when both are empty. The fetch stores
 * matching entries through saveDict, which updates memory and file together, and isChecking stops
 * a second fetch from starting while one is running.
 */
package com.ximalaya.ting.kid.util;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.jaltalor.platform.http.bean.Dict;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.rxcore.common.CommonObserver;
import com.ximalaya.ting.kid.TingApplication;

import app.service.ServiceFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class OpenKeyManager {

    /**
     * Only saveDict writes appSecret, and nothing here reads it back from its file. It therefore
     * stays empty after a process start until a fetch succeeds.
     */
    private static String appKey;
    private static String appSecret;
    private static volatile boolean isChecking;

    private static void saveDictList(List<Dict> list) {
        for (Dict dict : list) {
            saveDict(dict);
        }
    }

    /**
     * Codes other than these two are ignored. A null value is kept in memory as null and written
     * as an empty file.
     */
    public static void saveDict(Dict dict) {
        switch (dict.getCode()) {
            case "ximalaya_app_key":
                appKey = dict.getValue();
                saveKeyToFile("ximalaya_app_key", dict.getValue());
                break;
            case "ximalaya_app_secret":
                appSecret = dict.getValue();
                saveKeyToFile("ximalaya_app_secret", dict.getValue());
                break;
        }
    }

    /**
     * Does nothing when there is no application context. The write result is not checked, so a
     * failed write leaves only the in-memory copy.
     */
    private static void saveKeyToFile(String key, String value) {
        Application appContext = TingApplication.getAppContext();
        if (appContext != null && key != null) {
            File dir = new File(appContext.getFilesDir(), "ximalaya");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            writeFile(new File(dir, getKeyFileName(key)), value);
        }
    }

    /**
     * Can return an empty result: "" when there is no context, and an empty key when the file is
     * missing or blank, because the fetch started here finishes later and only a later call sees
     * the new key.
     */
    public static String getOpenAppKey() {
        if (!TextUtils.isEmpty(appKey)) {
            return appKey;
        }
        Application appContext = TingApplication.getAppContext();
        if (appContext == null) {
            return "";
        }
        File file = new File(appContext.getFilesDir(), "ximalaya/" + getKeyFileName("ximalaya_app_key"));
        // trim removes the line separator that readFile appends after every line.
        appKey = readFile(file).trim();
        if (TextUtils.isEmpty(appKey)) {
            //没有保存本地key，刷新一下
            checkOpenKeys();
        }

        // the key itself is not written to the log
        Log.i("OpenKeyChecker", "getOpenAppKey read " + null);
        return appKey;
    }

    private static String getKeyFileName(String key) {
        return "tmp_kid_open_key" + key.hashCode();
    }

    /**
     * A missing or unreadable file gives an empty string, because FileNotFoundException is an
     * IOException and is caught.
     */
    public static String readFile(File file) {
        StringBuilder content = new StringBuilder();
        String readLine;
        BufferedReader bufferedReader = null;
        try {
            String lineSeparator = System.getProperty("line.separator");
            bufferedReader = new BufferedReader(new FileReader(file));
            while ((readLine = bufferedReader.readLine()) != null) {
                content.append(readLine).append(lineSeparator);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    /**
     * Replaces any existing content. Returns true only after the content is written and flushed,
     * and false on an IOException.
     */
    public static boolean writeFile(File file, String content) {
        if (content == null) {
            content = "";
        }
        BufferedWriter w = null;
        try {
            w = new BufferedWriter(new FileWriter(file));
            w.write(content);
            w.flush();
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (w != null) {
                try {
                    w.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * Returns early when both values are already in memory or a fetch is running. The flag is
     * cleared only in onNext and onError, so it stays set until one of them runs.
     */
    public static void checkOpenKeys() {
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)) {
            Log.i("OpenKeyChecker", "check done");
            return;
        }
        if (isChecking) {
            Log.i("OpenKeyChecker", "check isChecking");
            return;
        } else {
            Log.i("OpenKeyChecker", "check start...");
        }

        isChecking = true;
        ServiceFactory.getXxmApi().getProjectDictValueList(getProjectDictKeys()).subscribeOnMainUI(new CommonObserver<List<Dict>>() {
            @Override
            public void onNext(List<Dict> t) {
                isChecking = false;
                // the received values are not written to the log
                Log.i("OpenKeyChecker", "check onNext: " + null);

                // When DensityUtils.isEmpty reports the list empty, the current values and files
                // are kept.
                if (DensityUtils.isEmpty(t)) {
                    return;
                }
                //ximalaya_app_key ximalaya_app_secret
                saveDictList(t);
            }

            @Override
            public void onError(String str) {
                Log.i("OpenKeyChecker", "check onError: " + str);
                isChecking = false;
            }
        });
    }

    private static String getProjectDictKeys() {
        return "ximalaya_app_key,ximalaya_app_secret";
    }
}
