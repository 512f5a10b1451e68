package com.velvalix.frame.diandu.utils;

import android.content.Context;
import android.util.TypedValue;

import com.velvalix.frame.diandu.event.UmengEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络状态与统计事件
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return ViewUtils.isConnected(context);
    }

    /**
     * Statistics events go out on EventBus; the host forwards them to its analytics.
     */
    public static void sendEvent(UmengEvent event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Gap between list items: 10dp in pixels.
     */
    public static int getItemSpacing(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
    }
}
