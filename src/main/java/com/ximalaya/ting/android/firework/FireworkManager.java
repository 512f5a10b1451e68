/*
 * Decides whether, when and where server-configured popups appear on app pages and after trigger
 * events, through one process-wide instance. init stores the context, display callback and
 * environment, starts a background HandlerThread and posts MSG_DO_CHECK; that message restores
 * cached FireworkData and event show counts, then fetches fresh config over HTTP and merges it
 * into the cached copy. onPageShow and trigger events post work to the background handler, which
 * checks location, data and global limits, builds a PlanTask and walks the location's plan ids in
 * findPlan. A chosen popup goes to the main-thread handler as MSG_START_SHOW for the FireworkHost
 * controller to render, and show, close and earn steps are reported through the
 * FireworkDisplayCallback while changed counters go to FireworkCache and FireworkDatabase.
 */
package com.ximalaya.ting.android.firework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.firework.h.FireworkDisplayCallback;
import com.ximalaya.ting.android.firework.h.FireworkEnvironment;
import com.ximalaya.ting.android.firework.h.FireworkHost;
import com.ximalaya.ting.android.firework.h.FireworkLifecycle;
import com.ximalaya.ting.android.firework.h.FireworkTag;
import com.ximalaya.ting.android.firework.i.FireworkDatabase;
import com.ximalaya.ting.android.firework.log.FireworkLog;
import com.ximalaya.ting.android.firework.model.AdModel;
import com.ximalaya.ting.android.firework.model.AdShowInfo;
import com.ximalaya.ting.android.firework.model.BizLimit;
import com.ximalaya.ting.android.firework.model.EventPlanShowInfo;
import com.ximalaya.ting.android.firework.model.Firework;
import com.ximalaya.ting.android.firework.model.FireworkButton;
import com.ximalaya.ting.android.firework.model.FireworkData;
import com.ximalaya.ting.android.firework.model.FireworkFqControl;
import com.ximalaya.ting.android.firework.model.FireworkShowInfo;
import com.ximalaya.ting.android.firework.model.Location;
import com.ximalaya.ting.android.firework.model.NativeDialog;
import com.ximalaya.ting.android.firework.model.Plan;
import com.ximalaya.ting.android.timeutil.ServerTime;
import com.ximalaya.ting.httpclient.HttpClientConfig;
import com.ximalaya.ting.httpclient.HttpManager;
import com.ximalaya.ting.httpclient.Request2;
import com.ximalaya.ting.httpclient.ResponseHandler;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管控弹框显示规则
 */
public class FireworkManager {

    /**
     * Absolute path of the app's files directory, set by init; it stays null until init has run
     * and is static so other classes in the package can read it.
     */
    static String filesPath = null;
    private Context context;
    private int appId;
    /**
     * Created in init as a FireworkDisplayController; it is null before init, which is why the
     * public page entry points check it together with initialized.
     */
    private FireworkHost controller;
    private List<NativeDialog> nativeDialogs;
    private FireworkData fireworkData;
    private FireworkEnvironment appConfig;
    private FireworkDisplayCallback tracker;
    /**
     * Looper of the dedicated HandlerThread created in init; loading, merging, limit checks, plan
     * search and disk writes are all posted here.
     */
    private FireworkHandler workHandler;
    /**
     * Bound to the main looper; it receives only MSG_START_SHOW and the preview callback, so views
     * are touched on the UI thread.
     */
    private FireworkHandler uiHandler;
    /**
     * Tasks still searching for a popup, keyed by page key or by an event's taskKey; onPageHide
     * removes the entry and sets its canceled flag, which every later async step checks. A
     * concurrent map because it is written from the main thread and the worker thread.
     */
    private ConcurrentHashMap<String, PlanTask> pendingTasks = new ConcurrentHashMap<>();
    /**
     * ts 当前时间戳
     */
    private long lastCheckTime;

    /**
     * Passed into every FireworkUrls builder; defaults to 1 until setSceneType changes it.
     */
    private int sceneType = 1;

    /**
     * Set to true only as the last step of init, so entry points ignore calls until setup is
     * complete and a second init returns early.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * One-shot replacement for the controller's lifecycle callbacks, installed through
     * setDialogCallbackOverride.
     */
    private FireworkLifecycle dialogCallbackOverride;

    /**
     * Lifecycle callback handed out by getDialogCallback: each call goes to the override when one
     * is set, otherwise to the controller.
     */
    private FireworkLifecycle dialogCallbackProxy = new FireworkLifecycle() {

        @Override
        public void onResume() {
            if (dialogCallbackOverride != null) {
                dialogCallbackOverride.onResume();
            } else {
                controller.onResume();
            }
        }

        @Override
        public void showButton(Fragment fragment, FireworkButton button) {
            // showButton, onFragmentHidden and release clear the override after using it, so it
            // applies to a single dialog; onResume leaves it in place.
            if (dialogCallbackOverride != null) {
                dialogCallbackOverride.showButton(fragment, button);
                dialogCallbackOverride = null;
            } else {
                controller.showButton(fragment, button);
            }
        }

        @Override
        public void onFragmentHidden(Fragment fragment) {
            if (dialogCallbackOverride != null) {
                dialogCallbackOverride.onFragmentHidden(fragment);
                dialogCallbackOverride = null;
            } else {
                controller.onFragmentHidden(fragment);
            }
        }

        @Override
        public void release() {
            if (dialogCallbackOverride != null) {
                dialogCallbackOverride.release();
                dialogCallbackOverride = null;
            } else {
                controller.release();
            }
        }
    };

    /**
     * When true, plan time windows, location, data, global and biz limits are bypassed in the
     * selection paths; its value comes from setFreeTraffic.
     */
    private boolean freeTraffic = false;

    /**
     * 首个 Activity 启动时置为 true，页面检查会延迟执行
     */
    private boolean returnedToForeground = false;

    /**
     * Show records per plan id for event-triggered plans; restored from cache in restoreFromCache,
     * written back on every recordEventShow, and pruned when a non-page location disappears from
     * the server data.
     */
    private ArrayMap<String, EventPlanShowInfo> eventPlanShowInfos;
    /**
     * Server time of the last event request for an eventId that produced no popup; requestEvent
     * skips that event for 10 minutes afterwards.
     */
    ArrayMap<String, Long> eventTimestamps = new ArrayMap<>(5);
    /**
     * Frequency state mirrored in FireworkDatabase; rebuilt after each sync in handleFireworkData
     * and reconciled with the cached data in restoreFromCache.
     */
    private FireworkFqControl.GlobalControl globalControl;


    /**
     * Tracks the app's foreground state by counting started minus stopped activities; it is
     * registered only when init receives an Application context.
     */
    private void registerLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Each FragmentActivity gets FireworkAgent.popFragmentRemover as a lifecycle
                // observer as soon as it is created.
                if (activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getLifecycle().addObserver(FireworkAgent.popFragmentRemover);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Clamps the count to zero so stop callbacks that outnumber recorded starts cannot
                // push the counter permanently negative.
                if (activityStartCount < 0) {
                    activityStartCount = 0;
                }

                // Only a start from a count of zero marks a return to the foreground; every
                // further start in the same session clears the flag again.
                if (activityStartCount == 0) {
                    returnedToForeground = true;
                } else {
                    returnedToForeground = false;
                }

                activityStartCount++;
                foreground = true;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStartCount--;
                // When the last activity stops, the newest buffered close trace is rewritten to
                // closeType "4" before its delayed flush, and foreground is cleared.
                if (activityStartCount <=0) {
                    closeLastTrace();
                    foreground = false;
                    stopped = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Opens an earn session for a shown task: it schedules MSG_CHECK_EARN_START in 30 seconds to
     * report page stay, reports the start as stat and event, and persists a start record through
     * MSG_EARN_TRACE so restoreEarn can report an end after a restart. A null task is ignored.
     */
    void startEarnSession(PlanTask task) {
        if (task == null) {
            return;
        }
        workHandler.sendMessageDelayed(workHandler.obtainMessage(MSG_CHECK_EARN_START, task), 30 * 1000);
        earnSession = new FireworkPopupState("" + task.plan.id, "" + task.showInfo.getId(), task.plan.type, task.plan.name, task.location.value, task.key);
        // The map reads the session's fields back: key as planId, label as fireworkId, priority as
        // type, source as planName and target as showPage.
        Map<String, String> state = new HashMap<>(6);
        state.put("startTime", "" + earnSession.createTime);
        state.put("planId", earnSession.key);
        state.put("fireworkId", earnSession.label);
        state.put("type", "" + earnSession.priority);
        state.put("planName", earnSession.source);
        state.put("showPage", earnSession.target);

        // Every entry returned by tracker.getCachedFiles becomes a tag on the new session.
        List<String> cached = tracker.getCachedFiles();
        if (cached != null) {
            for (String tag :
                    cached) {
                earnSession.addTag(tag);
            }
        }

        tracker.reportStat(6194, "dialogView", state);
        tracker.reportEvent("firework", "startEarn", state);
        Map<String, String> earnStartInfo = new HashMap<>(3);
        earnStartInfo.put("planId", earnSession.key);
        earnStartInfo.put("fireworkId", earnSession.label);
        earnStartInfo.put("type", "" + earnSession.priority);
        // arg1 of 1 makes the handler store this map under "earn_start_info", the key that
        // tryStartEarn and restoreEarn later remove.
        workHandler.sendMessage(workHandler.obtainMessage(MSG_EARN_TRACE, 1, 0, earnStartInfo));
    }

    /**
     * Message codes for FireworkHandler; both handlers share one switch, so every code must stay
     * distinct.
     */
    private static final int MSG_DO_CHECK = 1;
    /**
     * 开始显示弹框
     */
    private static final int MSG_START_SHOW = 2;
    private static final int MSG_SAVE_DATA = 4;
    private static final int MSG_REFRESH = 5;
    private static final int MSG_UPLOAD_DIALOG = 6;
    private static final int MSG_SHOW_END = 8;
    private static final int MSG_PAGE_SHOW = 9;

    private static final int MSG_EVENT = 19;

    private static final int MSG_CHECK_EARN_START = 20;

    private static final int MSG_CLOSE_SUCC = 16;

    private static final int MSG_FETCH_NATIVE = 17;
    private static final int MSG_EARN_TRACE = 18;

    private boolean stopped;

    /**
     * Page key of the latest page that passed the early checks in onPageShow; used as endPage in
     * close and earn traces and as the fallback in getPageName.
     */
    private String currentPage;

    /**
     * Non-null while an earn session is open; tryStartEarn clears it once the session has been
     * ended.
     */
    private FireworkPopupState earnSession;

    private boolean foreground;

    private int activityStartCount;

    /**
     * Close traces with closeType "10" waiting for their delayed MSG_CLOSE_SUCC flush; every
     * access to the list is synchronized on this instance.
     */
    private ArrayList<Map<String, String>> traceList = new ArrayList<>();

    public boolean isEarning() {
        return earnSession != null;
    }

    /**
     * Sends one "receive" event per plan with user, device, plan id, plan name and the current
     * server time; null data or an empty plan list sends nothing.
     */
    private void reportReceive(FireworkData data) {
        if (tracker == null) {
            return;
        }
        if (data != null && !data.plans.isEmpty()) {

            for (Plan p :
                    data.plans) {
                Map<String, String> params = new HashMap<>();
                params.put("uid", appConfig.getUserId() + "");
                params.put("deviceId", appConfig.getDeviceId());
                params.put("planId", p.id + "");
                params.put("planName", p.name);
                params.put("receiveAt", ServerTime.getServerTimeMillis() + "");
                tracker.reportEvent("firework", "receive", params);
            }
        }
    }

    /**
     * Reloads the persisted debug flag through FireworkCache, reapplies it and returns the
     * resulting effective value.
     */
    public boolean refreshFreeTraffic() {
        setFreeTraffic(FireworkCache.isDebug(context));
        return freeTraffic;
    }

    /**
     * The flag is written to the cache only when it differs from the current effective value, and
     * it takes effect only if FireworkUtil.isFreeTrafficAllowed also agrees: passing true while
     * that check is false stores true but leaves freeTraffic false.
     */
    public void setFreeTraffic(boolean isFreeTraffic) {
        if (isFreeTraffic != freeTraffic) {
            FireworkCache.setDebug(context, isFreeTraffic);
        }
        freeTraffic = FireworkUtil.isFreeTrafficAllowed(context) && isFreeTraffic;
    }

    /**
     * Private so that the only instance is the one held by InstanceHolder.
     */
    private FireworkManager() {
    }

    public void setFlag(boolean enabled) {
    }

    /**
     * Returns the controller's isReady state; onPageShow and MSG_PAGE_SHOW skip their checks while
     * it is true.
     */
    boolean isControllerBusy() {
        return controller != null && controller.isReady();
    }

    /**
     * Leaving a page cancels its pending task so network callbacks and queued show messages for it
     * stop, marks a matching earn session as pending, and queues a save of changed data.
     */
    public void onPageHide(Object page) {
        if (controller == null || !initialized.get()) {
            return;
        }


        String pageKey = FireworkUtil.getPageKey(page);
        // Pending marks the session's first page as left; the retry that tryStartEarn schedules
        // for 25 seconds later then returns without acting.
        if (earnSession != null && pageKey.equals(earnSession.firstTag)) {
            earnSession.setPending(true);
        }

        PlanTask task = pendingTasks.remove(pageKey);
        if (task != null) {
            task.canceled.set(true);
        }
        workHandler.sendMessage(workHandler.obtainMessage(MSG_SAVE_DATA));
    }

    /**
     * On resume, any firework container view still attached to this activity is hidden unless the
     * controller is currently showing in it; then a save is queued.
     */
    public void onPageResume(Activity activity) {
        if (controller == null || !initialized.get()) {
            return;
        }
        if (!controller.isShowingIn(activity)) {
            ViewGroup parent = FireworkUtil.findContentView(activity);
            if (parent != null) {
                View firework = parent.findViewById(R.id.firework_container_id);
                if (firework != null && uiHandler != null) {
                    firework.setVisibility(View.GONE);
                }
            }
        }
        workHandler.sendMessage(workHandler.obtainMessage(MSG_SAVE_DATA));
    }

    /**
     * 校验是否可以跳转
     */
    public boolean checkNativeDialog(NativeDialog pageTag) {
        if (tracker == null || !tracker.isFinished()) {
            return true;
        }
        if (pageTag == null) {
            return true;
        }
        if (!initialized.get()) {
            return true;
        }
        if (fireworkData == null) {
            return true;
        }
        if (TextUtils.isEmpty(pageTag.dialogId) || TextUtils.isEmpty(pageTag.nativeId)) {
            return true;
        }

        if (nativeDialogs == null) {
            return true;
        }
        NativeDialog nativeDialog = null;
        // Linear search by nativeId; the first matching entry wins.
        for (NativeDialog dialog : nativeDialogs) {
            if (pageTag.nativeId.equals(dialog.nativeId)) {
                nativeDialog = dialog;
                break;
            }
        }

        if (nativeDialog == null) {
            //注册到服务端
            if (workHandler != null) {
                // An unknown dialog is registered on the worker thread and allowed this time;
                // after a successful registration it is in the local list, so the next call finds
                // it instead of uploading again.
                workHandler.sendMessage(workHandler.obtainMessage(MSG_UPLOAD_DIALOG, pageTag));
            }
            return true;
        } else {
            if (!nativeDialog.isOn()) {
                //关闭跳转
                return false;
            } else {
                if (nativeDialog.inFrequency) {
                    pageTag.setInFrequency(true);
                    if (fireworkData.inTimeLimit(ServerTime.getServerTimeMillis())) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public void setDialogCallbackOverride(FireworkLifecycle callback) {
        dialogCallbackOverride = callback;
    }


    /**
     * 关闭
     */
    public void onTaskClosed(PlanTask task) {
        if (task == null) {
            return;
        }
        saveFireworkData();
        workHandler.sendMessage(workHandler.obtainMessage(MSG_SHOW_END, task.plan.id, 0, task.showInfo));
    }

    /**
     * Entry point for a page becoming visible: it filters out cases where nothing should be
     * checked, then posts MSG_PAGE_SHOW so the location lookup and plan search run on the worker
     * thread.
     */
    public void onPageShow(Object page) {
        if (controller == null || !initialized.get()) {
            return;
        }
        // FireworkTag pages are skipped before any other state changes.
        if (page instanceof FireworkTag) {
            return;
        }

        String pageKey = FireworkUtil.getPageKey(page);

        if (!controller.isOpen()) {
            return;
        }
        if (controller.isReady()) {
            return;
        }
        // No check runs for a page for which the tracker reports a resource.
        if (tracker.hasResource(pageKey)) {
            return;
        }

        // currentPage is updated before the data check, so traces and getPageName reflect this
        // page even when no configuration is loaded.
        currentPage = pageKey;
        if (fireworkData == null
                || fireworkData.locations == null
                || fireworkData.locations.size() <= 0
                || fireworkData.plans == null
                || fireworkData.plans.size() <= 0
                || TextUtils.isEmpty(pageKey)
                || pageKey == null) {
            return;
        }
        // Every time-window comparison in the plan search uses this snapshot rather than reading
        // the clock again, so one check sees a single consistent instant.
        lastCheckTime = ServerTime.getServerTimeMillis();
        if (earnSession != null && earnSession.matchesTag(pageKey)) {
            tryStartEarn(pageKey);
        }
        // A weak reference lets a queued or delayed message hold the page without keeping it
        // alive; the handler drops the check if the page has been collected.
        WeakReference<Object> weakReference = new WeakReference<>(page);
        if (returnedToForeground) {
            workHandler.sendMessageDelayed(workHandler.obtainMessage(MSG_PAGE_SHOW, new Object[]{weakReference, pageKey}), 1500);
        } else {
            workHandler.sendMessage(workHandler.obtainMessage(MSG_PAGE_SHOW, new Object[]{weakReference, pageKey}));
        }
    }

    /**
     * Advances the last popup time and the show count on both fireworkData and globalControl; the
     * global state is written to the database at once, while fireworkData waits for the next
     * saveFireworkData.
     */
    public void updateShowCount(long timeStamp) {
        if (fireworkData != null) {
            fireworkData.setLastPopupTime(timeStamp);
            fireworkData.setShowCount(fireworkData.getShowCount() + 1);
        }
        if (globalControl != null) {
            globalControl.setLastPopupTime(timeStamp);
            globalControl.setShowCount(globalControl.getShowCount() + 1);
            FireworkDatabase.getInstance(context).updateGlobalControl(globalControl.getShowCount(), globalControl.getLastPopupTime());
        }
    }

    public void setLastPopupTime(long timeStamp) {
        if (fireworkData != null) {
            fireworkData.setLastPopupTime(timeStamp);
        }
    }

    /**
     * Accepts a value only if java.net.URL can parse it and it starts with "http" (which also
     * covers "https"); an "ftp:" link parses but fails the prefix test, and null returns false.
     */
    private boolean isHttpUrl(String httpCheckCallback) {
        if (httpCheckCallback == null) return false;
        try {
            new URL(httpCheckCallback);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        return httpCheckCallback.startsWith("http") || httpCheckCallback.startsWith("https");
    }

    /**
     * 事件消息
     */
    static class TriggerEvent {
        /**
         * eventId is matched against Location.value and keys eventTimestamps, involvedId and
         * involvedType are sent as request parameters, and taskKey keys the PlanTask in
         * pendingTasks.
         */
        public String eventId;
        public String involvedId;
        public String involvedType;
        public String taskKey;
    }

    /**
     * Handles ad plans: asks the popup callback endpoint for ads with plan id, debug flag, app id
     * and location id, picks the first ad that passes checkAd and shows it. Every failure path
     * records a trace and moves on to the next plan id through nextPlan; a canceled task is
     * dropped without a trace.
     */
    private void loadPreviewByCallback(Object page, PlanTask task, Plan plan) {
        Map<String, String> params = new HashMap<>(3);
        params.put("planId", plan.id + "");
        // This parameter takes appConfig.isDebug, not the freeTraffic field.
        params.put("isFreeTraffic", appConfig.isDebug() + "");
        params.put("appId", appId + "");
        params.put("locationId", task.location.locationId + "");
        configHttp();
        Request2.RequestBuilder builder = HttpManager.getInstance().newRequest(FireworkUrls.getPopupCallbackUrl(sceneType));
        builder.headers(appConfig.getHeaders());
        builder.setParams(params);
        builder.enqueue(new ResponseHandler() {
            @Override
            protected void onCacheSuccess(int statusCode, Object data) {
                //回调
                if (task.canceled.get()) return;

                if (!(data instanceof String)) {
                    // Reason "2" marks a bad or empty payload here, while "3" in onError and
                    // onFailure marks a transport failure.
                    traceStep("ad_callback", plan.id + "", plan.name, null, null, plan.type + "", false, "2", "网络返回数据错误", task.location);
                    nextPlan(page, task);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject((String) data);
                    if (jsonObject.optInt("ret") != 0) {
                        nextPlan(page, task);
                        traceStep("ad_callback", plan.id + "", plan.name, null, null, plan.type + "", false, "2", "ret != 0", task.location);
                        return;
                    }

                    String adData = jsonObject.optString("data");
                    if (TextUtils.isEmpty(adData)) {
                        nextPlan(page, task);
                        traceStep("ad_callback", plan.id + "", plan.name, null, null, plan.type + "", false, "2", "net data is null", task.location);
                        return;
                    }
                    List<AdModel> fireworks = new Gson().fromJson(adData, new TypeToken<List<AdModel>>() {
                    }.getType());
                    if (fireworks == null || fireworks.size() == 0) {
                        nextPlan(page, task);
                        traceStep("ad_callback", plan.id + "", plan.name, null, null, plan.type + "", false, "2", "ads list is null", task.location);
                        return;
                    }

                    AdModel ad = null;
                    // With several ads the first one that passes checkAd is used; a single ad is
                    // used only if it passes, otherwise the search moves on.
                    if (fireworks.size() != 1) {
                        for (int i = 0; i < fireworks.size(); i++) {
                            AdModel model = fireworks.get(i);
                            if (checkAd(page, task, model)) {
                                ad = model;
                                break;
                            }
                        }
                    } else {
                        ad = fireworks.get(0);
                        if (!checkAd(page, task, ad)) {
                            ad = null;
                        }
                    }

                    if (ad != null) {
                        traceStep("ad_callback", plan.id + "", plan.name, null, ad.getId() + "", plan.type + "", false, null, "succ", task.location);
                        // An AdModel becomes the task's showInfo, which is why MSG_SHOW_END later
                        // recognises ad shows with instanceof.
                        task.showInfo = ad;
                        dispatchShow(page, task);
                    } else {
                        nextPlan(page, task);
                    }
                } catch (Exception e) {
                    traceStep("ad_callback", plan.id + "", plan.name, null, null, plan.type + "", false, "2", e.getClass().getSimpleName(), task.location);
                    nextPlan(page, task);
                }
            }

            @Override
            protected void onError(Exception e) {
                traceStep("ad_callback", plan.id + "", plan.name, null, null, plan.type + "", false, "3", "net error " + e.getClass().getSimpleName(), task.location);
                nextPlan(page, task);
            }

            @Override
            protected void onFailure(int statusCode, Object data) {
                traceStep("ad_callback", plan.id + "", plan.name, null, null, plan.type + "", false, "3", "net fail " + statusCode, task.location);
                nextPlan(page, task);
            }
        });
    }

    /**
     * Rejects an ad whose resource or destination page was shown recently. It normalises the link
     * into commonPath, picks the resource MD5 by content type, then looks for an earlier show
     * record with that path or MD5: no record, or one outside the interval checked by
     * inResAndDestPageLimit, accepts the ad. Otherwise it traces reason "4" for a repeated
     * resource or "5" for a repeated destination and rejects; any exception traces "6" and
     * rejects.
     */
    private boolean checkAd(Object page, PlanTask task, AdModel ad) {
        //1. 跳转校验
        String realLink = ad.realLink;
        if (!ad.isValidAd()) {
            return false;
        }
        try {
            if (realLink != null) {
                // Decoding percent-escapes first lets an embedded "url" query parameter be read as
                // a plain link.
                realLink = URLDecoder.decode(realLink);
                Uri uri = Uri.parse(realLink);
                // A link that wraps its target in a "url" parameter is compared by that target; a
                // plain http link is compared by itself; any other link is stored unchanged.
                String path = uri.getQueryParameter("url");
                if (path != null) {
                    path = trimUrl(uri, path);
                    ad.setCommonPath(path);
                } else if (realLink.startsWith("http")) {
                    realLink = trimUrl(uri, realLink);
                    ad.setCommonPath(realLink);
                } else {
                    ad.setCommonPath(realLink);
                }
            }

            // Content type 33 takes h5MD5 and types 32 and 39 take videoMD5; any other type keeps
            // whatever resMd5 the model arrived with.
            if (ad.getContentType() == 33) {
                ad.resMd5 = ad.h5MD5;
            } else if (ad.getContentType() == 32
                    || ad.getContentType() == 39) {
                ad.resMd5 = ad.videoMD5;
            }

            AdShowInfo showInfo = FireworkDatabase.getInstance(context).findShowInfo(ad.getCommonPath(), ad.resMd5);
            if (showInfo == null) {
                return true;
            } else {
                if (FireworkData.inResAndDestPageLimit(lastCheckTime, showInfo)) {
                    return true;
                }
                if (ad.resMd5 != null && ad.resMd5.equals(showInfo.resMd5)) {
                    traceStep("check_url", task.plan.id + "", task.plan.name, null, ad.getId() + "", task.plan.type + "", false, "4", "resRepetition:" + "(" + showInfo.resMd5 + " : " + ad.resMd5 + ")", task.location);
                } else {
                    traceStep("check_url", task.plan.id + "", task.plan.name, null, ad.getId() + "", task.plan.type + "", false, "5", "sameDestPage:" + "(" + showInfo.destUrl + " : " + ad.realLink + ")", task.location);
                }
            }
        } catch (Exception e) {
            traceStep("check_url", task.plan.id + "", task.plan.name, null, ad.getId() + "", task.plan.type + "", false, "6", "jump url or res md5 error:" + ad.realLink, task.location);
        }
        return false;
    }

    /**
     * True when the text parses as a long within 30 days either side of lastCheckTime; any parse
     * failure returns false. The 30L makes the product a long: 30*24*3600*1000 is 2,592,000,000,
     * which would overflow an int.
     */
    private boolean isWithinTimeRange(String inputStr) {
        try {
            long ts = Long.valueOf(inputStr);
            if (ts <= (lastCheckTime + 30L * 24 * 3600 * 1000) && ts >= (lastCheckTime - 30L * 24 * 3600 * 1000)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Replaces timestamp-like parts of a link with "*" so links that differ only in such values
     * compare equal. The first path segment that starts with "ts-", or that has as many characters
     * as lastCheckTime in decimal, begins and ends with a digit and lies within 30 days of it, is
     * replaced; then a "ts=value" query pair is replaced.
     */
    private String trimUrl(Uri uri, String path) {
        Uri pathUri = Uri.parse(path);
        List<String> pathSegments = pathUri.getPathSegments();
        if (pathSegments != null) {
            for (String item : pathSegments) {
                if (TextUtils.isEmpty(item)) continue;
                if (item.startsWith("ts-")) {
                    // String.replace swaps every occurrence of the segment's text in the whole
                    // link, not only the segment itself.
                    path = path.replace(item, "*");
                    break;
                } else if (item.length() == String.valueOf(lastCheckTime).length() && Character.isDigit(item.charAt(0)) && Character.isDigit(item.charAt(item.length() - 1)) && isWithinTimeRange(item)) {
                    path = path.replace(item, "*");
                    break;
                }
            }
        }
        //?ts=1661405902
        String key = "ts";
        Set<String> set = pathUri.getQueryParameterNames();
        if (set != null) {
            for (String item : set) {
                if (key.equals(item)) {
                    String value = pathUri.getQueryParameter(item);
                    path = path.replace(item + "=" + value, "*");
                    break;
                }
            }
        }
        return path;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Reports popupEnd with close and jump times taken from the shown item; location is the
     * trigger's eventId for event tasks, otherwise the task key. When the user is now on another
     * page, an extra endPage event names that page.
     */
    public void traceClosePopup(PlanTask task) {
        if (task == null) {
            return;
        }
        if (tracker == null) {
            return;
        }
        if (appConfig == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", appConfig.getUserId() + "");
        params.put("deviceId", appConfig.getDeviceId());
        params.put("planId", task.plan.id + "");
        params.put("planName", task.plan.name);
        params.put("fireworkId", task.showInfo.getId() + "");
        params.put("fireworkName", task.showInfo.getName());
        String location = task.key;
        if (task.trigger != null && task.trigger.eventId != null) {
            location = task.trigger.eventId;
        }
        params.put("location", location);
        params.put("closeAt", task.showInfo.getRealEndTime() + "");
        params.put("jumpAt", task.showInfo.getJumpTime() + "");
        tracker.reportEvent("firework", "popupEnd", params);
        if (currentPage != null && !currentPage.equals(task.key)) {
            //上报结束页面
            Map<String, String> pageTrace = new HashMap<>();
            pageTrace.put("pId", task.plan.id + "");
            pageTrace.put("fId", task.showInfo.getId() + "");
            pageTrace.put("endPage", currentPage);
            tracker.reportEvent("firework", "endPage", pageTrace);
        }
    }

    public void tracePopJump(PlanTask task) {
        if (task == null || tracker == null || appConfig == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("pId", task.plan.id + "");
        params.put("fId", task.showInfo.getId() + "");
        params.put("jmpAt", task.showInfo.getJumpTime() + "");
        params.put("location", task.location.value);
        tracker.reportEvent("firework", "popJump", params);
    }


    /**
     * Adds uid and deviceId directly into the caller's map before sending, and sends nothing until
     * the tracker reports finished.
     */
    public void traceNative(Map<String, String> params) {
        if (params == null || appConfig == null) {
            return;
        }
        if (tracker == null || !tracker.isFinished()) {
            return;
        }
        params.put("uid", appConfig.getUserId() + "");
        params.put("deviceId", appConfig.getDeviceId());
        tracker.reportEvent("firework", "native", params);
    }


    /**
     * Sends one "fTrace" event per selection step. Null values are kept in the map, timestamp is
     * the lastCheckTime snapshot rather than the current time, and a failure while building detail
     * is swallowed so the trace is still sent.
     */
    public void traceStep(String step, String planId, String planName, String fireworkId, String adId, String type, boolean result, String reason, String des, Location location) {
        if (tracker == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("step", step);
        params.put("planId", planId);
        params.put("planName", planName);
        params.put("fireworkId", fireworkId);
        params.put("adId", adId);
        params.put("type", type);
        params.put("result", String.valueOf(result));
        params.put("reason", reason);

        try {
            String detail = buildDetail(location);
            params.put("detail", detail);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        params.put("des", des);
        params.put("timestamp", lastCheckTime + "");
        if (location != null) {
            params.put("locationId", location.getLocationId() + "");
        }

        tracker.reportEvent("firework", "fTrace", params);
    }

    /**
     * Snapshot of global totals and intervals, plus the location's limit, count and interval when
     * one is given; without data it returns a JSON object whose "data" is "null".
     */
    private String buildDetail(Location location) throws Throwable {
        Map<String, String> params = new HashMap<>();
        if (fireworkData == null) {
            params.put("data", "null");
            return new Gson().toJson(params);
        }

        params.put("totalLimit", fireworkData.limitCount + "");
        params.put("lastShowTime", fireworkData.getLastPopupTime() + "");
        params.put("showCount", fireworkData.getShowCount() + "");
        params.put("tInterval", fireworkData.getIntervalMilliseconds() + "");

        if (location != null) {
            params.put("pLimit", location.limitCount + "");
            params.put("pShowCount", location.getShowCount() + "");
            params.put("pInterval", location.getIntervalMilliSeconds() + "");
        }

        return new Gson().toJson(params);
    }

    /**
     * Initialization-on-demand holder: InstanceHolder is loaded on the first call, and class
     * initialization creates exactly one instance even under concurrent first calls.
     */
    public static FireworkManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 发送检查
     */
    public void sendInit() {
        if (workHandler == null) {
            return;
        }
        if (tracker == null || !tracker.isOpen()) {
            return;
        }
        if (fireworkData == null) {
            workHandler.sendMessage(workHandler.obtainMessage(MSG_DO_CHECK));
        } else {
            workHandler.sendMessage(workHandler.obtainMessage(MSG_REFRESH));
        }
    }

    /**
     * 主动拉取
     */
    private void fetchFireworkData() {
        if (appConfig == null) {
            return;
        }
        if (tracker == null) {
            return;
        }
        if (!tracker.isOpen()) {
            return;
        }
        String body = appConfig.getAppKey();
        if (body == null) {
            return;
        }
        configHttp();
        Request2.RequestBuilder builder = HttpManager.getInstance().newRequest(FireworkUrls.getSyncUrl(sceneType, appId));
        builder.headers(appConfig.getHeaders());
        builder.setBody(body);
        builder.enqueue(new ResponseHandler() {
            @Override
            protected void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            protected void onFailure(int statusCode, Object data) {

            }

            @Override
            protected void onCacheSuccess(int statusCode, Object data) {
                if (headers != null && appConfig != null) {
                    appConfig.addCommonParams(headers);
                }
                if (!(data instanceof String)) {
                    return;
                }
                try {
                    handleFireworkData((String) data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers an unknown native dialog with the server; on ret 0 a NativeDialog holding only the
     * nativeId is added to the local list so later lookups by nativeId find it.
     */
    private void reportNativeDialog(NativeDialog dialog) {
        Map<String, String> params = new HashMap<>();
        params.put("nativeName", dialog.dialogId);
        params.put("nativeId", dialog.nativeId);
        if (!TextUtils.isEmpty(dialog.title)) {
            params.put("title", dialog.title);
        }
        if (!TextUtils.isEmpty(dialog.dialogClass)) {
            params.put("dialogClass", dialog.dialogClass);
        }
        params.put("os", "android");
        params.put("version", appConfig.getBaseUrl());
        // The signature covers every parameter put before it, so any new field has to be added
        // above this line to be signed.
        params.put("signature", appConfig.signParams(params));
        String body = new Gson().toJson(params);
        configHttp();
        Request2.RequestBuilder builder = HttpManager.getInstance().newRequest(FireworkUrls.getRegistryUrl(sceneType, appId));
        builder.headers(appConfig.getHeaders());
        builder.setBody(body);
        builder.enqueue(new ResponseHandler() {
            @Override
            protected void onCacheSuccess(int statusCode, Object data) {
                if (!(data instanceof String)) {
                    return;
                }
                try {
                    if (new JSONObject((String) data).optInt("ret", -1) == 0) {
                        NativeDialog registered = new NativeDialog(dialog.nativeId);
                        addNativeDialog(registered);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onError(Exception e) {

            }

            @Override
            protected void onFailure(int statusCode, Object data) {

            }
        });
    }

    /**
     * No-op until fetchNativeDialogs has set the list; the duplicate test relies on
     * NativeDialog.equals, and adding holds the singleton's lock.
     */
    private void addNativeDialog(NativeDialog dialog) {
        if (nativeDialogs == null) {
            return;
        }
        if (nativeDialogs.contains(dialog)) {
            return;
        }
        synchronized (getInstance()) {
            nativeDialogs.add(dialog);
        }
    }

    /**
     * Resumes the search at the next plan id after an async failure or rejection; it stops when
     * the task is canceled or the location has no plan ids left.
     */
    private void nextPlan(Object page, PlanTask task) {
        if (task.canceled.get()) {
            return;
        }
        task.planIndex++;
        if (task.planIndex >= task.location.planIds.size()) {
            return;
        }

        findPlan(page, task);
    }

    /**
     * closeType "10" is buffered and flushed 1600 ms later, so a move to the background inside
     * that window can still rewrite it to "4"; any other close type is reported at once.
     */
    public void onCloseTrace(Map<String, String> params) {
        if (params == null || tracker == null) {
            return;
        }
        if ("10".equals(params.get("closeType"))) {
            addCloseTrace(params);
        } else {
            tracker.reportEvent("firework", "close_type", params);
        }
    }

    private synchronized void closeLastTrace() {
        if (traceList.size() > 0) {
            Map<String, String> trace = traceList.get(traceList.size() - 1);
            trace.put("closeType", "4");
        }
    }

    /**
     * Once the buffer already holds more than 10 entries it is emptied before the new one is
     * added: the 11 unsent traces are dropped and only the new one remains.
     */
    private void addCloseTrace(Map<String, String> params) {
        if (traceList.size() <= 10) {
            synchronized (this) {
                traceList.add(params);
            }
        } else {
            synchronized (this) {
                clearTraces();
                traceList.add(params);
            }
        }
        workHandler.sendMessageDelayed(workHandler.obtainMessage(MSG_CLOSE_SUCC), 1600);
    }

    private void clearTraces() {
        if (traceList.size() > 0) {
            synchronized (this) {
                traceList.clear();
            }
        }
    }


    private void reportPageStay(String location, String pageName, String pId, String fId) {
        Map<String, String> params = new HashMap<>(6);
        params.put("location", location);
        params.put("pageName", pageName);
        params.put("pId", pId);
        params.put("fId", fId);
        tracker.reportEvent("firework", "pageValidStay", params);
    }

    /**
     * Fetches a preview from the given link and delivers a parsed firework on the main thread. A
     * payload that does not parse or lacks a firework calls onPreview(null) directly in the
     * response callback, and network errors never call back.
     */
    public void loadPreview(String url, PreviewCallback callback) {
        configHttp();
        Request2.RequestBuilder builder = HttpManager.getInstance().newRequest(url);
        builder.headers(appConfig.getHeaders());
        builder.enqueue(new ResponseHandler() {
            @Override
            protected void onError(Exception e) {

            }

            @Override
            protected void onFailure(int statusCode, Object data) {

            }

            @Override
            protected void onCacheSuccess(int statusCode, Object data) {
                if (!(data instanceof String)) {
                    return;
                }
                try {
                    Firework.PreviewFirework previewFirework = new Gson().fromJson((String) data, Firework.PreviewFirework.class);
                    if (previewFirework != null && previewFirework.firework != null) {
                        previewFirework.firework.compatibility();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onPreview(previewFirework.firework);
                                }
                            }
                        });
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onPreview(null);
                }
            }
        });
    }

    /**
     * Handles a page that matches the open earn session. The first call locks the session and
     * retries 25 seconds later unless the page has been left; the second call records the page,
     * sets version 2, ends the session with type 1, clears the persisted start record and reports
     * page stay once. Version 2 returns early, so the session is ended only once.
     */
    private void tryStartEarn(String tag) {
        if (!isEarning()) {
            return;
        }
        switch (earnSession.getVersion()) {
            case 1:
                break;
            case 2:
                return;
        }
        if (!earnSession.isLocked()) {
            earnSession.setLocked(true);

            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (earnSession != null && earnSession.isPending()) {
                        return;
                    }
                    tryStartEarn(tag);
                }
            }, 25 * 1000);
            return;
        }
        earnSession.setHash(tag);
        earnSession.setVersion(2);
        endEarn(1);
        FireworkCache.remove(context, "earn_start_info");

        if (!earnSession.isLoaded()) {
            earnSession.setLoaded(true);
            // Page stay is reported here only if at least 30 seconds have passed since the session
            // began; a call 20 seconds in marks the session loaded without reporting.
            if (ServerTime.getServerTimeMillis() - earnSession.createTime >= 30 * 1000) {
                reportPageStay(earnSession.target, earnSession.firstTag, earnSession.key, earnSession.label);
            }
        }
        // Removing the pending 30-second check stops MSG_CHECK_EARN_START from reporting a second
        // stay for the same session.
        workHandler.removeMessages(MSG_CHECK_EARN_START);
        if (!earnSession.isCanceled()|| earnSession.isFinished()) {
            earnSession = null;
        }
    }

    /**
     * Stamps the session with the current server time and reports the end as stat and event, using
     * the stored hash as endPage; nothing is sent without a tracker.
     */
    private void endEarn(int endType) {
        if (!isEarning()) {
            return;
        }
        if (tracker != null) {
            earnSession.setShowTime(ServerTime.getServerTimeMillis());
            Map<String, String> stat = new HashMap<>(6);
            stat.put("endTime", "" + earnSession.showTime);
            stat.put("planId", earnSession.key);
            stat.put("fireworkId", earnSession.label);
            stat.put("type", "" + earnSession.priority);
            stat.put("endType", "" + endType);
            stat.put("endPage", earnSession.getHash());
            tracker.reportStat(6195, "dialogView", stat);
            tracker.reportEvent("firework", "endEarn", stat);
        }
    }

    /**
     * A start record still cached at startup means a session never reached tryStartEarn, so an end
     * with type 1 and the local clock time is reported. The record is removed before parsing so a
     * broken entry is not read again.
     */
    private void restoreEarn() {
        String earnStartInfo = FireworkCache.getEarnStartInfo(context);
        if (earnStartInfo == null) {
            return;
        }
        FireworkCache.remove(context, "earn_start_info");
        try {
            JSONObject jsonObject = new JSONObject(earnStartInfo);
            String planId = jsonObject.getString("planId");
            String fireworkId = jsonObject.getString("fireworkId");
            String type = jsonObject.getString("type");
            Map<String, String> stat = new HashMap<>(6);
            stat.put("endTime", "" + System.currentTimeMillis());
            stat.put("planId", planId);
            stat.put("fireworkId", fireworkId);
            stat.put("type", type);
            stat.put("endType", "" + 1);
            stat.put("endPage", currentPage);
            tracker.reportStat(6195, "dialogView", stat);
            tracker.reportEvent("firework", "endEarn", stat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges freshly fetched data into the in-memory copy under the singleton lock. If the new
     * data lacks plans, locations or biz limits, all three are replaced as they are and persisted
     * without merging. Otherwise each list is matched by id or value: matched items are updated in
     * place, local items missing from the new data are removed, and unknown items are appended;
     * then the result, event show records and a rebuilt globalControl are persisted.
     */
    private void handleFireworkData(String body) throws NullPointerException, Exception {
        FireworkData data = FireworkData.parseData(body, appConfig);
        if (data == null) {
            return;
        }
        FireworkData origin;
        synchronized (getInstance()) {
            if (fireworkData == null) {
                fireworkData = new FireworkData();
            }
            origin = fireworkData;
            // Global limit and interval are always taken from the new data, even on the
            // replace-without-merge path below.
            origin.limitCount = data.limitCount;
            origin.intervalMilliseconds = data.intervalMilliseconds;
            refreshTime();
            if (data.plans == null || data.plans.isEmpty() || data.locations == null || data.locations.isEmpty() || data.bizLimits == null || data.bizLimits.isEmpty()) {
                origin.plans = data.plans;
                origin.locations = data.locations;
                origin.bizLimits = data.bizLimits;
                String json = new Gson().toJson(fireworkData);
                FireworkCache.setFireworkData(context, json);
                return;
            }
            //合并
            if (fireworkData.plans != null && fireworkData.plans.size() > 0) {
                List<Plan> insideFailPlans = new ArrayList<>();
                List<Plan> find = new ArrayList<>();
                for (Plan plan : fireworkData.plans) {
                    boolean match = false;
                    for (Plan other : data.plans) {
                        if (plan.id == other.id) {
                            match = true;
                            find.add(other);
                            // Updating in place keeps the local Plan object and the counters it
                            // holds; only when updateAt differs and the new status is not 8 does
                            // update copy the server's fields, and status 8 alone is copied over.
                            if (other.status == 8 || plan.updateAt == other.updateAt) {
                                //状态改变或没有更新，保留原次数
                                if (other.status == 8) {
                                    plan.status = other.status;
                                }
                            } else {
                                plan.update(other);
                            }
                            break;
                        }
                    }

                    if (!match) {
                        insideFailPlans.add(plan);
                    }
                }

                if (!insideFailPlans.isEmpty()) {
                    // For example local plans {1,2} and incoming {2,3}: plan 1 is removed here and
                    // each of its fireworks is ended through tracker.onShowEnd, plan 2 stays
                    // merged, and plan 3 is appended below.
                    fireworkData.plans.removeAll(insideFailPlans);
                    //被删除的弹框结束
                    for (Plan failPlan :
                            insideFailPlans) {
                        for (Firework fw :
                                failPlan.getFireworks()) {
                            tracker.onShowEnd(fw);
                        }
                    }
                }

                if (!find.isEmpty()) {
                    // Dropping matched plans from the incoming list leaves only plans unknown
                    // locally, so the append below adds no duplicates.
                    data.plans.removeAll(find);
                }

                if (data.plans.size() > 0) {
                    fireworkData.plans.addAll(data.plans);
                }
                // Because matched plans were removed above, receive events go out only for newly
                // added plans.
                reportReceive(data);

                if (fireworkData.locations == null) {
                    fireworkData.locations = data.locations;
                } else {
                    List<Location> findLocations = new ArrayList<>();
                    List<Location> insideFailLocations = new ArrayList<>();
                    for (Location location : fireworkData.locations) {
                        boolean match = false;
                        for (Location location1 : data.locations) {
                            if (location.value.equals(location1.value)) {
                                match = true;
                                location.update(location1);
                                findLocations.add(location1);
                                break;
                            }
                        }
                        if (!match) {
                            insideFailLocations.add(location);
                        }
                    }

                    if (findLocations.size() > 0) {
                        data.locations.removeAll(findLocations);
                    }

                    if (insideFailLocations.size() > 0) {
                        fireworkData.locations.removeAll(insideFailLocations);
                        // Event show records keyed to a removed non-page location are dropped, so
                        // that event's counts start fresh if it comes back.
                        if (eventPlanShowInfos != null && eventPlanShowInfos.size() > 0) {
                            for (Location location : insideFailLocations) {
                                if (location.isPageLocation()) {
                                    continue;
                                }
                                Iterator<Map.Entry<String, EventPlanShowInfo>> iterator = eventPlanShowInfos.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<String, EventPlanShowInfo> entry = iterator.next();
                                    if (entry.getValue().actionId.equals(location.value)) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }

                    if (data.locations.size() > 0) {
                        fireworkData.locations.addAll(data.locations);
                    }
                }
            } else {
                // With no local plans the incoming plans and locations are adopted whole, and each
                // plan is reported as received.
                fireworkData.plans = data.plans;
                fireworkData.locations = data.locations;
                reportReceive(data);
            }

            if (fireworkData.bizLimits == null || fireworkData.bizLimits.isEmpty()) {
                fireworkData.bizLimits = data.bizLimits;
            } else {
                List<BizLimit> find = new ArrayList<>();
                List<BizLimit> insideFailLimits = new ArrayList<>();
                for (BizLimit limit : fireworkData.bizLimits) {
                    boolean match = false;
                    for (BizLimit other : data.bizLimits) {
                        if (limit.bizId == other.bizId) {
                            match = true;
                            limit.update(other);
                            find.add(other);
                            break;
                        }
                    }
                    if (!match) {
                        insideFailLimits.add(limit);
                    }
                }
                if (find.size() > 0) {
                    data.bizLimits.removeAll(find);
                }
                if (insideFailLimits.size() > 0) {
                    fireworkData.bizLimits.removeAll(insideFailLimits);
                }
                if (data.bizLimits.size() > 0) {
                    fireworkData.bizLimits.addAll(data.bizLimits);
                }
            }
            String json = new Gson().toJson(fireworkData);
            FireworkCache.setFireworkData(context, json);
            if (eventPlanShowInfos != null) {
                String planLocationData = new Gson().toJson(eventPlanShowInfos);
                FireworkCache.setEventFirework(context, planLocationData);
            }
            // globalControl is rebuilt from the merged data after every full sync, replacing the
            // previous object, and saved to the database.
            globalControl = new FireworkFqControl.GlobalControl(fireworkData.getIntervalMilliseconds(), fireworkData.getLastPopupTime(), fireworkData.limitCount, fireworkData.resourceIntervals, fireworkData.getShowCount());
            FireworkDatabase.getInstance(context).saveGlobalControl(globalControl);
        }
    }


    /**
     * POSTs the app key to the portal URL and replaces the whole nativeDialogs list when the
     * response parses; until then the list is null and checkNativeDialog allows everything.
     */
    private void fetchNativeDialogs() {
        if (appConfig == null) {
            return;
        }
        if (tracker == null) {
            return;
        }
        if (!tracker.isOpen()) {
            return;
        }
        String body = appConfig.getAppKey();
        if (body == null) {
            return;
        }
        configHttp();
        Request2.RequestBuilder builder = HttpManager.getInstance().newRequest(FireworkUrls.getPortalUrl(sceneType, appId));
        builder.headers(appConfig.getHeaders());
        builder.setBody(body);

        builder.enqueue(new ResponseHandler() {
            @Override
            protected void onError(Exception e) {

            }

            @Override
            protected void onFailure(int statusCode, Object data) {

            }

            @Override
            protected void onCacheSuccess(int statusCode, Object data) {
                if (!(data instanceof String)) {
                    return;
                }
                if (appConfig == null) {
                    return;
                }
                FireworkData.WrapNativeDialog wrapNativeDialog = FireworkData.WrapNativeDialog.parse((String) data, appConfig);
                if (wrapNativeDialog != null) {
                    nativeDialogs = wrapNativeDialog.natives;
                }
            }
        });

    }


    private void refreshTime() {
        ServerTime.getServerTimeMillis();
    }

    /**
     * Final gate before display: a canceled task is traced with reason "11" and dropped. If the
     * plan's bizId matches a biz limit that is exhausted, and freeTraffic is off, the task is
     * dropped with no trace and no move to the next plan; otherwise the limit is attached to the
     * task, the show goes to the main thread and a save is queued.
     */
    private void dispatchShow(Object page, PlanTask task) {
        if (task.canceled.get()) {
            traceStep("real_show", task.plan.id + "", task.plan.name, task.showInfo.getId() + "", task.showInfo.getId() + "", task.plan.type + "", false, "11", "page hidden", task.location);
            return;
        }
        if (task.plan != null && fireworkData != null && fireworkData.bizLimits != null && !fireworkData.bizLimits.isEmpty()) {
            long bizId = task.plan.bizId;
            for (BizLimit limit :
                    fireworkData.bizLimits) {
                if (bizId == limit.bizId) {
                    if (limit.inLimit(lastCheckTime) || freeTraffic) {
                        task.bizLimit = limit;
                        break;
                    } else {
                        return;
                    }

                }
            }
        }

        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_START_SHOW, new Object[]{page, task}));
        workHandler.sendMessage(workHandler.obtainMessage(MSG_SAVE_DATA));
    }

    /**
     * Each model class keeps a static changed flag; if any is set, all are cleared and the whole
     * FireworkData is written as JSON, so one change rewrites everything. A change made while
     * serialising stays flagged for the next save.
     */
    private synchronized void saveFireworkData() {
        if (FireworkShowInfo.changed || Firework.isChanged() || Plan.isChanged() || Location.isChanged() || FireworkData.isChanged() || BizLimit.isChanged()) {
            FireworkShowInfo.changed = false;
            Firework.setChanged(false);
            Plan.setChanged(false);
            Location.setChanged(false);
            BizLimit.setChanged(false);
            FireworkData.setChanged(false);
            String json = new Gson().toJson(fireworkData);
            FireworkLog.log("fireworkData update:" + json);
            FireworkCache.setFireworkData(context, json);
        }
    }

    /**
     * Used when a frequency limit blocks a page: the task is registered so onPageHide can cancel
     * it, then searched with findPlanForPage, which accepts only fireworks flagged
     * ignoreFrequencyControl.
     */
    private synchronized void addPendingTask(Object page, Location location, String key) {
        PlanTask task = new PlanTask(location, key);
        pendingTasks.put(task.key, task);
        findPlanForPage(page, task);
    }

    public void putTask(String key, PlanTask task) {
        if (key == null || task == null) {
            return;
        }
        pendingTasks.put(key, task);
    }

    /**
     * Synchronous counterpart of findPlan for blocked pages. It skips ad plans and any firework
     * that carries an httpCheckCallback, and shows the chosen firework only if it needs no server
     * check.
     */
    private void findPlanForPage(Object page, PlanTask task) {
        if (!isPageAlive(page) || task.canceled.get()) {
            return;
        }
        for (int i = task.planIndex; i < task.location.planIds.size(); i++) {
            for (Plan plan : fireworkData.plans) {
                if (task.canceled.get()) {
                    return;
                }
                if (plan.isTerminated()) {
                    continue;
                }

                if (task.location.planIds.get(i) != null && plan.id == task.location.planIds.get(i)) {
                    boolean inPlanLimit = (plan.startAt <= lastCheckTime) && plan.endAt >= lastCheckTime;
                    if (!inPlanLimit && !freeTraffic) {
                        continue;
                    }

                    if (plan.status == 3 || plan.status == 2) {

                    } else {
                        continue;
                    }
                    // planIndex and plan are set before the ad test, so the task records the last
                    // plan inspected even when that plan is skipped.
                    task.planIndex = i;
                    task.plan = plan;

                    if (plan.isAdPopup()) {
                        continue;
                    }

                    Firework firework = null;
                    for (int j = 0; j < plan.getFireworks().size(); j++) {
                        Firework item = plan.getFireworks().get(j);
                        if (item.isHasShow()) {
                            continue;
                        }
                        if (!item.isValidFirework()) {
                            continue;
                        }

                        if (!item.ignoreFrequencyControl) {
                            continue;
                        }

                        FireworkFqControl.FireworkControl control = FireworkDatabase.getInstance(context).getFireworkControl(plan.id, item.getId());
                        if (control != null && control.isHasShow()) {
                            item.setHasShow(true);
                            continue;
                        }

                        // Under freeTraffic the item is remembered before the time test, so an
                        // item outside its window can still be chosen; the loop has no break, so
                        // the last candidate reached wins.
                        if (freeTraffic) {
                            firework = item;
                        }

                        if (item.prevFireworkId == 0) {
                            // Standalone window: startAt ≤ lastCheckTime ≤ startAt + expire; with
                            // startAt 1000 and expire 500 it is shown from 1000 through 1500.
                            boolean inTime = (lastCheckTime <= (item.startAt + item.expireMilliseconds)) && (lastCheckTime >= item.startAt) && (lastCheckTime <= (item.startAt + item.expireMilliseconds));
                            if (!inTime) continue;

                            task.fireworkIndex = j;
                        } else if (item.startAt != 0) {
                            boolean inTime = (lastCheckTime >= item.startAt && (lastCheckTime <= item.startAt + item.expireMilliseconds));
                            if (!inTime) continue;

                            task.fireworkIndex = j;
                        } else {
                            // Chained item: its deadline is the previous item's real end plus
                            // preDelay plus expire. A previous item that never ended is treated as
                            // ending at startAt + expire and given status 1; with real end 1000,
                            // preDelay 200 and expire 300, a check at 1600 passes 1500, so the
                            // item is closed with status 1 and skipped.
                            Firework prevFW = findFireworkById(plan.getFireworks(), item.prevFireworkId);
                            if (prevFW == null) {
                                continue;
                            }
                            if (prevFW.getRealEndTime() <= 0) {
                                prevFW.setRealEndTime(prevFW.startAt + prevFW.expireMilliseconds);
                                prevFW.setStatus(1);
                            }
                            long realEndTime = prevFW.getRealEndTime() + item.preDelayMilliseconds + item.expireMilliseconds;
                            //判断最新的jump time 是否已经失效
                            if (realEndTime < lastCheckTime) {
                                item.setRealEndTime(realEndTime);
                                item.setStatus(1);
                                continue;
                            } else {
                                task.fireworkIndex = j;
                            }
                        }
                        firework = item;
                    }

                    if (firework == null) {
                        continue;
                    }

                    if (TextUtils.isEmpty(firework.httpCheckCallback)) {
                        task.showInfo = firework;
                        dispatchShow(page, task);
                        return;
                    } else {
                        continue;
                    }


                }
            }
        }

    }


    /**
     * Exact match on Location.value; the first match wins and null means the page has no location.
     */
    private synchronized Location findLocation(String tag) {
        Location find = null;
        for (Location location : fireworkData.locations) {
            if (tag.equals(location.value)) {
                find = location;
                break;
            }
        }
        return find;
    }

    /**
     * Runs on the worker thread and blocks on a synchronous request. An event whose last request
     * produced no popup under 10 minutes ago is skipped: a miss at time T skips the same event at
     * T+5 min but requests again at T+11 min. The task is registered under taskKey before the
     * request so it can be canceled while waiting.
     */
    private void requestEvent(Location location, TriggerEvent event) throws Exception {
        Long ts = eventTimestamps.get(event.eventId);
        if (ts != null) {
            if ((ServerTime.getServerTimeMillis() - ts) < 10 * 60 * 1000) {
                return;
            }
        }
        PlanTask planTask = new PlanTask(location, event.taskKey);
        planTask.trigger = event;
        putTask(event.taskKey, planTask);
        Map<String, String> map = new HashMap<>(3);
        map.put("eventId", event.eventId);
        map.put("involvedId", event.involvedId);
        map.put("involvedType", event.involvedType);
        configHttp();
        Request2.RequestBuilder builder = HttpManager.getInstance().newRequest(FireworkUrls.getEventUrl(sceneType, appId));
        builder.headers(appConfig.getHeaders());
        builder.setParams(map);
        Response response = builder.execute();
        // A canceled task or a failed or empty response closes the body and returns without
        // touching eventTimestamps, so the next event retries immediately.
        if (planTask.canceled.get() || response == null || !response.isSuccessful() || response.body() == null) {
            if (response != null && response.body() != null) {
                response.body().close();
            }
            return;
        }
        // Only a response that dispatched nothing starts the 10-minute pause; a dispatched popup
        // clears it.
        if (!handleEventData(planTask, response.body().string())) {
            eventTimestamps.put(event.eventId, ServerTime.getServerTimeMillis());
        } else {
            eventTimestamps.remove(event.eventId);
        }
    }

    /**
     * Picks a popup from an event response. Plans are filtered as in findPlan, plus the per-plan
     * show cap from eventPlanShowInfos against displayNum; ad plans are skipped. Among a plan's
     * fireworks the last one passing its time window is chosen and shown on
     * FireworkUtil.getTopPage; true means a show was dispatched, though dispatchShow may still
     * drop it on biz limits.
     */
    private boolean handleEventData(PlanTask task, String data) {
        FireworkData oneData = FireworkData.parseEventFireworkData(data);
        if (oneData == null) {
            return false;
        }
        if (oneData.plans == null || oneData.plans.size() <= 0) {
            return false;
        }
        for (Plan plan : oneData.plans) {
            if (plan.isTerminated()) {
                continue;
            }
            boolean inPlanLimit = (plan.startAt <= lastCheckTime && plan.endAt >= lastCheckTime) || freeTraffic;
            if (!inPlanLimit) {
                continue;
            }
            if (plan.status == 3 || plan.status == 2) {

            } else {
                continue;
            }
            task.plan = plan;
            EventPlanShowInfo sessionInfo = null;
            if (eventPlanShowInfos != null) {
                sessionInfo = eventPlanShowInfos.get(plan.id+"");
            }
            if (sessionInfo != null && !sessionInfo.inAllowShowLimit(plan.displayNum)) {
                //弹框次数超限
                continue;
            }
            if (plan.isAdPopup()) {
                continue;
            }

            Firework firework = null;
            for (int i = 0; i < plan.getFireworks().size(); i++) {
                Firework item = plan.getFireworks().get(i);
                if (!item.isValidFirework()) {
                    continue;
                }
                if (freeTraffic) {
                    firework = item;
                }
                if (item.prevFireworkId == 0) {
                    boolean inTime = (lastCheckTime <= (item.startAt + item.expireMilliseconds)) && (lastCheckTime >= item.startAt) && (lastCheckTime <= (item.startAt + item.expireMilliseconds));
                    if (!inTime) continue;
                } else if (item.startAt != 0) {
                    boolean inTime = (lastCheckTime >= item.startAt && (lastCheckTime <= item.startAt + item.expireMilliseconds));
                    if (!inTime) continue;
                } else {
                    Firework prevFW = findFireworkById(plan.getFireworks(), item.prevFireworkId);
                    if (prevFW == null) {
                        continue;
                    }
                    if (prevFW.getRealEndTime() <= 0) {
                        prevFW.setRealEndTime(prevFW.startAt + prevFW.expireMilliseconds);
                        prevFW.setStatus(1);
                    }
                    long realEndTime = prevFW.getRealEndTime() + item.preDelayMilliseconds + item.expireMilliseconds;
                    //判断最新的jump time 是否已经失效
                    if (realEndTime < lastCheckTime) {
                        item.setRealEndTime(realEndTime);
                        item.setStatus(1);
                        continue;
                    }
                }
                firework = item;
            }
            if (firework == null) {
                continue;
            }
            task.showInfo = firework;
            dispatchShow(FireworkUtil.getTopPage(), task);
            return true;
        }


        return false;
    }

    public boolean isTrackerReady() {
        return tracker != null && tracker.isFinished();
    }

    /**
     * Main selection walk, synchronized on this instance. Plan ids are tried in the location's
     * order, each matched against every loaded plan. An ad plan hands off to
     * loadPreviewByCallback, and a firework with an http check hands off to requestFireworkShow;
     * both return and continue later from task.planIndex. A plain firework is dispatched at once,
     * and every step is traced.
     */
    private synchronized void findPlan(Object page, PlanTask task) {
        if (!isPageAlive(page)) {
            traceStep("f_plan", null, null, null, null, null, false, "11", "find_plan_page_hidden", task.location);
            return;
        }
        if (task.canceled.get()) {
            traceStep("f_plan", null, null, null, null, null, false, "11", "find_plan_page_hidden", task.location);
            return;
        }
        // Order follows location.planIds, not the plans list: with planIds [7, 3], plan 7 is tried
        // before plan 3 wherever each sits in the list.
        for (int i = task.planIndex; i < task.location.planIds.size(); i++) {
            for (Plan plan : fireworkData.plans) {
                if (task.canceled.get()) {
                    traceStep("f_plan", null, null, null, null, null, false, "11", "find_plan_page_hidden", task.location);
                    return;
                }
                if (plan.isTerminated()) {
                    continue;
                }
                if (task.location.planIds.get(i) == null || plan.id != task.location.planIds.get(i)) {
                    continue;
                }
                boolean inPlanLimit = (plan.startAt <= lastCheckTime && plan.endAt >= lastCheckTime) || freeTraffic;
                if (!inPlanLimit) {
                    continue;
                }

                if (plan.status == 3 || plan.status == 2) {

                } else {
                    continue;
                }
                // Recording the index lets nextPlan, onTaskFailed and handleShowResponse resume
                // after this plan once an async step rejects it.
                task.planIndex = i;
                task.plan = plan;

                traceStep("f_plan", plan.id + "", plan.name, null, null, plan.type + "", false, null, "find", task.location);

                if (plan.isAdPopup()) {
                    traceStep("f_plan", plan.id + "", plan.name, null, null, plan.type + "", false, null, "find_ad", task.location);
                    loadPreviewByCallback(page, task, plan);
                    return;
                }

                Firework firework = findFirework(task, plan);
                if (firework == null) {
                    // Resetting the index makes the next plan's fireworks scan from the first one.
                    task.fireworkIndex = 0;
                    continue;
                }
                traceStep("f_firework", plan.id + "", plan.name, firework.getId() + "", null, plan.type + "", false, null, "find_firework", task.location);

                if (!TextUtils.isEmpty(firework.httpCheckCallback)) {
                    //请求callback
                    if (isHttpUrl(firework.httpCheckCallback)) {
                        try {
                            requestFireworkShow(page, task, plan, firework, firework.httpCheckCallback);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            task.fireworkIndex = 0;
                            continue;
                        }
                    } else {
                        // A callback that is not an http link cannot be checked, so the plan is
                        // skipped as if it had no usable firework.
                        task.fireworkIndex = 0;
                        continue;
                    }

                }
                task.showInfo = firework;
                dispatchShow(page, task);
                return;
            }
        }

        traceStep("f_firework", null, null, null, null, null, false, null, "not find plan", task.location);

    }

    /**
     * Network failure of a firework check: traced with reason "9", then the search resets the
     * firework index and moves to the next plan id, stopping when none remain.
     */
    private void onTaskFailed(Object page, PlanTask task) {
        traceStep("callback", task.plan.id + "", task.plan.name, null, null, task.plan.type + "", false, "9", "net fail", task.location);
        task.fireworkIndex = 0;
        task.planIndex++;
        if (task.planIndex >= task.location.planIds.size()) {
            return;
        }
        findPlan(page, task);
    }

    /**
     * Asks the firework's callback whether to show it, sending plan id, firework id, the previous
     * firework's id and status ("0" and "-1" when it has none), the server time and the uid when
     * it is non-zero. The response is handled in handleShowResponse and any failure in
     * onTaskFailed.
     */
    private void requestFireworkShow(Object page, PlanTask task, Plan plan, Firework firework, String url) throws Exception {
        Firework preFirework = findFireworkById(plan.getFireworks(), firework.prevFireworkId);
        Map<String, String> params = new HashMap<>();
        params.put("planId", plan.id + "");
        params.put("fireworkId", firework.getId() + "");
        params.put("prevFireworkId", preFirework == null ? "0" : preFirework.getId() + "");
        params.put("prevFireworkStatus", preFirework == null ? "-1" : preFirework.getStatus() + "");
        params.put("ts", ServerTime.getServerTimeMillis() + "");
        long uid = appConfig.getUserId();
        if (uid != 0) {
            params.put("uid", uid + "");
        }
        configHttp();
        Request2.RequestBuilder builder = HttpManager.getInstance().newRequest(url);
        builder.headers(appConfig.getHeaders());
        builder.setParams(params);
        builder.enqueue(new ResponseHandler() {
            @Override
            protected void onError(Exception e) {
                onTaskFailed(page, task);
            }

            @Override
            protected void onFailure(int statusCode, Object data) {
                onTaskFailed(page, task);
            }

            @Override
            protected void onCacheSuccess(int statusCode, Object data) {
                if (!(data instanceof String)) {
                    onTaskFailed(page, task);
                    return;
                }
                handleShowResponse((String) data, page, task, firework);

            }
        });
    }

    /**
     * A ret other than 0, or a missing ret which defaults to -1, counts as failure. terminatePlan
     * marks the plan terminated so later searches skip it and moves to the next plan; showFirework
     * dispatches this firework; any other answer tries the next firework. A JSON error is only
     * printed, so the search stops there.
     */
    private void handleShowResponse(String data, Object page, PlanTask task, Firework firework) {
        try {
            JSONObject json = new JSONObject(data);
            if (json.optInt("ret", -1) == 0) {
                //返回结果
                if (json.optBoolean("terminatePlan", false)) {
                    task.plan.setTerminated(true);
                    traceStep("callback", task.plan.id + "", task.plan.name, firework.getId() + "", null, task.plan.type + "", false, "7", "terminate", task.location);
                    task.fireworkIndex = 0;
                    task.planIndex++;
                    if (task.planIndex >= task.location.planIds.size()) {
                        return;
                    }
                    findPlan(page, task);
                } else if (json.optBoolean("showFirework", false)) {
                    traceStep("callback", task.plan.id + "", task.plan.name, firework.getId() + "", null, task.plan.type + "", false, null, "succ", task.location);
                    task.showInfo = firework;
                    dispatchShow(page, task);
                } else {
                    traceStep("callback", task.plan.id + "", task.plan.name, firework.getId() + "", null, task.plan.type + "", false, "8", "not show", task.location);
                    // For a plan with 3 fireworks, a refusal at index 2 makes the index 3, which
                    // ends the plan: the firework gets status 1 and the search moves to the next
                    // plan id.
                    task.fireworkIndex++;
                    if (task.fireworkIndex >= task.plan.getFireworks().size()) {
                        task.fireworkIndex = 0;
                        task.planIndex++;
                        firework.setStatus(1);
                        if (task.planIndex >= task.location.planIds.size()) {
                            return;
                        }
                        findPlan(page, task);
                    } else {
                        findPlan(page, task);
                    }
                }
            } else {
                onTaskFailed(page, task);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the plan's fireworks from task.fireworkIndex under the singleton lock and returns the
     * first eligible one, storing its index in the task. Shown items are skipped whether marked in
     * memory or in the database, and a database hit is copied to the item; under freeTraffic the
     * first unshown valid item is returned with no time checks.
     */
    private Firework findFirework(PlanTask task, Plan plan) {
        synchronized (getInstance()) {
            for (int j = task.fireworkIndex; j < plan.getFireworks().size(); j++) {
                Firework item = plan.getFireworks().get(j);
                if (item.isHasShow()) {
                    continue;
                }
                if (!item.isValidFirework()) {
                    continue;
                }
                FireworkFqControl.FireworkControl control = FireworkDatabase.getInstance(context).getFireworkControl(plan.id, item.getId());
                if (control != null && control.isHasShow()) {
                    item.setHasShow(true);
                    continue;
                }
                if (freeTraffic) {
                    return item;
                }
                if (item.prevFireworkId == 0) {
                    boolean inTime = (lastCheckTime <= (item.startAt + item.expireMilliseconds)) && (lastCheckTime >= item.startAt) && (lastCheckTime <= (item.startAt + item.expireMilliseconds));
                    if (inTime) {
                        task.fireworkIndex = j;
                        return item;
                    }
                } else if (item.startAt != 0) {
                    boolean inTime = (lastCheckTime >= item.startAt && (lastCheckTime <= item.startAt + item.expireMilliseconds));
                    if (inTime) {
                        task.fireworkIndex = j;
                        return item;
                    }

                } else {
                    Firework prevFW = findFireworkById(plan.getFireworks(), item.prevFireworkId);
                    if (prevFW == null) {
                        continue;
                    }
                    if (prevFW.getRealEndTime() <= 0) {
                        prevFW.setRealEndTime(prevFW.startAt + prevFW.expireMilliseconds);
                        prevFW.setStatus(1);
                    }
                    //算同一个弹框
                    long realEndTime = prevFW.getRealEndTime() + item.preDelayMilliseconds + item.expireMilliseconds;
                    // A chained item stays eligible until its deadline; once past it, its end time
                    // and status 1 are stored so later chained items can build on it.
                    if (realEndTime >= lastCheckTime) {
                        task.fireworkIndex = j;
                        return item;
                    } else {
                        item.setRealEndTime(realEndTime);
                        item.setStatus(1);
                    }

                }
            }
        }


        return null;
    }

    /**
     * Linear search by id; null when none matches, so in requestFireworkShow a prevFireworkId of 0
     * finds nothing unless some firework has id 0.
     */
    private Firework findFireworkById(List<Firework> fireworks, int fireworkId) {
        for (Firework itemFw :
                fireworks) {
            if (itemFw.getId() == fireworkId) {
                return itemFw;
            }
        }
        return null;
    }

    /**
     * An Activity counts as alive unless finishing; a Fragment only when visible, added,
     * user-visible and accepted by FireworkUtil.isFragmentAlive. Any other object, including null,
     * is not alive.
     */
    private boolean isPageAlive(Object page) {
        if (page instanceof Activity) {
            return !((Activity) page).isFinishing();
        }
        if (page instanceof Fragment) {
            Fragment f = ((Fragment) page);
            if (f.isHidden() || !f.isAdded() || !f.getUserVisibleHint()) {
                return false;
            } else {
                return FireworkUtil.isFragmentAlive(f);
            }
        }
        return false;
    }

    /**
     * Returns the proxy, so callers keep one object while the override is swapped behind it.
     */
    FireworkLifecycle getDialogCallback() {
        return dialogCallbackProxy;
    }

    /**
     * Runs before every request and re-initialises the shared HttpManager, using the environment's
     * client when it offers one and the default config otherwise.
     */
    private void configHttp() {
        if (appConfig != null && appConfig.getHttpClient() != null) {
            HttpClientConfig.Builder builder = new HttpClientConfig.Builder(context);
            builder.setClient(appConfig.getHttpClient());
            HttpManager.getInstance().init(builder.build());
        } else {
            HttpManager.getInstance().init(HttpClientConfig.getInstance(context));
        }
    }

    /**
     * Requires both tracker and appConfig, and returns early once initialized. Steps run in order:
     * start a server time sync, store the inputs, create the controller, start the worker thread
     * and both handlers, post the startup check, register the lifecycle callbacks only for an
     * Application context, record filesPath, and mark the manager initialized last.
     */
    public void init(Context context, FireworkDisplayCallback tracker, FireworkEnvironment appConfig, int appId) {
        if (tracker == null || appConfig == null) {
            return;
        }
        if (initialized.get()) {
            return;
        }

        ServerTime.syncServerTime();
        this.context = context;
        this.tracker = tracker;
        this.appConfig = appConfig;
        this.appId = appId;

        controller = new FireworkDisplayController(context, tracker);
        HandlerThread handlerThread = new HandlerThread("弹屏处理线程");
        // The worker thread runs at maximum priority because page checks are queued on it while
        // the user navigates.
        handlerThread.setPriority(Thread.MAX_PRIORITY);
        handlerThread.start();
        workHandler = new FireworkHandler(handlerThread.getLooper());
        uiHandler = new FireworkHandler(context.getMainLooper());
        workHandler.sendMessage(workHandler.obtainMessage(MSG_DO_CHECK));
        if (context instanceof Application) {
            registerLifecycle((Application) context);
        }
        filesPath = context.getFilesDir().getAbsolutePath();
        initialized.set(true);
    }

    /**
     * Counts a show for an event-triggered plan: a new record starts at zero for the plan and its
     * location value, then its count goes up by one, the last show time is stored and the whole
     * map is written to the cache at once.
     */
    public void recordEventShow(long showAt, PlanTask task) {
        if (task == null) {
            return;
        }
        if (eventPlanShowInfos == null) {
            eventPlanShowInfos = new ArrayMap<>();
        }
        EventPlanShowInfo info = eventPlanShowInfos.get(task.plan.id + "");
        if (info == null) {
            info = new EventPlanShowInfo(task.plan.id, task.location.value, 0, 0);
        }

        info.showNum = info.showNum + 1;
        info.lastShowTime = showAt;
        eventPlanShowInfos.put(info.planId + "", info);
        String planLocationData = new Gson().toJson(eventPlanShowInfos);
        FireworkCache.setEventFirework(context, planLocationData);
    }

    /**
     * Runs on the worker thread during the startup check. Event show records are restored, or an
     * empty map is created; cached FireworkData is parsed and its day counters and firework fields
     * prepared; then it is reconciled with the database frequency state and both are published
     * under the singleton lock. A fetch of fresh data always follows, even when the cache is empty
     * or fails to parse.
     */
    private void restoreFromCache() {
        String eventData = null;
            eventData = FireworkCache.getEventFirework(context);
        if (!TextUtils.isEmpty(eventData)) {
            eventPlanShowInfos = new Gson().fromJson(eventData, new TypeToken<ArrayMap<String, EventPlanShowInfo>>() {
            }.getType());
        }
        if (eventPlanShowInfos == null) {
            eventPlanShowInfos = new ArrayMap<>();
        }

        String data = FireworkCache.getFireworkData(context);
        if (!TextUtils.isEmpty(data)) {
            try {
                FireworkData fireworkData = new Gson().fromJson(data, FireworkData.class);
                if (fireworkData != null) {
                    fireworkData.initDayShowCount();
                    if (fireworkData.locations != null) {
                        Location.initDayShowCount(fireworkData.locations);
                    }
                    if (fireworkData.bizLimits != null) {
                        BizLimit.initDayShowCount(fireworkData.bizLimits);
                    }
                    if (fireworkData.plans != null) {
                        for (Plan plan :
                                fireworkData.plans) {
                            if (plan.getFireworks().size() <= 0) {
                                continue;
                            }
                            for (Firework firework :
                                    plan.getFireworks()) {
                                firework.compatibility();
                            }
                        }
                    }
                }


                FireworkFqControl.GlobalControl globalControl = FireworkDatabase.getInstance(context).getGlobalControl();
                if (globalControl != null) {
                    globalControl.initDayCount();
                }
                if (fireworkData != null && globalControl != null) {
                    // Differing values keep the larger on both sides: a cached count of 3 against
                    // a stored count of 5 makes both 5; the last popup time and the interval are
                    // reconciled the same way.
                    if (globalControl.getShowCount() != fireworkData.getShowCount()) {
                        int count = Math.max(fireworkData.getShowCount(), globalControl.getShowCount());
                        fireworkData.setShowCount(count);
                        globalControl.setShowCount(count);
                    }

                    if (globalControl.getLastPopupTime() != fireworkData.getLastPopupTime()) {
                        long ts = Math.max(globalControl.getLastPopupTime(), fireworkData.getLastPopupTime());
                        globalControl.setLastPopupTime(ts);
                        fireworkData.setLastPopupTime(ts);
                    }

                    if (globalControl.getIntervalMilliseconds() != fireworkData.getIntervalMilliseconds()) {
                        long interval = Math.max(globalControl.getIntervalMilliseconds(), fireworkData.getIntervalMilliseconds());
                        globalControl.setIntervalMilliseconds(interval);
                        fireworkData.setIntervalMilliseconds(interval);
                    }
                } else if (fireworkData != null) {
                    // With no stored frequency state, a new one is built from the cached data.
                    globalControl = new FireworkFqControl.GlobalControl(fireworkData.getIntervalMilliseconds(), fireworkData.getLastPopupTime(), fireworkData.limitCount, fireworkData.resourceIntervals, fireworkData.getShowCount());
                }
                synchronized (getInstance()) {
                    FireworkManager.getInstance().globalControl = globalControl;
                    FireworkManager.getInstance().fireworkData = fireworkData;
                }
                saveFireworkData();
            } catch (Exception jsonSyntaxException) {
                jsonSyntaxException.printStackTrace();
            }
        }
        fetchFireworkData();
    }

    /**
     * Returns null before init; otherwise the tracker's resource directory when it has one, else
     * the last page key from onPageShow.
     */
    public String getPageName(Context context) {
        if (!initialized.get()) {
            return null;
        }
        String resourceDir = tracker.getResourceDir(context);
        return resourceDir == null ? currentPage : resourceDir;
    }

    public interface PreviewCallback {
        void onPreview(Firework firework);
    }

    /**
     * One Handler class serves both loopers: MSG_START_SHOW is sent only to uiHandler and runs on
     * the main thread, while every other code is sent to workHandler and runs on the worker
     * thread.
     */
    private class FireworkHandler extends Handler {

        FireworkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Startup order: restore the cache (which also starts a data fetch), apply the
                // debug flag, report an unfinished earn session, then fetch native dialogs.
                case MSG_DO_CHECK:
                    FireworkManager.getInstance().restoreFromCache();
                    FireworkManager.getInstance().refreshFreeTraffic();
                    FireworkManager.getInstance().restoreEarn();
                    FireworkManager.getInstance().fetchNativeDialogs();
                    break;
                case MSG_REFRESH:
                    FireworkManager.getInstance().fetchFireworkData();
                    break;
                // The page and task are checked again on the main thread because the page may have
                // finished, or the task been canceled, between dispatch and delivery.
                case MSG_START_SHOW: {
                    if (!(msg.obj instanceof Object[])) {
                        return;
                    }
                    Object[] args = (Object[]) msg.obj;
                    if (args.length != 2) {
                        return;
                    }
                    Object page = args[0];
                    PlanTask task = (PlanTask) args[1];
                    if (task.canceled.get()) {
                        return;
                    }
                    if (page instanceof Activity) {
                        Activity activity = (Activity) page;
                        if (activity.isFinishing()) {
                            return;
                        }
                        FireworkManager.getInstance().controller.showInActivity(activity, task);
                    } else if (page instanceof Fragment) {
                        Fragment fragment = (Fragment) page;
                        if (!(FireworkUtil.isFragmentAlive(fragment))) {
                            return;
                        }
                        FireworkManager.getInstance().controller.showInFragment(fragment, task);
                    }
                    break;
                }
                case MSG_SAVE_DATA:
                    FireworkManager.getInstance().saveFireworkData();
                    break;
                case MSG_UPLOAD_DIALOG:
                    if (!(msg.obj instanceof NativeDialog)) {
                        return;
                    }
                    FireworkManager.getInstance().reportNativeDialog((NativeDialog) msg.obj);
                    break;
                // Ad shows are stored for checkAd's repeat test, and records older than the ad's
                // start time minus the repeat interval are deleted; frequency state is saved only
                // if it is marked changed.
                case MSG_SHOW_END: {
                    if (msg.obj instanceof AdModel) {
                        AdModel model = (AdModel) msg.obj;
                        AdShowInfo showInfo = new AdShowInfo();
                        showInfo.adId = model.getId();
                        showInfo.showTime = model.getRealStartTime();
                        showInfo.resMd5 = model.resMd5;
                        showInfo.destUrl = model.getCommonPath();
                        FireworkDatabase.getInstance(FireworkManager.getInstance().getContext()).insertShowInfo(showInfo);
                        FireworkDatabase.getInstance(FireworkManager.getInstance().getContext()).deleteShowInfoBefore(model.getRealStartTime() - FireworkData.getResAndDestPageIntervals());
                    }
                    if (globalControl != null && globalControl.isChange()) {
                        FireworkDatabase.getInstance(context).saveGlobalControl(globalControl);
                        globalControl.setChange(false);
                    }
                    FireworkManager.getInstance().saveFireworkData();
                    FireworkDatabase.getInstance(context).trimPlanRecords();
                    break;
                }
                case MSG_FETCH_NATIVE:
                    FireworkManager.getInstance().fetchNativeDialogs();
                    break;
                case MSG_EARN_TRACE:
                    if (!(msg.obj instanceof Map)) {
                        return;
                    }
                    // arg1 of 1 stores the map as the earn start record; any other value stores it
                    // under "earn_play_start".
                    if (msg.arg1 == 1) {
                        FireworkCache.saveMap(FireworkManager.this.context, "earn_start_info", (Map<String, String>) msg.obj);
                    } else {
                        FireworkCache.saveMap(FireworkManager.this.context, "earn_play_start", (Map<String, String>) msg.obj);
                    }
                    break;
                // Runs the page checks in order: page still alive, controller not ready, location
                // found with plan ids, then location, data and global limits. Any failed limit
                // without freeTraffic falls back to addPendingTask; otherwise a new task is
                // registered and findPlan starts.
                case MSG_PAGE_SHOW: {
                    if (msg.obj instanceof Object[]) {
                        Object[] params = (Object[]) msg.obj;
                        if (params.length == 2) {
                            WeakReference<?> weakReference = (WeakReference) params[0];
                            if (weakReference == null) {
                                return;
                            }
                            Object page = weakReference.get();
                            if (page == null) {
                                return;
                            }
                            if (!FireworkManager.getInstance().isPageAlive(page)) {
                                return;
                            }
                            if (FireworkManager.getInstance().controller.isReady()) {
                                return;
                            }
                            String tagPage = (String) params[1];
                            Location location = FireworkManager.getInstance().findLocation(tagPage);
                            if (location == null) {
                                return;
                            }
                            List<Integer> planIds = location.planIds;
                            if (planIds == null || planIds.size() <= 0) {
                                return;
                            }

                            if (!location.inLimit(FireworkManager.getInstance().lastCheckTime) && !freeTraffic) {
                                addPendingTask(page, location, tagPage);
                                return;
                            }
                            FireworkManager.getInstance().traceStep("f_location", null, null, null, null, null, false, null, "find", location);
                            // The location check uses the lastCheckTime snapshot, while this check
                            // and the global check read the current server time.
                            if (!fireworkData.inLimit(ServerTime.getServerTimeMillis()) && !freeTraffic) {
                                addPendingTask(page, location, tagPage);
                                FireworkManager.getInstance().traceStep("in_t_lmt", null, null, null, null, null, false, "1", "limit", location);
                                return;
                            }
                            if (globalControl != null && globalControl.beIntercepted(ServerTime.getServerTimeMillis()) && !freeTraffic) {
                                addPendingTask(page, location, tagPage);
                                FireworkManager.getInstance().traceStep("in_t_lmt", null, null, null, null, null, false, "1", "global limit", location);
                                return;
                            }

                            PlanTask task = new PlanTask(location, tagPage);
                            pendingTasks.put(task.key, task);
                            findPlan(page, task);
                            return;
                        }
                    }

                    return;
                }
                // Handles a trigger event: find the location whose value equals the eventId, apply
                // limits, then make a blocking request on this thread. A location flagged to
                // ignore global frequency skips the data and global limits but must still pass its
                // own location limit.
                case MSG_EVENT: {
                    if (!(msg.obj instanceof TriggerEvent)) {
                        break;
                    }
                    TriggerEvent event = (TriggerEvent) msg.obj;

                    if (fireworkData.locations == null || fireworkData.locations.size() <= 0) {
                        return;
                    }

                    Location location = null;
                    for (Location other :
                            fireworkData.locations) {
                        if (event.eventId.equals(other.value)) {
                            location = other;
                            break;
                        }
                    }

                    if (location == null) {
                        return;
                    }

                    if (!location.isIgnoreGlobalFrequence()) {
                        if (!fireworkData.inLimit(ServerTime.getServerTimeMillis()) && !freeTraffic) {
                            return;
                        }
                        if (globalControl != null && globalControl.beIntercepted(ServerTime.getServerTimeMillis()) && !freeTraffic) {
                            return;
                        }
                    }

                    if (!location.inLimit(FireworkManager.getInstance().lastCheckTime) && !freeTraffic) {
                        return;
                    }

                    //请求
                    try {
                        requestEvent(location, event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Each close trace schedules its own flush; the first flush sends and clears
                // everything buffered, so later ones find the list empty.
                case MSG_CLOSE_SUCC:
                    if (traceList.size() > 0) {
                        synchronized (FireworkManager.this) {
                            for (Map<String, String> params : traceList) {
                                tracker.reportEvent("firework", "close_type", params);
                            }
                            clearTraces();
                        }
                    }
                    break;
                // Fires 30 seconds after an earn session starts and reports page stay once: an
                // open session not yet loaded is marked loaded and reported, a closed session is
                // reported anyway, and an already loaded one sends nothing.
                case MSG_CHECK_EARN_START: {
                    if (!(msg.obj instanceof PlanTask)) {
                        return;
                    }
                    PlanTask loadTask = (PlanTask) msg.obj;
                    if (earnSession != null && !earnSession.isLoaded()) {
                        earnSession.setLoaded(true);
                        reportPageStay(loadTask.location.value, loadTask.key, loadTask.plan.id + "", loadTask.showInfo.getId() + "");
                    } else if (earnSession == null) {
                        reportPageStay(loadTask.location.value, loadTask.key, loadTask.plan.id + "", loadTask.showInfo.getId() + "");
                    }
                    return;
                }
                default:
                    break;
            }
        }
    }


    private static class InstanceHolder {
        static final FireworkManager instance = new FireworkManager();
    }

    /**
     * Search cursor shared by the sync and async selection steps: planIndex and fireworkIndex say
     * where to resume, canceled is set by onPageHide, showInfo holds the chosen firework or ad,
     * and bizLimit and trigger are attached along the way.
     */
    public static class PlanTask {
        public Location location;
        public int planIndex = 0;
        public int fireworkIndex = 0;
        public Plan plan = null;
        public String key;
        public AtomicBoolean canceled = new AtomicBoolean(false);
        public AtomicBoolean finished = new AtomicBoolean(false);
        public FireworkShowInfo showInfo;
        public BizLimit bizLimit;
        public TriggerEvent trigger;

        public PlanTask(Location location, String key) {
            this.key = key;
            this.location = location;
        }
    }

}
