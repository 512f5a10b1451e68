/*
 * Static helpers for a recorder that turn 16-bit PCM sample blocks into a bounded loudness level,
 * convert dp to pixels, and read the music stream volume as a 0–1 ratio. hasVolumeChanged compares
 * that ratio against the shared static volume field and updates the field when the ratio changes.
 */
package com.ximalaya.ting.android.xmrecorder.config;

import android.content.Context;
import android.media.AudioManager;

import java.nio.ByteOrder;

public class AudioUtils {

    static {
        if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
        }
    }

    public static float volume;

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            // Without a context, a density of 1.5 is assumed and the result is truncated. With a
            // context, adding 0.5 rounds the result: 10 dp at density 2.75 gives 27.5 + 0.5, so
            // 28.
            return (int) (1.5 * dp);
        }
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static float toDecibel(float v) {
        float absDb = Math.abs(v);
        return absDb > 0 ? (float) (20 * Math.log10(absDb)) : -9999.9f;
    }

    /**
     * @param audioSamples 音频采样点
     * @param decibelMax   音量的最大值
     */
    public static int getDecibelLevel(short[] audioSamples, int len, int decibelMax) {
        int max = 0;
        for (int i = 0; i < len; i++) {
            max = Math.max(max, audioSamples[i]);
        }
        // Finds the peak over the first len samples and normalises it to full scale. A peak of
        // 16384 gives about 0.5, which is -6.02 dB.
        float db = toDecibel(max / (float) Short.MAX_VALUE);
        // With decibelMax 10, -6.02 dB maps to 9 × 41.98 / 48 + 1 ≈ 8.87, which is truncated to 8.
        // Silence becomes -9999.9 dB and is clamped to 1.
        return (int) mapRange(db, -48, 0f, 1f, decibelMax);
    }

    public static float getVolumeRatio(Context context) {
        if (context == null) {
            return 0.6f;
        }
        float ratio = 0;
        try {
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

            if (audioManager == null) {
                return 0;
            }
            float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            ratio = currentVolume > 0 && maxVolume > 0 ? (currentVolume / maxVolume) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return ratio;
        }
        return ratio;
    }

    public static boolean hasVolumeChanged(Context context) {
        if (context == null) {
            return true;
        }
        float newVolume = getVolumeRatio(context);
        // A change under 0.01 returns false and leaves volume unchanged. Small steps therefore add
        // up against the stored value until the gap reaches 0.01.
        if (Math.abs(newVolume - volume) < 0.01) {
            return false;
        } else {
            volume = newVolume;
            return true;
        }
    }


    private static float mapRange(float value, float fromLow, float fromHigh, float toLow, float toHigh) {
        return clamp((toHigh - toLow) * (value - fromLow) / (fromHigh - fromLow) + toLow, toLow, toHigh);
    }
}
