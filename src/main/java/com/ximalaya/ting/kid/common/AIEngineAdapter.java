/*
 * Builds the parameter objects for the speech engine: creation settings and per-request audio
 * settings. The creation settings include a provisioning file copied from assets and, outside
 * production, a log file on external storage. AIEngineHelper turns both objects into JSON before
 * passing them to the native engine.
 */
package com.ximalaya.ting.kid.common;

import android.content.Context;
import android.os.Environment;

import com.lanvatia.model.EngineAsk;
import com.lanvatia.model.EngineCreate;
import com.lanvatia.model.request.EngineRequest;
import com.ximalaya.ting.kid.system.test.TestModeConfig;
import com.ximalaya.ting.kid.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class AIEngineAdapter {

    /**
     * Returns null if the storage state cannot be read or external storage is not mounted.
     * Otherwise it makes sure <storage>/ting/Log/log.txt exists and returns that path. A failed
     * file creation is only printed, so the path is still returned.
     */
    private static String getLogFilePath() {
        String filePath = null;
        String sdStatus;
        try {
            sdStatus = Environment.getExternalStorageState();
        } catch (ArrayIndexOutOfBoundsException e) {
            return filePath;
        }
        if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            return null;
        } else {
            // 获取sdcard的根目录
            filePath = Environment.getExternalStorageDirectory() + "/ting/Log";
            File tmp2 = new File(filePath);
            File file = tmp2;
            if (!file.exists()) {
                file.mkdirs();
            }
            filePath = filePath + File.separator + "log" + ".txt";
        }

        File base = new File(filePath);
        if (!base.exists()) {
            try {
                base.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    /**
     * 创建新的引擎参数
     */
    public static EngineCreate newEngineParams(Context context) {
        // 测试与开发环境打开引擎log
        boolean isTestEnv = !TestModeConfig.getInstance().isProd();
        // The engine is given a file path, so the bundled provisioning asset is first copied into
        // the cache directory.
        String provisionPath = FileUtils.copyAssetToCache(context, "aiengine.provision");
        EngineCreate.Builder newEngineParams = EngineCreate.builder()
                .appKey("YOUR_APP_KEY")
                .secretKey("YOUR_SECRET_KEY")
                .provision(provisionPath)
                .server("ws://cloud.lanvatia.com")
                .enable(isTestEnv);
        // Engine logging is switched on and sent to a file only outside production; getLogFilePath
        // can still return null when storage is unavailable.
        if (isTestEnv) {
            newEngineParams.output(getLogFilePath());
        }
        return newEngineParams.build();
    }

    /**
     * Describes the audio that later reaches engineFeed: 16 kHz, one channel, 2 bytes per sample,
     * WAV. One second of audio is therefore 16000 × 2 = 32000 bytes.
     */
    public static EngineAsk startParams(EngineRequest engineRequest) {
        return EngineAsk.builder()
                .audioType("wav")
                .channel(1)
                .request(engineRequest)
                .sampleBytes(2)
                .sampleRate(16_000)
                .build();
    }
}
