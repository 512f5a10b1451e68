/*
 * Runs each screen as a fragment page stacked in the host activity's fragment container, with
 * swipe-back support. Starting a page resolves the fragment class from the intent's component and
 * either reuses an existing page (single-top or clear-top flags) or adds a new one to the back
 * stack, keeping the commit id so the page can later pop to or past itself. The host activity
 * keeps its own page list (pushFragment, popFragment, getFragmentBelow), and fragment lifecycle
 * callbacks are turned into onStartView/onResumeView/onPauseView/onStopView calls on this page and
 * the pages beneath it. A page started for a result keeps a result code and intent, which survive
 * state saving, and hands them to the caller's onFragmentResult from onPause while it is being
 * removed. Pages whose isChildFragment returns true use the child fragment manager and skip the
 * page-list and view-state bookkeeping.
 */
package com.ximalaya.ting.kid.fragmentui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ximalaya.ting.kid.fragmentui.hintmanager.HintLayout;
import com.ximalaya.ting.kid.fragmentui.hintmanager.PartHintLayout;
import com.ximalaya.ting.kid.fragmentui.swipfragment.SwipeBackFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends SwipeBackFragment implements BaseFragmentCallback, FragmentHandler {

    /**
     * Boolean extra read by handleNewIntent; when true, a reused page pops itself instead of
     * staying on top.
     */
    public static final String EXTRA_POP_BACK = BaseFragment.class.getSimpleName() + ":extra_pop_back";

    private View contentView;

    private int resultCode = 0;
    private Intent resultData;
    private FragmentManager fragmentManager;

    /**
     * Commit id returned when this page's add transaction was committed, used by popBackStack(id,
     * flags); -1 when unknown or once this page has popped itself.
     */
    private int backStackIndex = -1;

    /**
     * Makes onStart call onStartView only on the first start.
     */
    private boolean hasStarted = false;
    /**
     * Set in onResume and cleared in onPauseView, so onResumeView and the stop of the page below
     * run once per pause/resume cycle.
     */
    private boolean viewResumed = false;

    /**
     * Alpha 1 to 1 for the configured fragment duration, used as a nested fragment's exit
     * animation so it stays visible while its parent animates.
     */
    private Animation stayAnimation = null;
    /**
     * One-shot animation set by prepareFadeOut and consumed by the next onCreateAnimation.
     */
    private Animation fadeOutAnimation = null;

    private boolean viewStopped = false;
    protected BaseActivity activity;
    /**
     * Stamped on every startFragmentInternal call.
     */
    public static long lastStartTime = 0;

    /**
     * Pops every entry above this page's own (flags 0 is non-inclusive), so this page ends on top;
     * with no known id only the top entry is popped. Relies on fragmentManager, which is set in
     * onCreateView.
     */
    public void backToThisFragment() {
        if (backStackIndex >= 0) {
            fragmentManager.popBackStackImmediate(backStackIndex, 0);
        } else {
            fragmentManager.popBackStackImmediate();
        }
        onStartView();
    }

    /**
     * Input hooks here and below return false, meaning the event is not consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Looks the dialog up by the same request-code tag showDialog2 uses.
     */
    protected void dismissDialog(int requestCode) {
        if (getFragmentManager() == null) {
            return;
        }
        BaseDialogFragment dialog = (BaseDialogFragment) getFragmentManager()
                .findFragmentByTag(getDialogTag(requestCode));
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    public void sendBackKeyEvent() {
        if (getActivity() == null) {
            return;
        }
        Activity host = getActivity();
        if (host == null) {
            Log.w("TingMajorTag", "sendKeyBackEvent() host is null");
            return;
        }

        // A full back press is simulated by sending the down event and then the up event to the
        // host activity.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }


    public void popBack2() {
        popBackWithAnimation();
    }

    /**
     * Returns false when the page popped itself, true otherwise; startFragmentInternal ignores the
     * result.
     */
    public boolean handleNewIntent(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_POP_BACK, false)) {
            popBackWithAnimation();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public Fragment startFragment(Intent intent) {
        return startFragmentForResult2(intent, -1);
    }

    /**
     * Refuses, returning false, when there is no fragment manager, when a dialog with this request
     * code's tag is already shown (so at most one per code), or when this page is detached or
     * being removed. The target is attached before showing.
     */
    public boolean showDialog2(BaseDialogFragment fragment, int requestCode) {
        String tag = getDialogTag(requestCode);
        if (getFragmentManager() == null) {
            return false;
        } else {
            if (getFragmentManager().findFragmentByTag(tag) != null) {
                return false;
            } else if (!this.isDetached() && !this.isRemoving()) {
                fragment.attachTarget(this, requestCode);
                fragment.show(getFragmentManager(), tag);
                return true;
            } else {
                Log.w("TingMajorTag", "showDialog() current fragment is removing.");
                return false;
            }
        }
    }

    public void showToastFromRes(int resId) {
        if (getContext() == null) {
            return;
        }
        String message = getContext().getResources().getString(resId);
        showToast2(message);
    }

    public void showToast2(String message) {
        if (activity != null) {
            activity.showToastMessage(message);
        }
    }

    /**
     * A request code of -1, as passed by startFragment, means no result is expected.
     */
    public Fragment startFragmentForResult2(Intent intent, int requestCode) {
        return startFragmentInternal(activity, intent, this, requestCode);
    }

    /**
     * Classes of pages to drop when the next page starts: if the current top page's class is
     * listed, it is popped first. The list is cleared on every start.
     */
    public static List<Class> pendingResultClasses = new ArrayList<>();

    /**
     * Creates or reuses the page named by the intent's component. Example: with
     * FLAG_ACTIVITY_SINGLE_TOP and the top page already of that class, no transaction is made and
     * the top page receives the intent through handleNewIntent. With FLAG_ACTIVITY_CLEAR_TOP, the
     * newest page of that class becomes the target and the back stack is popped down to it, which
     * overrides the single-top choice.
     */
    static Fragment startFragmentInternal(BaseActivity activity, Intent intent, BaseFragment callerFragment, int requestCode) {
        lastStartTime = System.currentTimeMillis();
        try {
            // Swipe-back on the current top page stays locked until the page above it is
            // destroyed, which unlocks it in onDestroy.
            SwipeBackFragment selfFragment = activity.getFragmentBelow(null);
            if (selfFragment != null) {
                selfFragment.setSwipeLocked(true);   //锁定回退
            }

            FragmentManager fManager = activity.getSupportFragmentManager();
            int flags = intent.getFlags();
            Class<?> targetType = Class.forName(intent.getComponent().getClassName());
            BaseFragment targetFragment = null;
            // Only positive flag values are examined; otherwise both flag checks are skipped.
            if (flags > 0) {
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    targetFragment = activity.getFragmentBelow(null);
                    // && binds tighter than ||: the top page is dropped if it is the wrong type,
                    // or if it implements SingleTopComparator and rejects this intent.
                    if (!targetType.isInstance(targetFragment)
                            || targetFragment instanceof SingleTopComparator
                            && !((SingleTopComparator) targetFragment).equalsIntent(intent)) {
                        targetFragment = null;
                    }
                }
                if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    BaseFragment[] allFragments = activity.getFragments();
                    if (allFragments != null) {
                        // Scans from the newest page down; the instanceof test also skips null
                        // entries.
                        for (int i = allFragments.length - 1; i >= 0; --i) {
                            BaseFragment fragment = allFragments[i];
                            if (fragment instanceof BaseFragment && targetType.isInstance(fragment)) {
                                targetFragment = fragment;
                                break;
                            }
                        }
                    }

                    // With saved state nothing is popped, but a found target is still reused
                    // without a new transaction.
                    if (fManager != null && !fManager.isStateSaved() && targetFragment != null) {
                        if (targetFragment.backStackIndex >= 0) {
                            fManager.popBackStack(targetFragment.backStackIndex, 0);
                        }
                    }
                }
            }

            if (!pendingResultClasses.isEmpty() && selfFragment != null) {
                for (Class pendingClass : pendingResultClasses) {
                    if (selfFragment.getClass().equals(pendingClass)) {
                        if (fManager != null && !fManager.isStateSaved()) {
                            Log.i("ActFrgTAG", "startFragmentForResult() " + selfFragment);
                            fManager.popBackStack();
                        }
                        break;
                    }
                }
            }
            pendingResultClasses.clear();
            if (targetFragment == null) {
                targetFragment = (BaseFragment) targetType.newInstance();
                Bundle args = intent.getExtras();
                // The argument flag and target fragment mark this page for deliverResult when it
                // is later removed.
                if (requestCode >= 0) {
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putBoolean("argument:start_fragment_for_result", true);
                    targetFragment.setTargetFragment(callerFragment, requestCode);
                }
                targetFragment.setArguments(args);

                FragmentTransaction transaction = fManager.beginTransaction();
                // Only the enter and pop-exit animations are set; exit and pop-enter stay 0.
                if (targetFragment.hasEnterAnimation()) {
                    transaction.setCustomAnimations(targetFragment.getEnterAnimResId(),
                            0, 0, targetFragment.getExitAnimResId());
                }

                transaction.add(R.id.fragment_container, targetFragment);
                transaction.addToBackStack(null);
                // The commit id is kept as backStackIndex for later pops.
                targetFragment.backStackIndex = transaction.commitAllowingStateLoss();

            } else {
                targetFragment.handleNewIntent(intent);
            }

            return targetFragment;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Wraps the content in a full-size PartHintLayout with the high-light id.
     */
    private HintLayout wrapInHintLayout(View contentView) {
        PartHintLayout hintLayout = new PartHintLayout(getContext());
        hintLayout.setId(R.id.high_light_view);
        hintLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        hintLayout.addView(contentView);
        return hintLayout;
    }
    abstract protected int getLayoutId();


    /**
     * Sets the code and clears any earlier result data.
     */
    public void setResultCode(int resultCode) {
        setResult(resultCode, null);
    }

    /**
     * Locked on this object so deliverResult reads the code and data as a pair.
     */
    public void setResult(int resultCode, Intent data) {
        synchronized (this) {
            this.resultCode = resultCode;
            this.resultData = data;
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Delivers only when this page was started for a result and the caller is still set with a
     * non-negative request code. If setResult was never called, the caller gets code 0 and null
     * data.
     */
    private void deliverResult() {
        Bundle args = getArguments();
        if (args != null && args.getBoolean("argument:start_fragment_for_result", false)) {
            BaseFragment targetFragment = (BaseFragment) getTargetFragment();
            int requestCode = getTargetRequestCode();
            if (targetFragment != null && requestCode >= 0) {
                int resultCode;
                Intent resultData;
                synchronized (this) {
                    resultCode = this.resultCode;
                    resultData = this.resultData;
                }
                targetFragment.onFragmentResult(requestCode, resultCode, resultData);
            }
        }
    }

    private String getDialogTag(int requestCode) {
        return BaseActivity.dialogTag(-1, requestCode);
    }

    /**
     * Walks up the parent chain and returns false at the first stopped parent. Each parent is cast
     * to BaseFragment.
     */
    private boolean noParentStopped() {
        BaseFragment fragment = this;
        while ((fragment = (BaseFragment) fragment.getParentFragment()) != null) {
            if (fragment.isViewStopped()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns without popping when the state is saved or when the activity intercepts the back press.
     */
    private void popBackStackInternal(boolean animated) {
        if (fragmentManager.isStateSaved()) {
            Log.w("ActFrgTAG", "BaseFragment popBack() isStateSaved " + this + ",  " + animated + ",  " + backStackIndex);
            return;
        }

        if (activity != null && activity.interceptBackPressed()) {
            return;
        }

        // Flag 1 pops inclusively, removing this page's own entry as well. The animated path pops
        // at once, and the other path queues the pop. The id is then reset, so a later call falls
        // back to popping the top entry.
        if (backStackIndex >= 0) {
            if (animated) {
                fragmentManager.popBackStackImmediate(backStackIndex, 1);
            } else {
                fragmentManager.popBackStack(backStackIndex, 1);
            }
            backStackIndex = -1;

        } else {
            if (animated) {
                fragmentManager.popBackStackImmediate();
            } else {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * The hook runs on every call, even when the flag does not change.
     */
    private void setViewStopped(boolean stopped) {
        viewStopped = stopped;
        onViewStoppedChanged(stopped);
    }

    protected boolean usesHintLayout() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adjusted display metrics are applied before super.onCreate, so they are set before any
        // creation work.
        ResourceWrapper.applyAdjustedMetrics(getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);

        if (stayAnimation == null) {
            stayAnimation = new AlphaAnimation(1F, 1F);
            int duration = getContext().getResources().getInteger(R.integer.fragment_anim_duration);
            stayAnimation.setDuration(duration);
        }

        // The host must be a BaseActivity, or this cast fails.
        activity = (BaseActivity) getActivity();

        // Restores the result saved under the keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            resultCode = savedInstanceState.getInt("save:result_code", resultCode);
            resultData = savedInstanceState.getParcelable("save:result_data");
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Priority is the pending one-shot fade-out, then the stay animation for a nested
        // fragment's exit, then the default.
        Animation fadeOut = fadeOutAnimation;
        if (fadeOut != null) {
            fadeOutAnimation = null;
            return fadeOut;
        }
        if (!enter && getParentFragment() != null) {
            return stayAnimation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Child pages pop through their child fragment manager and top-level pages through the
        // parent manager.
        fragmentManager = isChildFragment() ? getChildFragmentManager() : getFragmentManager();

        // A top-level page registers itself with the activity only when it is not already the top
        // page, and pauses the previous top first.
        if (!isChildFragment()) {
            BaseFragment last = activity.getFragmentBelow(null);
            if (last != this) {

                if (last != null) {
                    last.onPauseView();
                }
                if (activity != null) {
                    activity.pushFragment(this);
                }
            }
        }

        // Inflated with no parent, so the layout root's XML layout params are not applied. The
        // hint layout goes inside the swipe wrapper.
        contentView = inflater.inflate(getLayoutId(), null);
        if (usesHintLayout()) {
            contentView = wrapInHintLayout(contentView);
        }

        if (isSwipeEnabled()) {
            contentView = wrapContent(contentView);
        }

        return contentView;
    }

    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Removes this page from the activity's list, then resumes the new top page and unlocks
        // its swipe-back, undoing the lock set when this page was started.
        if (!isChildFragment()) {
            if (activity != null) {
                activity.popFragment(this);
                BaseFragment last = activity.getFragmentBelow(null);
                if (last != null && !last.isRemoving()) {
                    last.onResumeView();
                    last.setSwipeLocked(false);
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // When this page is being removed, the result goes back to the caller and the page below
        // is restarted before this page's view pauses.
        if (isRemoving() && !isChildFragment()) {
            deliverResult();
            BaseFragment previous = getPreviousFragment();
            if (previous != null) {
                previous.onStartView();
            }
        }
        if (!isChildFragment()) {
            onPauseView();
        }
        super.onPause();
    }

    @Override
    public void onPauseView() {
        viewResumed = false;
        notifyActivityFragmentPaused();
    }


    @Override
    public void onResume() {
        ResourceWrapper.applyAdjustedMetrics(getResources().getDisplayMetrics());
        super.onResume();
        // Once per cycle, this page's view resumes and the page below is told to stop, since it is
        // now covered.
        if (!viewResumed && !isViewStopped() && !isChildFragment()) {
            viewResumed = true;
            onResumeView();

            BaseFragment previous = getPreviousFragment();
            if (previous != null) {
                previous.onStopView();
            }
        }
    }

    @Override
    public void onResumeView() {
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the reads in onCreate.
        outState.putInt("save:result_code", resultCode);
        if (resultData != null) {
            outState.putParcelable("save:result_data", resultData);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!hasStarted && !isChildFragment()) {
            hasStarted = true;
            onStartView();
        }
    }

    @Override
    public void onStartView() {
        if (isViewStopped() && !isChildFragment()) {
            setViewStopped(false);
        }
    }

    @Override
    public void onStop() {
        // Only a page being removed stops its view here; covered pages are stopped through
        // onStopView calls from the page above.
        if (isRemoving() && !isChildFragment()) {
            onStopView();
        }
        super.onStop();
    }

    @Override
    public void onStopView() {
        // Marks this page and the page directly below it as stopped. So when a new page resumes,
        // the two pages beneath it are both stopped.
        if (!isViewStopped() && !isRemoving() && !isChildFragment()) {
            setViewStopped(true);

            BaseFragment previous = getPreviousFragment();
            if (previous != null) {
                previous.setViewStopped(true);
            }
        }
    }

    /**
     * Queues a non-inclusive-or-top pop, which runs later.
     */
    public void popBackNow() {
        popBackStackInternal(false);
    }

    /**
     * Pops synchronously.
     */
    public void popBackWithAnimation() {
        popBackStackInternal(true);
    }

    protected View getContentView() {
        return contentView;
    }

    protected int getEnterAnimResId() {
        return R.anim.fragment_slide_in_right;
    }

    protected int getExitAnimResId() {
        return R.anim.fragment_slide_out_right;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The page directly beneath this one in the activity's list; null without an activity.
     */
    protected BaseFragment getPreviousFragment() {
        if (activity != null) {
            return activity.getFragmentBelow(this);
        } else {
            return null;
        }
    }

    protected void notifyActivityFragmentPaused() {
        if (activity != null) {
            // Hides the soft keyboard whenever a page's view pauses.
            activity.hideSoftInput();
        }
    }

    public boolean isViewStopped() {
        return viewStopped;
    }

    /**
     * True when any ancestor is stopped; otherwise this fragment's own flag.
     */
    protected boolean isViewStoppedWithParents() {
        if (!noParentStopped()) return true;
        return isViewStopped();
    }

    /**
     * When true, startFragmentInternal applies this page's enter and exit animation resources.
     */
    protected boolean hasEnterAnimation() {
        return true;
    }

    /**
     * A zero-duration fade from 1 to 0, so the next transition hides this page at once; it is
     * created only if none is pending.
     */
    public void prepareFadeOut() {
        if (fadeOutAnimation == null) {
            fadeOutAnimation = new AlphaAnimation(1f, 0f);
            fadeOutAnimation.setDuration(0L);
        }
    }

    /**
     * Subclasses return true to skip page-list and view-state bookkeeping.
     */
    protected boolean isChildFragment() {
        return false;
    }

    protected void onViewStoppedChanged(boolean viewStopped) {
    }
}
