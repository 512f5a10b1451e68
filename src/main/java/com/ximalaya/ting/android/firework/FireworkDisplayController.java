/*
 * Runs one popup showing at a time. showInActivity places the popup fragment, still hidden, in a
 * full-screen container added to the activity's root view, and listens for that fragment attaching
 * so attachContainer can restore a missing container. onResume reveals the popup once and records
 * its show time and counts on the task, its location, its optional biz limit and its plan, with a
 * trace for each outcome. Closing goes through closeShow, which traces the close type, tells the
 * manager and host, and removes the container with or without an out-animation, or through
 * forceClose, which removes it at once. session and fragment are the shared state: most entry
 * points return early while either is null, and clearing them ends the showing.
 */
package com.ximalaya.ting.android.firework;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ximalaya.ting.android.firework.h.FireworkDisplayCallback;
import com.ximalaya.ting.android.firework.h.FireworkHost;
import com.ximalaya.ting.android.firework.model.AdModel;
import com.ximalaya.ting.android.firework.model.Firework;
import com.ximalaya.ting.android.firework.model.FireworkButton;
import com.ximalaya.ting.android.timeutil.ServerTime;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 管理单次烟花弹窗流程
 */
class FireworkDisplayController implements FireworkHost {

    /**
     * Main-thread handler that delays container removal until an out-animation ends, and that
     * removes views when removal is requested from another thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Receives show start, show end, button and back-press events, and supplies the popup
     * fragment, the close animation and the show checks.
     */
    private FireworkDisplayCallback host;
    /**
     * Task being shown; null means nothing is in flight.
     */
    private FireworkManager.PlanTask session;

    /**
     * Set in showInActivity and cleared by onResume and closeShow, so attachContainer only acts
     * between placing the popup and revealing it.
     */
    WeakReference<FragmentActivity> activityRef = null;

    private Context context;
    /**
     * Popup fragment placed by showInActivity; attachContainer and the delayed removal task
     * compare against it by identity.
     */
    private Fragment fragment;


    /**
     * Registered in showInActivity and unregistered in onResume just before the popup is revealed;
     * only fragments implementing FireworkTag reach attachContainer.
     */
    private FragmentManager.FragmentLifecycleCallbacks lifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
            super.onFragmentAttached(fm, f, context);
            if (f instanceof com.ximalaya.ting.android.firework.h.FireworkTag) {
                attachContainer(f);
            }
        }
    };

    FireworkDisplayController(Context context, FireworkDisplayCallback callback) {
        this.context = context;
        this.host = callback;
    }

    /**
     * closeType goes into the close trace and on to hideWithAnimation, where "2" means removal
     * without animation; callers pass "1" when the fragment hides, "2" on a button click, "3" from
     * isShowingIn and "5" from release. With nothing showing, the host still gets onShowStart,
     * with null.
     */
    private void closeShow(String closeType) {
        activityRef = null;
        if (fragment == null || session == null) {
            host.onShowStart(null);
            return;
        }
        host.onShowStart(session.showInfo);

        // Trace fields are read here because session is set to null a few steps later.
        Map<String, String> map = new HashMap<>();
        map.put("planId", "" + session.plan.id);
        map.put("fireworkId", "" + session.showInfo.getId());
        map.put("locationId", "" + session.location.locationId);
        map.put("closeType", closeType);
        FireworkManager.getInstance().onCloseTrace(map);
        // Kept locally so the popup type and show info stay reachable after session is cleared.
        FireworkManager.PlanTask data = session;

        FireworkManager.getInstance().onTaskClosed(session);
        // Cleared before the container goes, so isReady and isShowingIn already report no popup
        // while an out-animation is still running.
        session = null;
        if (fragment != null) {
            hideWithAnimation(closeType, data.showInfo.popupType);
        }
        if (data.showInfo instanceof Firework) {
            host.onShowEnd((Firework) data.showInfo);
        }
    }

    /**
     * The location argument carries the popup type, which selects the out-animation. If the
     * activity is finishing or the container is gone, nothing is removed here.
     */
    private void hideWithAnimation(String closeType, String location) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup root = FireworkUtil.getRootContainer(activity);
        if (root == null) {
            return;
        }
        View view = root.findViewById(R.id.firework_container_id);
        if (view == null) {
            return;
        }
        // An animation from the host takes precedence; if the resource fails to load the error is
        // printed and the null animation leads to immediate removal.
        Animation animation = host.createAnimation();
        if (animation == null) {
            try {
                animation = AnimationUtils.loadAnimation(context, getOutAnimRes(location));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Button clicks (close type "2") skip the animation, as does a missing animation; fragment
        // and container go at once.
        if (animation == null || "2".equals(closeType)) {
            removeContainer(activity, root, view);
            fragment = null;
        } else {
            // Keeps the view at its final animated frame until it is removed, so it does not snap
            // back before removal.
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animation);

            //动画结束后再移除容器
            final Fragment hidingFragment = fragment;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (fragment != hidingFragment) {
                        return;
                    }
                    removeContainer(activity, root, view);
                    fragment = null;
                }
            };
            // Delay equals the animation duration, so removal runs when the out-animation
            // finishes.
            mainHandler.postDelayed(task, animation.getDuration());
        }
    }

    /**
     * Maps the popup type to an enter animation: "inTop" and "inBottom" get their own, any other
     * non-empty type gets the default, and an empty or null type gives 0, meaning no custom
     * animation in setCustomAnimations.
     */
    private int getInAnimRes(String location) {
        if (TextUtils.isEmpty(location)) {
            return 0;
        }
        switch (location) {
            case "inTop":
                return R.anim.firework_in_top_anim;
            case "inBottom":
                return R.anim.firework_in_bottom_anim;
        }
        return R.anim.firework_in_default_anim;
    }

    /**
     * Same mapping for exit, except an empty or null type falls back to the default dismiss
     * animation instead of 0.
     */
    private int getOutAnimRes(String location) {
        if (TextUtils.isEmpty(location)) {
            return R.anim.firework_dismiss_default_anim;
        }
        switch (location) {
            case "inTop":
                return R.anim.firework_out_top_anim;
            case "inBottom":
                return R.anim.firework_out_bottom_anim;
        }
        return R.anim.firework_dismiss_default_anim;
    }

    /**
     * 在监听的页面绑定让烟花显示的目标container（创建目标的挂载容器）
     */
    private void attachContainer(Fragment attachedFragment) {
        // Only the fragment this controller placed counts; other FireworkTag fragments that attach
        // are ignored.
        if (fragment == null || fragment != attachedFragment) {
            return;
        }
        if (activityRef == null) {
            return;
        }
        FragmentActivity activity = activityRef.get();
        if (activity != null) {
            ViewGroup root = FireworkUtil.getRootContainer(activity);
            if (root == null) return;
            // A container is added only if none exists; it starts GONE and wrap-content, and
            // onResume force-closes any popup whose container is not VISIBLE.
            if (root.findViewById(R.id.firework_container_id) == null) {
                FrameLayout container = new FrameLayout(activity);
                container.setId(R.id.firework_container_id);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                container.setVisibility(View.GONE);
                root.addView(container, params);
            }
        }
    }

    /**
     * 移除挂载点和之前的烟花fragment
     */
    private void removeContainer(FragmentActivity activity, ViewGroup root, View view) {
        // The fragment is removed only if still added; commitAllowingStateLoss lets this run even
        // after the activity has saved its state.
        if (fragment != null && fragment.isAdded()) {//移除fragment
            FragmentManager childFragmentManager = activity.getSupportFragmentManager();
            if (childFragmentManager != null) {
                FragmentTransaction transaction = childFragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }
            fragment = null;
        }
        // Views must be changed on the main thread, so from any other thread the removal is posted
        // to mainHandler.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {//移除容器
            if (root != null && view != null) {
                root.removeView(view);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    root.removeView(view);
                }
            });
        }
    }


    //强制关闭,不带动画
    private void forceClose() {
        // Unlike closeShow, this sends no close trace, does not call onTaskClosed and does not
        // report show end; only onShowStart reaches the host.
        if (fragment == null || session == null) {
            host.onShowStart(null);
            return;
        }
        host.onShowStart(session.showInfo);
        FragmentActivity activity = fragment.getActivity();
        // session is cleared first so isReady reports false right away, whether or not the
        // activity is still usable.
        session = null;
        if (activity == null || activity.isFinishing()) {
        } else {
            FragmentManager childFragmentManager = activity.getSupportFragmentManager();
            if (childFragmentManager != null) {
                FragmentTransaction transaction = childFragmentManager.beginTransaction();
                transaction.remove(fragment);

                transaction.commitAllowingStateLoss();
            }

            ViewGroup root = FireworkUtil.getRootContainer(activity);
            if (root == null) return;
            View view = root.findViewById(R.id.firework_container_id);
            if (view == null) {
                return;
            }
            removeContainer(activity, root, view);
            fragment = null;

        }

    }

    /**
     * 是否正在显示
     */
    @Override
    public boolean isReady() {
        // True only while a task is set and its popup fragment is attached to an activity.
        return session != null && fragment != null && fragment.isAdded();
    }

    @Override
    public void onResume() {
        // Reveals the hidden popup. In order: skip if already revealed or already visible;
        // force-close if the task was canceled or its container is missing or not VISIBLE; stop if
        // the activity is finishing; otherwise record the show and reveal it.
        activityRef = null;
        if (fragment == null || session == null) {
            return;
        }
        // finished is set further down just before the commit, so a second call for the same task
        // stops here.
        if (session.finished.get()) {//已经展示过
            return;
        }
        if (fragment != null && !fragment.isHidden() && fragment.isAdded() && fragment.isVisible()) {//fragment处在前台
            return;
        }
        FireworkManager.getInstance().traceStep("load_success", "" + session.plan.id, session.plan.name, "" + session.showInfo.getId(), "" + session.showInfo.getId(), "" + session.plan.type, false, null, "succ", session.location);
        ViewGroup root = FireworkUtil.getRootContainer(fragment.getActivity());
        if (root == null) return;
        View view = root.findViewById(R.id.firework_container_id);
        boolean notShow = session.canceled.get();
        // A canceled task or a hidden or missing container means the page no longer hosts the
        // popup, so it is removed without animation.
        if (notShow || view == null || (view != null && view.getVisibility() != View.VISIBLE)) {
            FireworkManager.getInstance().traceStep("load_success", "" + session.plan.id, session.plan.name, "" + session.showInfo.getId(), "" + session.showInfo.getId(), "" + session.plan.type, false, "11", "succ_pageHidden", session.location);
            if (fragment != null) {
                forceClose();
            }
            return;
        }
        FragmentActivity activity = null;
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null || activity.isFinishing()) {
            FireworkManager.getInstance().traceStep("load_success", "" + session.plan.id, session.plan.name, "" + session.showInfo.getId(), "" + session.showInfo.getId(), "" + session.plan.type, false, "12", "succ_act_finish", session.location);
            return;
        }
        FragmentManager childFragmentManager = activity.getSupportFragmentManager();
        if (childFragmentManager == null) return;
        // The attach listener is dropped now that the popup is being revealed.
        childFragmentManager.unregisterFragmentLifecycleCallbacks(lifecycleCallbacks);
        FireworkManager.getInstance().traceStep("load_success", "" + session.plan.id, session.plan.name, "" + session.showInfo.getId(), "" + session.showInfo.getId(), "" + session.plan.type, true, null, "succ_realShow", session.location);
        // One server timestamp is used for every record below so they agree.
        long currentTime = ServerTime.getServerTimeMillis();

        session.showInfo.setHasShow(true);
        // The global show count is skipped only when the task has a trigger and its location
        // ignores global frequency; untriggered tasks always count.
        if (session.trigger == null || !session.location.isIgnoreGlobalFrequence()) {
            FireworkManager.getInstance().updateShowCount(currentTime);
        }
        session.showInfo.setRealEndTime(currentTime);
        // Start and end are both set to the reveal time; end is set again after the commit.
        session.showInfo.setRealStartTime(currentTime);
        session.location.setLastShowTime(currentTime);
        session.location.setShowCount(session.location.getShowCount() + 1);

        if (session.bizLimit != null) {
            session.bizLimit.setLastShowTime(currentTime);
            session.bizLimit.setShowCount(session.bizLimit.getShowCount() + 1);
        }

        session.plan.addDisPlayNum();
        // The manager is told the task is done here on reveal; closeShow tells it again when the
        // popup closes.
        FireworkManager.getInstance().onTaskClosed(session);
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        if (fragment != null) {
            // Enter animation follows the popup type; 0 leaves the exit animation unset.
            transaction.setCustomAnimations(getInAnimRes(session.showInfo.popupType), 0);
            transaction.show(fragment);
        }
        // Marked before the commit so a re-entrant onResume returns early.
        session.finished.set(true);
        transaction.commitAllowingStateLoss();

        // Only triggered (event) tasks record an event show.
        if (session.trigger != null) {
            //记录事件弹窗次数
            FireworkManager.getInstance().recordEventShow(currentTime, session);
        }
        session.showInfo.setRealEndTime(currentTime);
        FireworkManager.getInstance().traceClosePopup(session);
        host.preload(session.showInfo);
    }

    @Override
    public void showButton(Fragment fragment, FireworkButton button) {
        // Status 3 and the jump time are set before the host handles the click, so the host sees
        // them.
        if (session != null && session.showInfo != null) {
            session.showInfo.setStatus(3);
            session.showInfo.setJumpTime(ServerTime.getServerTimeMillis());
            host.onButtonClick(session.showInfo, button);
            FireworkManager.getInstance().tracePopJump(session);

            // An ad whose realLink is null returns here: the popup stays open and no earn session
            // starts.
            if (session.showInfo instanceof AdModel && (((AdModel) session.showInfo).realLink == null)) {
                return;
            }
        }
        FireworkManager.getInstance().startEarnSession(session);
        closeShow("2");
    }

    @Override
    public void showInFragment(Fragment immutableFragment, FireworkManager.PlanTask data) {
        // Canceled tasks are dropped before session is set.
        if (data.canceled.get()) {
            return;
        }
        session = data;
        Activity activity = immutableFragment.getActivity();
        if (activity == null || activity.isFinishing() || data == null) {
            return;
        }
        // Shows in the fragment's activity.
        showInActivity(activity, data);
    }

    @Override
    public void showInActivity(Activity activity, FireworkManager.PlanTask data) {
        if (data == null || activity == null) {
            return;
        }
        // Copies plan and location identity into the show info so later traces and callbacks can
        // read it.
        data.showInfo.inPlanId = data.plan.id;
        data.showInfo.inPlanName = data.plan.name;
        data.showInfo.setLocationId("" + data.location.getLocationId());
        FireworkManager.getInstance().traceStep("real_show", "" + data.plan.id, data.plan.name, "" + data.showInfo.getId(), "" + data.showInfo.getId(), "" + data.plan.type, false, null, "real show", data.location);

        // Each early return below leaves a "real_show" trace ahead of it, so a rejected show is
        // still recorded.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        if (FireworkUtil.isOtherShowing(activity)) {
            FireworkManager.getInstance().traceStep("real_show", "" + data.plan.id, data.plan.name, "" + data.showInfo.getId(), "" + data.showInfo.getId(), "" + data.plan.type, false, "10", "other_showing", data.location);
            return;
        }
        // The host may veto the show for this activity.
        boolean check = host.checkShow((FragmentActivity) activity);
        if (!check) {
            FireworkManager.getInstance().traceStep("real_show", "" + data.plan.id, data.plan.name, "" + data.showInfo.getId(), "" + data.showInfo.getId(), "" + data.plan.type, false, "10", "other_showing_checking_try", data.location);
            return;
        }
        // Set again after the checks, so a task that got this far is the current one.
        session = data;
        data.showInfo.setLocationId("" + session.location.getLocationId());
        if (session.showInfo instanceof Firework) {
           FireworkUtil.onFireworkShow((Firework) session.showInfo,activity);
        }
        // The host fragment must implement FireworkTag, the same type the attach listener watches
        // for.
        Fragment target = host.createFragment(data.showInfo);
        if (!(target instanceof com.ximalaya.ting.android.firework.h.FireworkTag)) {
            return;
        }
        // Host visibility is checked again after the fragment is created.
        if (!host.isVisible()) {//二次判断
            return;
        }
        ViewGroup root = FireworkUtil.getRootContainer(activity);
        if (root == null) return;
        // An existing container is reused: its pending out-animation is cleared and it is made
        // visible and full-screen. Otherwise a new full-screen container is added.
        View containerView = root.findViewById(R.id.firework_container_id);
        if (containerView != null) {
            containerView.clearAnimation();
            if (containerView.getVisibility() != View.VISIBLE) {
                containerView.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams params = containerView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            containerView.setLayoutParams(params);
        } else {
            FrameLayout container = new FrameLayout(activity);
            container.setId(R.id.firework_container_id);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            root.addView(container, params);
        }
        String tag = session.key;
        FragmentManager supportFragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();

        activityRef = new WeakReference<>((FragmentActivity) activity);
        // Replaces whatever the container holds, tags the popup "pop_fragment" and keeps it hidden
        // until onResume shows it.
        transaction.replace(R.id.firework_container_id, target, "pop_fragment");
        transaction.hide(target);
        transaction.commitAllowingStateLoss();
        fragment = target;
        // Unregistering first keeps repeated shows from stacking duplicate listeners.
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(lifecycleCallbacks);
        supportFragmentManager.registerFragmentLifecycleCallbacks(lifecycleCallbacks, false);
    }

    @Override
    public boolean isShowingIn(Activity activity) {

        // With a task set, this closes with type "3", reports a back press and returns true. It
        // returns false only when there is no task, or when the popup belongs to another activity.
        if (session == null) {
            return false;
        }
        if (fragment != null) {
            if (fragment.getActivity() == activity) {
                closeShow("3");
                if (host != null) {
                    host.onBackPressed();
                }
                return true;
            } else {
                return false;
            }
        } else {
            closeShow("3");
            if (host != null) {
                host.onBackPressed();
            }
            return true;
        }

    }

    @Override
    public void onFragmentHidden(Fragment finalFragment) {
        // Status 2 marks the popup as hidden by the user before the close is traced as type "1".
        if (session != null && session.showInfo != null) {
            session.showInfo.setStatus(2);
        }
        closeShow("1");
    }

    @Override
    public void release() {
        // Traces the load failure with reason "13" before closing as type "5".
        if (session != null) {
            FireworkManager.getInstance().traceStep("load_success", "" + session.plan.id, session.plan.name, "" + session.showInfo.getId(), "" + session.showInfo.getId(), "" + session.plan.type, false, "13", "loadResFail", session.location);
        }
        closeShow("5");

    }

    @Override
    public boolean isOpen() {
        // Reports closed when there is no host; otherwise the host decides.
        if (host == null) return false;
        return host.isOpen();
    }
}
