package com.ximalaya.ting.android.firework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.firework.model.Firework;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Page, view and dialog helpers of the firework library.
 */
public class FireworkUtil {

    /**
     * The firework shown in each activity, weakly held.
     */
    private static final Map<Activity, Firework> shownFireworks = new WeakHashMap<>();

    /**
     * The page and dialog keys bound to each tracked dialog, weakly held.
     */
    private static final Map<Dialog, String[]> dialogKeys = new WeakHashMap<>();

    /**
     * A page's key is its class name; locations name their pages by it.
     */
    public static String getPageKey(Object page) {
        if (page == null) {
            return null;
        }
        return page.getClass().getName();
    }

    public static ViewGroup findContentView(Activity activity) {
        if (activity == null) {
            return null;
        }
        View content = activity.findViewById(android.R.id.content);
        return content instanceof ViewGroup ? (ViewGroup) content : null;
    }

    /**
     * The view the firework container is added to: the activity's content view.
     */
    public static ViewGroup getRootContainer(Activity activity) {
        return findContentView(activity);
    }

    public static boolean isFragmentAlive(Fragment fragment) {
        if (fragment == null || !fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()) {
            return false;
        }
        Activity activity = fragment.getActivity();
        return activity != null && !activity.isFinishing();
    }

    /**
     * Visible when the fragment and every parent fragment are visible.
     */
    public static boolean isFragmentVisible(Fragment fragment) {
        Fragment f = fragment;
        while (f != null) {
            if (!f.isVisible()) {
                return false;
            }
            f = f.getParentFragment();
        }
        return true;
    }

    /**
     * Free traffic (fireworks shown regardless of time windows and limits) is for debuggable builds
     * only.
     */
    public static boolean isFreeTrafficAllowed(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The resumed activity of this process, found through ActivityThread, or null.
     */
    public static Activity getTopActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Method current = threadClass.getMethod("currentActivityThread");
            Object thread = current.invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(thread);
            if (activities == null) {
                return null;
            }
            Activity last = null;
            for (Object record : activities.values()) {
                Class<?> recordClass = record.getClass();
                Field activityField = recordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if (activity == null || activity.isFinishing()) {
                    continue;
                }
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    return activity;
                }
                last = activity;
            }
            return last;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The page an event popup shows on: the top activity.
     */
    public static Object getTopPage() {
        return getTopActivity();
    }

    /**
     * Records the firework as showing in the activity.
     */
    public static void attachFirework(Firework firework, Activity activity) {
        if (firework == null || activity == null) {
            return;
        }
        synchronized (shownFireworks) {
            shownFireworks.put(activity, firework);
        }
    }

    public static void onFireworkShow(Firework firework, Activity activity) {
        attachFirework(firework, activity);
    }

    /**
     * True while a firework recorded for the activity still has its page there.
     */
    public static boolean isOtherShowing(Activity activity) {
        Firework shown;
        synchronized (shownFireworks) {
            shown = shownFireworks.get(activity);
        }
        if (shown == null || !(activity instanceof FragmentActivity)) {
            return false;
        }
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        Fragment pop = fragmentActivity.getSupportFragmentManager().findFragmentByTag("pop_fragment");
        Fragment preview = fragmentActivity.getSupportFragmentManager().findFragmentByTag("preview_firework");
        boolean showing = (pop != null && pop.isAdded()) || (preview != null && preview.isAdded());
        if (!showing) {
            synchronized (shownFireworks) {
                shownFireworks.remove(activity);
            }
        }
        return showing;
    }

    /**
     * The id of the first view of the app's own resources (package 0x7f) under the given view,
     * depth first; 0 when there is none.
     */
    public static int findDialogViewId(View view) {
        if (view == null) {
            return 0;
        }
        int id = view.getId();
        if (id != View.NO_ID && (id >>> 24) == 0x7f) {
            return id;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                int childId = findDialogViewId(group.getChildAt(i));
                if (childId != 0) {
                    return childId;
                }
            }
        }
        return 0;
    }

    /**
     * The native id of a dialog name: the MD5 hex of the name.
     */
    public static String getDialogId(String dialogName) {
        if (dialogName == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(dialogName.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDialogName(String pageKey, String dialogKey) {
        return pageKey + "_" + dialogKey;
    }

    /**
     * Binds a dialog to its page and key; a missing page key is the current firework page, a
     * missing dialog key the dialog's class name. Ignored dialogs are not bound.
     */
    public static void bindDialogInfo(Context context, Dialog dialog, boolean ignored, String pageKey, String dialogKey) {
        if (ignored || dialog == null) {
            return;
        }
        String page = pageKey != null ? pageKey : FireworkManager.getInstance().getPageName(context);
        String key = dialogKey != null ? dialogKey : dialog.getClass().getName();
        synchronized (dialogKeys) {
            dialogKeys.put(dialog, new String[]{page, key});
        }
    }

    /**
     * {pageKey, dialogKey} bound by bindDialogInfo, or null.
     */
    public static String[] getDialogKeys(Dialog dialog) {
        synchronized (dialogKeys) {
            return dialogKeys.get(dialog);
        }
    }

    private static SharedPreferences getDialogPreferences() {
        Context context = FireworkManager.getInstance().getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("firework_dialog", Context.MODE_PRIVATE);
    }

    /**
     * Records which dialog class showed on which page under which key.
     */
    public static void recordDialog(String pageKey, String dialogKey, Dialog dialog) {
        SharedPreferences preferences = getDialogPreferences();
        if (preferences == null || dialog == null) {
            return;
        }
        preferences.edit().putString("record_" + getDialogName(pageKey, dialogKey), dialog.getClass().getName()).apply();
    }

    public static void saveShowTime(String pageKey, String dialogKey, long time) {
        SharedPreferences preferences = getDialogPreferences();
        if (preferences == null) {
            return;
        }
        preferences.edit().putLong("show_" + getDialogName(pageKey, dialogKey), time).apply();
    }

    /**
     * Reads a file of the library's files directory; null when it is missing or unreadable.
     */
    public static String readCacheFile(String name) {
        if (FireworkManager.filesPath == null) {
            return null;
        }
        File file = new File(FireworkManager.filesPath, name);
        if (!file.exists()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return builder.toString();
    }

    public static void deleteCacheFile(String name) {
        if (FireworkManager.filesPath == null) {
            return;
        }
        File file = new File(FireworkManager.filesPath, name);
        if (file.exists()) {
            file.delete();
        }
    }
}
