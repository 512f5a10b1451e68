/*
 * Base fragment that builds a shared screen frame and switches it among loading, content and error
 * states. The frame has a header with icons and title, a loading view, a retry view and a data
 * area that holds the subclass layout. Tasks sent through postTask are buffered in pendingTasks
 * until message 2 arrives. That message comes after the first layout pass, and after the enter
 * animation when there is one; from then on tasks go straight onto the main-thread queue.
 * uiHandler and pendingTasks exist from onCreateView to onDestroyView, and posts outside that span
 * are dropped. Subclasses supply their layout through getLayoutId2 and adjust the frame through
 * the overridable hooks, where -1 means no resource.
 */
package com.ximalaya.ting.kid;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import com.google.android.material.tabs.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.kid.baseutils.LogUtil;
import com.ximalaya.ting.kid.data.DataStore;
import com.ximalaya.ting.kid.domain.exception.common.BusinessException;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.DownloadTrackService;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.domain.service.WhiteListService;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.fragmentui.ProgressDialogFragment;
import com.ximalaya.ting.kid.passport.PassportService;
import com.ximalaya.ting.kid.platform.SystemInsetSupportable;
import com.ximalaya.ting.kid.service.ConfigService;
import com.ximalaya.ting.kid.system.test.TestModeConfig;

import java.util.LinkedList;

/**
 * App级基类。
 * The base fragment of KidApp, based on ui package.
 */
public abstract class AppBaseFragment extends BaseFragment {

    /**
     * Main-looper handler created in onCreateView and set to null in onDestroyView; while it is
     * null, postTaskDelayed drops tasks and removePendingTask does nothing.
     */
    protected Handler uiHandler;
    /**
     * Tasks posted before the UI is ready, kept in posting order; guarded by the fragment's
     * monitor because UiHandler adds to it from whichever thread called postTaskDelayed.
     */
    LinkedList<Runnable> pendingTasks;

    public final String logTag = getClass().getSimpleName();

    /**
     * Set to true when UiHandler handles message 2; until then postTaskDelayed buffers tasks
     * instead of posting them, and their delay is lost.
     */
    volatile boolean resumed = false;

    private ViewGroup backgroundContainer;
    private ViewGroup headerContainer;
    private ImageView leftIcon, overlayImage;
    private TextView titleText;

    TextView footerText;
    ImageView badgeImage;

    ViewGroup retryView, dataView;
    FrameLayout loadingView;

    private FrameLayout bottomContainer;
    private FrameLayout contentContainer;

    /**
     * One listener serves both header icons and the retry view; BaseClickListener tells them apart
     * by view id.
     */
    private View.OnClickListener clickListener = new BaseClickListener(this);
    private Runnable refreshTask = new RefreshRunnable(this);
    private Runnable errorTask = new ErrorRunnable(this);

    /*
     * Resource ids of the error message and icon.
     */
    int errorTextResId, errorIconResId;

    /**
     * Created by the first showProgressDialog call and reused by later calls.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Layout of the subclass content, inflated into the data view inside the frame that
     * getLayoutId supplies.
     */
    @LayoutRes
    protected abstract int getLayoutId2();

    @ColorRes
    protected int getStatusBarColor() {
        return -1;
    }

    @DrawableRes
    protected int getLeftIconResId() {
        // -1 means no icon: setIconResource then leaves the view as the layout defined it.
        return -1;
    }

    @StringRes
    protected int getTitleResId() {
        // -1 makes onViewCreated skip setting the title and skip onTitleTextReady.
        return -1;
    }

    @DrawableRes
    protected int getOverlayIconResId() {
        return -1;
    }

    protected View getTopInsetView() {
        // When this is non-null and the activity supplies insets on Android M and later,
        // onViewCreated gives this view the top inset as its top padding.
        return null;
    }

    protected boolean isViewEnabled() {
        // When false, refreshContent, showNetworkError, showContent and showError all return
        // without touching the views.
        return true;
    }

    /*
     * Whether fragment has header.
     */
    protected boolean hasHeader() {
        return true;
    }

    /*
     * Call this after tab layout ready to access it.
     * 在头部显示tab布局后调用，处理tab标签的额外初始化工作。
     */
    protected void onTabLayoutReady(TabLayout tabLayout) {

    }

    protected void onTitleTextReady(TextView titleText) {

    }

    /*
     * Whether fragment has action button in header.
     */
    protected boolean hasActionButton() {
        return true;
    }

    protected boolean isTopFragment() {
        // A top fragment runs onBeforeShow before the ready message, shows content at once in
        // onViewCreated and posts its refreshes; other fragments apply refreshes immediately.
        return true;
    }

    protected void onBackNavigation() {
    }

    protected void onMoreClicked() {
    }

    @Override
    protected int getLayoutId() {
        // The shared frame; the subclass layout from getLayoutId2 is placed inside its data view.
        return R.layout.fragment_main;
    }

    public AccountService getAccountService() {
        return getServiceComponent().getAccountService();
    }

    protected Application getApplication() {
        return TingApplication.getAppContext();
    }

    public ConfigService getConfigService() {
        return getTingApplication().getConfigService();
    }

    public ContentService getContentService() {
        return getServiceComponent().getContentService();
    }

    protected DataStore getDataStore() {
        return getTingApplication().getDataStore();
    }

    public WhiteListService getWhiteListService() {
        return getServiceComponent().getWhiteListService();
    }

    public DownloadTrackService getDownloadTrackService() {
        return getServiceComponent().getDownloadTrackService();
    }

    protected PassportService getPassportService() {
        return getTingApplication().getPassportService();
    }

    protected ServiceLocator getServiceComponent() {
        return getTingApplication().getServiceManager();
    }

    public TingApplication getTingApplication() {
        return TingApplication.getInstance();
    }

    protected int getTopInset2() {
        // Returns zero below Android M, or when the activity does not implement
        // SystemInsetSupportable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity instanceof SystemInsetSupportable) {
                return ((SystemInsetSupportable) activity).getTopInset();
            }
        }
        return 0;
    }

    /**
     * Runs once per view, from PostLayoutRunnable. Message 2 is delayed by the enter animation
     * length, an integer resource; with no enter animation it is sent at once, so buffered tasks
     * start only after any animation.
     */
    private void scheduleStateUpdate() {
        if (isTopFragment()) {
            onBeforeShow();
        }

        long animationDuration = 0;
        if (hasEnterAnimation()) {
            animationDuration = getResources().getInteger(2131361801);
        }

        // uiHandler is null once onDestroyView has run, and then no ready message is sent.
        if (uiHandler != null) {
            Message message = Message.obtain();
            message.what = 2;
            uiHandler.sendMessageDelayed(message, animationDuration);
        }
    }

    protected void onBeforeShow() {

    }

    public void showIndefiniteLoading() {
        dismissDialog(Integer.MAX_VALUE);
    }

    public void hideHeader() {
        headerContainer.setVisibility(View.GONE);
    }

    /**
     * Replaces the title with the tab layout from the header ViewStub; a ViewStub can be inflated
     * only once, so this is meant for a single call per view.
     */
    public void inflateTabLayout() {
        headerContainer.removeView(titleText);
        FrameLayout tabLayoutStub = (FrameLayout) ((ViewStub) findView(R.id.vs_header_extra)).inflate();
        TabLayout tabLayout = tabLayoutStub.findViewById(R.id.tl_tabs);
        if(tabLayout != null) {
            onTabLayoutReady(tabLayout);
        }
    }

    public boolean isLoadingVisible() {
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    public void refreshContent() {
        if (!isViewEnabled()) {
            return;
        }

        // A top fragment posts the change, so it waits for the ready message; any other fragment
        // applies it at once on the calling thread.
        if (isTopFragment()) {
            postTask(refreshTask);
        } else {
            refreshTask.run();
        }
    }

    public void showNetworkError() {
        if (!isViewEnabled()) {
            return;
        }

        // These ids are stored in fields that ErrorRunnable reads only when it runs, so if several
        // errors are posted before it runs, the last ids win.
        errorTextResId = R.string.main_network_broken;
        errorIconResId = R.drawable.main_ic_network_error;
        postTask(errorTask);
    }

    public void showContent() {
        if (!isViewEnabled()) {
            return;
        }
        loadingView.setVisibility(View.INVISIBLE);
        dataView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
            progressDialog.setCancelable(false);
        }
        // The dialog is built once as non-cancelable and reused on every call.
        showDialog2(progressDialog, Integer.MAX_VALUE);
    }

    public void showHeader() {
        headerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Handler and buffer are created fresh for each view, paired with their teardown in
        // onDestroyView.
        uiHandler = new UiHandler(this);
        pendingTasks = new LinkedList<>();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The destroyed fragment is handed to the memory watcher only when leak detection is
        // switched on in test mode.
        if (TestModeConfig.getInstance().isMemoryLeakDetectionOn()) {
            getTingApplication().getMemoryWatcher().watch(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing under the same monitor used by postTaskDelayed and UiHandler means no task can
        // be buffered after this point, and all queued messages and callbacks are dropped.
        synchronized (AppBaseFragment.this) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
            pendingTasks.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Page timing ends before super.onPause and starts after super.onResume, keyed by the
        // runtime class name.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // The status bar color is applied again on every view resume, as well as in onViewCreated.
        applyStatusBarColor();
    }

    private void applyStatusBarColor() {
        // Only a fragment that is not a child, hosted in a KidActivity, sets the color.
        if (!isChildFragment() && activity instanceof KidActivity) {
            ((KidActivity) activity).setNavigationBarColor2(getStatusBarColor());
        }
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        applyStatusBarColor();
        // Views added to the root fade in over the same integer resource used for the enter delay.
        setupLayoutTransition();

        backgroundContainer = (ViewGroup) findView(R.id.fl_background);
        headerContainer = (ViewGroup) findView(R.id.ll_header);
        // The header is hidden here, and fl_action_button below is made invisible when there is no
        // header or no action button.
        if (!hasHeader()) {
            headerContainer.setVisibility(View.GONE);
        }
        leftIcon = (ImageView) findView(R.id.iv_back);
        setIconResource(leftIcon, getLeftIconResId());
        overlayImage = (ImageView) findView(R.id.iv_more);
        setIconResource(overlayImage, getOverlayIconResId());

        titleText = (TextView) findView(R.id.tv_title);
        if (getTitleResId() != -1) {
            titleText.setText(getTitleResId());
            onTitleTextReady(titleText);
        }

        bottomContainer = (FrameLayout) findView(R.id.fl_bottom);
        contentContainer = (FrameLayout) findView(R.id.fl_container);
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        loadingView = (FrameLayout) findView(R.id.fl_loading_root);
        dataView = (ViewGroup) findView(R.id.fl_data);
        // Inflated with a null parent, so the subclass root's own layout params are dropped and
        // the data view's defaults apply.
        dataView.addView(layoutInflater.inflate(getLayoutId2(), null));
        retryView = (ViewGroup) findView(R.id.ll_retry);
        retryView.setOnClickListener(clickListener);

        badgeImage = (ImageView) findView(R.id.iv_badge);
        footerText = (TextView) findView(R.id.tv_footer);

        findView(R.id.fl_action_button).setVisibility(
                (hasHeader() && hasActionButton()) ? View.VISIBLE : View.INVISIBLE);
        // Binding runs after the subclass layout is in the tree, so its views can be found.
        ButterKnife.bind(this, rootView);

        // On Android M and later, pads the view chosen by the subclass by the activity's top
        // inset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View topInsetView = getTopInsetView();
            if (topInsetView != null) {
                if (activity instanceof SystemInsetSupportable) {
                    topInsetView.setPadding(topInsetView.getPaddingLeft(),
                            ((SystemInsetSupportable) activity).getTopInset(),
                            topInsetView.getPaddingRight(), topInsetView.getPaddingBottom());
                }
            }
        }

        if (isTopFragment()) {
            showContent();
        }
        // Posting with zero delay runs scheduleStateUpdate after the current layout pass, not
        // inside onViewCreated.
        rootView.postDelayed(new PostLayoutRunnable(this), 0);
    }

    /**
     * A null view hides the container; otherwise the container holds only the given view.
     */
    public void setContentView(View contentView) {
        contentContainer.removeAllViews();
        contentContainer.setVisibility(null == contentView ? View.GONE : View.VISIBLE);
    
        if (null != contentView) {
            contentContainer.addView(contentView);
        }
    }

    /**
     * Toggles only the overlay icon; INVISIBLE keeps its space in the header.
     */
    public void setHeaderVisible(boolean visible) {
        if (visible) {
            overlayImage.setVisibility(View.VISIBLE);
        } else {
            overlayImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Searches the fragment's root view, so it works only between onCreateView and onDestroyView.
     */
    protected <T extends View> T findView(@IdRes int res) {
        return ((ViewGroup) getView()).findViewById(res);
    }

    public void setBackgroundColorValue(int color) {
        backgroundContainer.setBackgroundColor(color);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public UserDataService getUserDataService2(Child child) {
        return getAccountService().getUserDataService(child);
    }

    public void showError(Throwable throwable) {
        if (!isViewEnabled()) {
            return;
        }

        // A BusinessException shows the network error; any other throwable shows the data error.
        if (throwable instanceof BusinessException) {
            showNetworkError();
        } else {
            errorTextResId = R.string.main_data_error;
            errorIconResId = R.drawable.main_ic_data_error;
            postTask(errorTask);
        }
    }

    /**
     * Same rule as setContentView, applied to the bottom container: null hides it, otherwise it
     * holds only this view.
     */
    public void setBackgroundIfNone(View backgroundView) {
        bottomContainer.removeAllViews();
        bottomContainer.setVisibility(null == backgroundView ? View.GONE : View.VISIBLE);

        if (null != backgroundView) {
            bottomContainer.addView(backgroundView);
        }
    }

    protected void removePendingTask(Runnable task) {
        // Read into a local so that onDestroyView nulling the field cannot cause a null
        // dereference between the check and the call.
        Handler handler = uiHandler;
        if (handler != null) {
            handler.removeCallbacks(task);
        }
    }

    /**
     * Try to run code on UI thread.
     * Note that the task is dispatched immediately while the fragment is not resumed.
     */
    public void postTask(Runnable task) {
        postTaskDelayed(task, 0);
    }

    /**
     * Put task in message queue.
     * The delay only takes effect while the fragment is resumed.
     */
    public synchronized void postTaskDelayed(Runnable task, long delay) {
        // Tasks posted before onCreateView or after onDestroyView are dropped.
        if (null == uiHandler) {
            return;
        }
        // Wrapped so that an exception from the task is logged instead of being thrown into the
        // looper.
        SafeRunnable runnable = new SafeRunnable(task);
        // Once ready, the task goes onto the main queue with its delay. Before that,
        // dispatchMessage runs UiHandler synchronously on this thread and only buffers the task,
        // so the delay is lost: a 3000 ms request runs right after the ready message.
        if (resumed) {
            uiHandler.postDelayed(runnable, delay);
        } else {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = runnable;
            uiHandler.dispatchMessage(message);
        }
    }

    /**
     * A -1 id leaves the view as the layout defined it, with no listener attached.
     */
    private void setIconResource(ImageView imageView, @DrawableRes int resourceId) {
        if (resourceId != -1) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(resourceId);
            imageView.setOnClickListener(clickListener);
        }
    }

    private void setupLayoutTransition() {
        LayoutTransition transition = new LayoutTransition();
        ObjectAnimator appearingAnimator = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f);
        appearingAnimator.setDuration(getResources().getInteger(2131361801));
        transition.setAnimator(LayoutTransition.APPEARING, appearingAnimator);
        // Disappearing views animate alpha from 0 to 0, so they vanish at once.
        ObjectAnimator disappearingAnimator = ObjectAnimator.ofFloat(null, "alpha", 0f, 0f);
        transition.setAnimator(LayoutTransition.DISAPPEARING, disappearingAnimator);
        ((ViewGroup) getView()).setLayoutTransition(transition);
    }

    protected void deliverResult() {

    }

    /**
     * Header icons run the back and more actions; the retry view shows the loading state again and
     * reloads through onBeforeShow.
     */
    private static class BaseClickListener implements View.OnClickListener {

        private final AppBaseFragment fragment;

        BaseClickListener(AppBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                fragment.onBackNavigation();
            } else if (id == R.id.iv_more) {
                fragment.onMoreClicked();
            } else if (id == R.id.ll_retry) {
                // Runs refreshTask directly on the click's main thread rather than through
                // postTask.
                fragment.refreshTask.run();
                fragment.onBeforeShow();
            }
        }
    }

    /**
     * Shows the loading view and hides the content and retry views.
     */
    private static class RefreshRunnable implements Runnable {

        private final AppBaseFragment fragment;

        RefreshRunnable(AppBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.loadingView.setVisibility(View.VISIBLE);
            fragment.dataView.setVisibility(View.GONE);
            fragment.retryView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the content and shows the retry view with the icon and message chosen by the caller.
     */
    private static class ErrorRunnable implements Runnable {

        private final AppBaseFragment fragment;

        ErrorRunnable(AppBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.loadingView.setVisibility(View.INVISIBLE);
            fragment.dataView.setVisibility(View.GONE);
            fragment.retryView.setVisibility(View.VISIBLE);
            fragment.badgeImage.setImageResource(fragment.errorIconResId);
            fragment.footerText.setText(fragment.errorTextResId);
        }
    }

    /**
     * Runs after the first layout pass; a fragment already detached by then is skipped.
     */
    private static class PostLayoutRunnable implements Runnable {

        private final AppBaseFragment fragment;

        PostLayoutRunnable(AppBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (fragment.getContext() == null) {
                return;
            }
            fragment.scheduleStateUpdate();
        }
    }

    /**
     * Message 1 buffers a posted task until the UI is ready; message 2 (sent once the enter
     * animation is over) marks the UI ready and hands every buffered task over in order.
     */
    private static class UiHandler extends Handler {

        private final AppBaseFragment fragment;

        UiHandler(AppBaseFragment fragment) {
            // Bound to the main looper whatever thread creates it.
            super(Looper.getMainLooper());
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // This is the same monitor postTaskDelayed holds when it dispatches message 1;
                    // Java monitors are reentrant, so that call does not block.
                    synchronized (fragment) {
                        if (fragment.pendingTasks != null) {
                            fragment.pendingTasks.add((Runnable) msg.obj);
                        }
                    }
                    break;
                case 2:
                    synchronized (fragment) {
                        fragment.resumed = true;
                        if (fragment.pendingTasks != null) {
                            // The count is fixed before polling. With resumed now true, each
                            // postTask posts to the queue instead of buffering, so tasks keep
                            // their order and none is re-added. Each task ends up wrapped in a
                            // second SafeRunnable.
                            for (int i = fragment.pendingTasks.size(); i > 0; i--) {
                                fragment.postTask(fragment.pendingTasks.poll());
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Wraps a task so that any Exception it throws is logged under TAG and swallowed; Errors still
     * propagate.
     */
    private static class SafeRunnable implements Runnable {

        private static final String TAG = "a";

        private Runnable runnable;

        public SafeRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Exception e) {
                LogUtil.error(TAG, e);
            }
        }
    }
}
