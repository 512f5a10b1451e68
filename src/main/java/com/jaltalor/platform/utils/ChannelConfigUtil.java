package com.jaltalor.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Test-mode channel settings: the channel row on the test screen and the channel credentials
 * saved when the server environment is switched.
 */
public class ChannelConfigUtil {

    private static final String PREFS_NAME = "channel_config";
    private static final String KEY_ENV = "env";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_APP_SECRET = "app_secret";

    /**
     * Fills the row with the running channel, the expected one when they differ, and the saved
     * environment; a click on the row goes to listener.
     */
    public static void bindChannelSetting(Activity activity, LinearLayout channelSetting, String expectedChannel,
                                          View.OnClickListener listener) {
        String channel = BaseParamsProvider.getChannel();
        String text = "channel: " + channel;
        if (expectedChannel != null && !expectedChannel.equals(channel)) {
            text += " ->(" + expectedChannel + ")";
        }
        String env = getPreferences(activity).getString(KEY_ENV, null);
        if (env != null) {
            text += "\nenv: " + env;
        }
        TextView textView = new TextView(activity);
        textView.setText(text);
        channelSetting.removeAllViews();
        channelSetting.addView(textView);
        channelSetting.setOnClickListener(listener);
    }

    /**
     * Replaces the saved channel credentials; they are written asynchronously.
     */
    public static void saveChannelConfig(Context context, String env, String appId, String appKey, String appSecret) {
        getPreferences(context).edit()
                .putString(KEY_ENV, env)
                .putString(KEY_APP_ID, appId)
                .putString(KEY_APP_KEY, appKey)
                .putString(KEY_APP_SECRET, appSecret)
                .apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
