/*
 * Static entry points that popup UI code calls to report what happened to the popup. Each method
 * asks the manager for its current lifecycle callback, does nothing when none is set, and
 * otherwise forwards to it.
 */
package com.ximalaya.ting.android.firework;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.firework.h.FireworkLifecycle;
import com.ximalaya.ting.android.firework.model.FireworkButton;

public class FireworkFacade {

    /**
     * The answer comes from the manager's controller state.
     */
    public static boolean hasActiveFirework() {
        return FireworkManager.getInstance().isControllerBusy();
    }

    /**
     * Forwards to onFragmentHidden, not to a show handler.
     */
    public static void notifyFragmentShown(Fragment fragment) {
        FireworkLifecycle callback = FireworkManager.getInstance().getDialogCallback();
        if (callback != null) {
            callback.onFragmentHidden(fragment);
        }
    }

    /**
     * 弹窗按钮被点击
     */
    public static void notifyButtonClick(Fragment fragment, FireworkButton button) {
        FireworkLifecycle callback = FireworkManager.getInstance().getDialogCallback();
        if (callback != null) {
            callback.showButton(fragment, button);
        }
    }

    /**
     * 弹窗资源加载失败
     */
    public static void notifyLoadFailed() {
        FireworkLifecycle callback = FireworkManager.getInstance().getDialogCallback();
        if (callback != null) {
            callback.release();
        }
    }

    /**
     * Forwards to onResume, the step that reveals a placed popup.
     */
    public static void notifyShowing() {
        FireworkLifecycle callback = FireworkManager.getInstance().getDialogCallback();
        if (callback != null) {
            callback.onResume();
        }
    }

}
