/*
 * Caches voice clips in the app cache directory under a file name chosen by the caller, and plays
 * them either from that file or directly from a URL. downloadVoice decides whether a fresh
 * download is needed and then runs downloadFile on the application executor. downloadFile streams
 * into a temporary file and renames it onto the target. The decision reads a preference keyed by
 * the file name, compared with the URL, and a timestamp keyed by the name plus "_createTime".
 * playCachedVoice plays only what is already on disk.
 */
package com.ximalaya.ting.kid.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.VoicePlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VoicePlayUtils {

    /**
     * Downloads into a "temp_" file next to the target, then renames it onto the target.
     */
    private static boolean downloadFile(File file, String voiceURL) {
        // Both streams are declared outside the try so the finally block can close whichever of
        // them was opened.
        InputStream inputStream = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(voiceURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            // Throws on a failed connection or an HTTP error response; the catch below logs it and
            // the method returns false.
            inputStream = conn.getInputStream();
            File f = new File(file.getParentFile(), "temp_" + file.getName());
            f.createNewFile();
            int c;
            byte[] buffer = new byte[4096];
            out = new FileOutputStream(f);
            // read returns -1 at end of stream, which ends the loop; each pass copies up to 4096
            // bytes.
            while ((c = inputStream.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, c);
            }
            f.renameTo(file);
            Log.i("VoicePlayUtils", "download() done "+file);
            return true;
        } catch (Exception e) {
            Log.w("VoicePlayUtils", "download() error " + file, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Same as downloadVoice, but any exception, including its SecurityException, is logged
     * instead of thrown.
     */
    public static void downloadVoiceQuietly(String fileName, String voiceURL) {
        try {
            downloadVoice(fileName, voiceURL);
        } catch (Exception e) {
            Log.w("VoicePlayUtils", "downloadVoice() e. ", e);
        }
    }

    public static void downloadVoice(final String fileName, final String voiceURL) throws SecurityException {
        Context context = TingApplication.getInstance();
        final File file = new File(context.getCacheDir(), fileName);
        // Also accepts "https" because only the prefix is checked, case-insensitively. An empty or
        // non-http URL deletes any cached file and returns without downloading.
        if (TextUtils.isEmpty(voiceURL) || !voiceURL.toLowerCase().startsWith("http")) {
            if (file.exists()) {
                boolean del = file.delete();
                Log.w("VoicePlayUtils", "downloadVoice() voice file delete! " + del + ", " + voiceURL);
            }
            return;
        }
        final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(context);
        // The cached file is reused only when it is a regular file, the stored string equals the
        // URL and it is young enough; failing any one of these falls through to a new download.
        if (file.exists() && file.isFile()) {
            String url = prefs.getString(fileName);
            if (url != null && url.equals(voiceURL)) {
                // Worked example: a file saved at time T is reused until T + 259,200,000 ms.
                long createTime = prefs.getLong(fileName + "_createTime");
                // a cached file for the same URL is kept for three days
                if (System.currentTimeMillis() < createTime + 3 * 24 * 60 * 60 * 1000L) {
                    Log.i("VoicePlayUtils", "downloadVoice() voice file exist!");
                    return;
                }
            }
        }
        // The download runs off the calling thread, so downloadVoice returns before the file
        // exists; a playCachedVoice call made right afterwards can still find nothing.
        TingApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (VoicePlayUtils.downloadFile(file, voiceURL)) {
                    // The timestamp is written only after a successful download, so a failed
                    // attempt leaves any earlier timestamp in place.
                    prefs.saveLong(fileName + "_createTime", System.currentTimeMillis());
                }
            }
        });
    }

    public static VoicePlayer playCachedVoice(String fileName) {
        Context context = TingApplication.getInstance();
        File file = new File(context.getCacheDir(), fileName);
        // Returns null when no regular file is cached, so callers must check for null.
        if (!file.exists() || !file.isFile()) {
            Log.i("VoicePlayUtils", "playVoice() voice file not exist!");
            return null;
        }
        // The player starts at once, and the caller owns the returned instance.
        VoicePlayer voicePlayer = new VoicePlayer(context, file.getPath());
        voicePlayer.play();
        return voicePlayer;
    }

    public static VoicePlayer playVoice(String voiceURL) {
        // A null or empty URL returns null without creating a player.
        if (TextUtils.isEmpty(voiceURL)) {
            return null;
        }
        Context context = TingApplication.getInstance();
        VoicePlayer voicePlayer = new VoicePlayer(context, voiceURL);
        voicePlayer.play();
        return voicePlayer;
    }
}
