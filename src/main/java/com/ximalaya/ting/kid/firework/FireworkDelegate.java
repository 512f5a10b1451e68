/*
 * Connects the firework popup library to this app by implementing its display callback.
 * FireworkEngine.init hands an instance to FireworkManager. The manager can then ask it whether a
 * popup may show, which fragment and exit animation to use, and where stats and events go. Most
 * lifecycle hooks only write debug logs, and the resource and cache hooks report nothing. The
 * static showPreview path builds and mounts a preview popup on the top activity by itself, and
 * removeFragment takes it down again.
 */
package com.ximalaya.ting.kid.firework;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ximalaya.ting.android.firework.FireworkManager;
import com.ximalaya.ting.android.firework.FireworkUtil;
import com.ximalaya.ting.android.firework.h.FireworkDisplayCallback;
import com.ximalaya.ting.android.firework.h.FireworkLifecycle;
import com.ximalaya.ting.android.firework.h.FireworkTag;
import com.ximalaya.ting.android.firework.model.Firework;
import com.ximalaya.ting.android.firework.model.FireworkButton;
import com.ximalaya.ting.android.firework.model.FireworkShowInfo;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.firework.IFireworkSupport;
import com.ximalaya.ting.kid.domain.service.WhiteListService;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.util.ViewUtils;
import com.miroria.pad.tingkid.R;

import java.util.List;
import java.util.Map;

/**
 * 胶水层
 * */
public class FireworkDelegate implements FireworkDisplayCallback {

    /**
     * Used only to load the exit animation in createAnimation.
     */
    private Context context;

    FireworkDelegate(Context context) {
        this.context = context;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void preload(FireworkShowInfo info) {
        log("onShow:" + info);
    }

    /**
     * Returns false in two cases: the top fragment of MainActivity implements IFireworkSupport and
     * declines, or any dialog is showing. For example, a plain BaseFragment on top with no dialog
     * open gives true.
     */
    @Override
    public boolean checkShow(FragmentActivity fragmentActivity) {
        if (fragmentActivity instanceof MainActivity) {
            BaseFragment currentFragment = ((MainActivity) fragmentActivity).getTopFragment();
            if (currentFragment instanceof IFireworkSupport && !((IFireworkSupport) currentFragment).supportFirework()) {
                return false;
            }
        }
        // This check runs for every activity type, including those that are not MainActivity.
        boolean canShow = !ViewUtils.hasDialogShowing(fragmentActivity);
        log("tryToShow() haveDialogShow " + canShow + ", " + fragmentActivity);
        return canShow;
    }

    @Override
    public void onShowStart(FireworkShowInfo info) {
        log("onClose:" + info);
    }

    @Override
    public void onShowEnd(FireworkShowInfo info) {
        log("onDelete:" + info);
    }

    @Override
    public void onButtonClick(FireworkShowInfo info, FireworkButton button) {
    }

    @Override
    public String getResourceDir(Context context) {
        return null;
    }

    @Override
    public boolean hasResource(String key) {
        return false;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void onBackPressed() {
        log("onBackPressed");
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public List<String> getCachedFiles() {
        return null;
    }

    /**
     * Gives null when the show info's content type has no registered factory, so the manager gets
     * no page to show.
     */
    @Override
    public Fragment createFragment(FireworkShowInfo showInfo) {
        return PageFactoryRegistry.createPageFragment(showInfo);
    }

    /**
     * Uses the context passed at construction, which is the application context for both init and
     * showPreview.
     */
    @Override
    public Animation createAnimation() {
        return AnimationUtils.loadAnimation(context, R.anim.fragment_fade_out);
    }

    @Override
    public void reportStat(long time, String type, Map<String, String> data) {
        log("onTraceData:" + "serviceId:" + type + " content:" + data);
    }

    /**
     * Every event is logged to logcat, but only events with a non-null module type, sub type and
     * content reach XmLogger.
     */
    @Override
    public void reportEvent(String moduleType, String subType, Map<String, String> content) {
        log("log1:" + "type:" + moduleType + " subType:" + subType + " content:" + content);
        if (moduleType != null && subType != null && content != null) {
            // The "close" and "popupEnd" sub types go through XmLogger.syncLog; every other sub
            // type goes through XmLogger.log.
            if ("close".equals(subType) || "popupEnd".equals(subType)) {
                XmLogger.syncLog(XmLogger.Builder.buildLog(moduleType, subType).put(content));
            } else {
                XmLogger.log(XmLogger.Builder.buildLog(moduleType, subType).put(content));
            }
        }
    }

    private void log(String msg) {
        Log.d("FireworkManager", msg);
    }

    /**
     * The service must be non-null; the check is entirely the service's own rule for preview URLs.
     */
    public static boolean isPreviewUrl(WhiteListService service, String s) {
        return service.isFireworkManagerPreviewUrl(s);
    }

    /**
     * Does nothing for a null or empty URL. Otherwise it loads the preview asynchronously and, in
     * the callback, mounts the page directly on the top activity.
     */
    public static void showPreview(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Each early return below leaves the screen unchanged. Only a non-null firework whose top
        // activity is alive, is a FragmentActivity and yields a FireworkTag fragment gets added.
        FireworkManager.getInstance().loadPreview(url, firework -> {
            if (firework == null) {
                return;
            }
            // The preview flag is set before attaching, so the attached firework already carries
            // it.
            firework.isPreview = true;
            Activity activity = FireworkUtil.getTopActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Attaching happens before the fragment and activity checks, so a firework can be
            // attached even when a later check returns early.
            FireworkUtil.attachFirework(firework, activity);
            // The method is static, so a new delegate on the application context is built only to
            // reach createPreviewFragment.
            Fragment previewFragment = new FireworkDelegate(TingApplication.getAppContext())
                    .createPreviewFragment(firework);
            if (previewFragment == null) {
                return;
            }

            if (!(activity instanceof FragmentActivity)) {
                return;
            }

            if (!(previewFragment instanceof FireworkTag)) {
                return;
            }

            // Routes the manager's dialog callbacks here for this preview. Every hook except
            // onResume removes a fragment, and removeFragment clears this override again.
            FireworkManager.getInstance().setDialogCallbackOverride(new FireworkLifecycle() {
                @Override
                public void onResume() {
                }

                @Override
                public void onFragmentHidden(Fragment fragment) {
                    // The cast holds because the FragmentActivity check above returned early for
                    // any other activity.
                    removeFragment(fragment, (FragmentActivity) activity);
                }

                @Override
                public void showButton(Fragment fragment, FireworkButton button) {
                    removeFragment(fragment, (FragmentActivity) activity);
                }

                @Override
                public void release() {
                    // Release removes the preview fragment captured here, while the other two
                    // hooks remove the fragment the manager passes in.
                    removeFragment(previewFragment, (FragmentActivity) activity);
                }
            });

            FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
            // Added over android.R.id.content under the tag "preview_firework", so it sits above
            // the activity's own content.
            transaction.add(android.R.id.content, previewFragment, "preview_firework");
            // commitAllowingStateLoss does not throw when the activity has already saved its
            // state, but the add can then be lost on restore.
            transaction.commitAllowingStateLoss();

        });
    }

    /**
     * Clears the override after removing, so later lifecycle calls from the manager stop coming
     * back to a preview that is gone.
     */
    private static void removeFragment(Fragment fragment, FragmentActivity activity) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
        FireworkManager.getInstance().setDialogCallbackOverride(null);
    }

    /**
     * A Firework is passed where a FireworkShowInfo is expected, so it goes through the same
     * content-type lookup as normal popups.
     */
    public Fragment createPreviewFragment(Firework firework) {
        return PageFactoryRegistry.createPageFragment(firework);
    }
}
