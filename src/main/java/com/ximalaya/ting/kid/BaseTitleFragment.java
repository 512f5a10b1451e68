/*
 * Abstract base for fragments with a title bar. It inflates a shared frame holding a title bar, a
 * content slot filled from getContentLayoutId, a loading group and an error group, and switches
 * among those three. Subclasses load data in onRetry and report the outcome through showContent,
 * showMessage or the error helpers. Those helpers store the error text and image in shared fields
 * and hand a task to postTask. Until a UI-ready message reaches the main-thread handler, posted
 * tasks are buffered in order; after that, each task is keyed by hash code in pendingTaskMap and
 * runs when its handler message arrives, with exceptions logged rather than thrown. onDestroyView
 * drops all messages and buffered tasks and resets readiness, and the class also sets
 * navigation-bar color, status-bar insets, the activity's punch-tip settings and service
 * accessors.
 */
package com.ximalaya.ting.kid;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talreto.common.android.lib.util.LogUtil;
import com.google.android.material.tabs.TabLayout;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.data.DataStore;
import com.ximalaya.ting.kid.domain.exception.network.ConnectionException;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.DownloadTrackService;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.ximalaya.ting.kid.domain.service.WhiteListService;
import com.ximalaya.ting.kid.firework.FireworkEngine;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.fragmentui.ProgressDialogFragment;
import com.ximalaya.ting.kid.passport.PassportService;
import com.ximalaya.ting.kid.platform.SystemInsetSupportable;
import com.ximalaya.ting.kid.service.ConfigService;
import com.ximalaya.ting.kid.system.test.TestModeConfig;
import com.ximalaya.ting.kid.util.WindowUtils;
import com.ximalaya.ting.kid.widget.PunchTipsView;
import com.miroria.pad.tingkid.R;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseTitleFragment extends BaseFragment {

    private static final int MSG_SOURCE_UI_READY = 2;
    private static final int MSG_SOURCE_DO_TASK = 3;

    /**
     * UI就绪前，通过{@link #postTask(Runnable)}提交的任务先缓存到pendingTasks中，
     * 在ready变量从false变成true时，再将pendingTasks中缓存的任务交给handler在主线程执行
     *
     * 涉及到的状态更新操作有：{@link #showMessage(int, String)}, {@link #showNetworkError()},
     * {@link #showSlowNetworkError()}
     */
    private volatile boolean uiReady = false;
    // UI就绪前缓存的任务
    private LinkedList<Runnable> pendingTasks = new LinkedList<>();
    /**
     * Shared by both title buttons and the error group. A tap on the error group switches back to
     * the loading view before calling onRetry, so each retry starts from the loading state.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.app_base_btn_title_left:
                    onTitleLeftClick();
                    break;
                case R.id.app_base_btn_title_right:
                    onTitleRightClick();
                    break;
                case R.id.app_base_grp_error:
                    showErrorState();
                    onRetry();
                    break;
            }
        }
    };

    /**
     * Used by showContent, either posted or run inline; once it has run, isContentVisible returns
     * true.
     */
    private Runnable showContentTask = new Runnable() {
        @Override
        public void run() {
            contentGroup.setVisibility(View.VISIBLE);
            loadingGroup.setVisibility(View.GONE);
            errorGroup.setVisibility(View.GONE);
        }
    };

    /**
     * Reads message, imageResId and messageResId when it runs, not when it is posted, so the last
     * error call wins. For example, posting showNetworkError and then showMessage(img, "x") before
     * either runs shows img and "x" both times. A non-empty message beats messageResId, and
     * content stays INVISIBLE so its layout space is kept.
     */
    private Runnable showErrorTask = new Runnable() {
        @Override
        public void run() {
            contentGroup.setVisibility(View.INVISIBLE);
            loadingGroup.setVisibility(View.GONE);
            errorGroup.setVisibility(View.VISIBLE);

            errorImage.setImageResource(imageResId);
            if (!TextUtils.isEmpty(message)) {
                errorText.setText(message);
            } else {
                errorText.setText(messageResId);
            }
        }
    };

    /**
     * Keyed by the posted task's hashCode, so reposting the same Runnable before it runs
     * overwrites the entry. Two messages are then sent: the first runs the task once and the
     * second finds nothing.
     */
    private Map<Integer, Runnable> pendingTaskMap = new ConcurrentHashMap<>();
    /**
     * Main-looper handler that holds this fragment weakly; it carries the UI-ready message and one
     * message per posted task.
     */
    protected Handler handler = new FragmentHandler2(this);

    
    protected final String logTag = getClass().getSimpleName();


    /**
     * Error fields written by showMessage and the error helpers and read later by showErrorTask; a
     * non-empty message takes precedence over messageResId.
     */
    private String message;
    private int imageResId;
    private int messageResId;

    private ViewGroup titleBar;
    private TextView titleText;
    private ImageView titleLeftButton;
    private ImageView titleRightButton;
    private FrameLayout rightExtraGroup;
    private FrameLayout leftExtraGroup;
    private ViewGroup decorView;
    private FrameLayout contentGroup;
    private ViewGroup loadingGroup;
    private ViewGroup errorGroup;
    private ImageView errorImage;
    private TextView errorText;

    private ProgressDialogFragment loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_base;
    }

    protected abstract int getContentLayoutId();

    /**
     * -1 means no title, in which case onViewCreated sets no text and skips onTitleTextReady.
     */
    protected int getTitleRes(){
        return -1;
    }

    protected boolean isTitleBarEnabled(){
        return true;
    }

    protected boolean isDividerVisible() {
        return true;
    }

    protected int getLeftIconRes(){
        return -1;
    }

    protected int getRightIconRes(){
        return -1;
    }

    /**
     * Only valid after onViewCreated, since decorView is assigned there.
     */
    public void setDecorBackgroundColor(int color) {
        decorView.setBackgroundColor(color);
    }

    protected boolean isErrorHandlingEnabled(){
        return true;
    }

    protected void onTitleTextReady(TextView titleTextView) {
        //do nothing
    }

    /**
     * Replaces the title text with the tab layout from the view stub. Call it at most once per
     * view: after the first inflate the stub has replaced itself, so a second call fails.
     * onTabLayoutReady runs only if the inflated layout holds a tab_layout.
     */
    public void inflateTabLayout() {
        titleBar.removeView(titleText);
        ViewStub viewStub = findChild(R.id.view_stub_tab);
        FrameLayout layout = (FrameLayout) viewStub.inflate();
        TabLayout tabLayout = layout.findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            onTabLayoutReady(tabLayout);
        }
    }

    protected void onTabLayoutReady(TabLayout layout) {
        //do nothing
    }

    public void setTitleText(String title){
        titleText.setText(title);
    }

    protected void onTitleLeftClick(){
        //do nothing
    }

    protected void onTitleRightClick(){
        //do nothing
    }

    /**
     * Called from onUiReady after the buffered tasks are handed to the handler; an override that
     * skips super leaves the swipe-lock state unchanged.
     */
    protected void onContentReady(){
        setSwipeLocked(false);
    }

    /**
     * When true, onViewCreated shows the loading group, scheduleUiReady calls onRetry, and
     * showContent goes through postTask. When false, none of these happen and showContent updates
     * the views at once.
     */
    protected boolean shouldShowLoading(){
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.INSTANCE.debug(logTag, "-----onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the frame in a fixed order: every view field is looked up before ButterKnife binding
     * and before the loading view is shown, because the show helpers use those fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyNavigationBarColor();

        setupLayoutTransition();

        decorView = findChild(R.id.app_base_decor_view);
        titleBar = findChild(R.id.app_base_grp_title_bar);

        // The bar is hidden with GONE, but its children are still looked up and set up below, so
        // later calls such as setTitleText or showTitleBar2 still work.
        if (!isTitleBarEnabled()) {
            titleBar.setVisibility(View.GONE);
        }

        titleLeftButton = findChild(R.id.app_base_btn_title_left);
        setupTitleButton(titleLeftButton, getLeftIconRes());
        titleRightButton = findChild(R.id.app_base_btn_title_right);
        setupTitleButton(titleRightButton, getRightIconRes());
        titleText = findChild(R.id.app_base_txt_title);
        if (getTitleRes() != -1) {
            titleText.setText(getTitleRes());
            onTitleTextReady(titleText);
        }

        rightExtraGroup = findChild(R.id.app_base_grp_title_right_extra);
        leftExtraGroup = findChild(R.id.app_base_grp_title_left_extra);

        // 内容区域
        LayoutInflater inflater = activity.getLayoutInflater();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        contentGroup = findChild(R.id.app_base_grp_content);
        // Inflated with no parent, so layout_* attributes on the content layout's root are ignored
        // and FrameLayout's default params apply.
        contentGroup.addView(inflater.inflate(getContentLayoutId(), null));


        // 加载部分
        loadingGroup = findChild(R.id.app_base_grp_loading);
        // 错误处理部分
        errorGroup = findChild(R.id.app_base_grp_error);
        // The error group starts below the status-bar inset, which is 0 before Android M or when
        // the activity supplies no inset.
        errorGroup.setPadding(0, getTopInset2(), 0, 0);
        errorGroup.setOnClickListener(clickListener);
        errorImage = findChild(R.id.img_error);
        errorText = findChild(R.id.txt_error);
        // 顶部横线
        View divider = findChild(R.id.divider);
        // INVISIBLE rather than GONE, so the divider keeps its space when hidden.
        divider.setVisibility(isTitleBarEnabled() && isDividerVisible() ? View.VISIBLE : View.INVISIBLE);

        ButterKnife.bind(this, view);

        // Replaces only the top padding of the subclass's inset view with the activity's top
        // inset, keeping the other three paddings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View insetView = getInsetView();
            if (insetView != null && activity instanceof SystemInsetSupportable) {
                insetView.setPadding(insetView.getPaddingLeft(),
                        ((SystemInsetSupportable) activity).getTopInset(), insetView.getPaddingRight(),
                        insetView.getPaddingBottom());
            }
        }

        // showErrorState shows the loading group, so the page opens on the loading view until a
        // show call replaces it.
        if (shouldShowLoading()) {
            showErrorState();
        }

        // Tasks buffered before this view existed stay queued; the earlier view's tasks were
        // already dropped in onDestroyView.
        // Defers readiness until after the current main-thread message. The null check skips it if
        // the fragment was detached in the meantime.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getContext() == null) {
                    return;
                }
                scheduleUiReady();
            }
        }, 0);
    }

    /**
     * Null by default, which skips the top-inset padding in onViewCreated.
     */
    protected View getInsetView(){
        return null;
    }

    /**
     * get top inset, it is only valid for modern device(Android M or higher)
     *
     * @return top inset to status bar
     */
    protected int getTopInset2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && activity instanceof SystemInsetSupportable) {
            return ((SystemInsetSupportable)activity).getTopInset();
        }
        return 0;
    }

    /**
     * Starts loading through onRetry and then queues the UI-ready message. Until that message is
     * handled, postTask buffers tasks, so even a result that arrives quickly waits for readiness.
     */
    private void scheduleUiReady() {
        if (shouldShowLoading()) {
            onRetry();
        }

        long delayTime = 0L;
        // With an enter animation, readiness waits for the fragment_anim_duration resource value
        // in milliseconds, so buffered view switches apply only after that span has passed.
        if (hasEnterAnimation()) {
            delayTime = getResources().getInteger(R.integer.fragment_anim_duration);
        }
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = MSG_SOURCE_UI_READY;
            handler.sendMessageDelayed(msg, delayTime);
        }
    }

    /**
     * called when retry is needed, this method defaultly always does nothing
     *
     * override it to load data
     */
    protected void onRetry() {
        //do nothing
    }

    /**
     * With -1 the button keeps its layout visibility and gets no click listener.
     */
    private void setupTitleButton(ImageView iv, int resId){
        if(resId != -1){
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(resId);
            iv.setOnClickListener(clickListener);
        }
    }

    /**
     * Attached to the fragment's root view. Appearing children fade in over
     * fragment_anim_duration, while disappearing children animate alpha from 0 to 0, so they are
     * drawn fully transparent throughout.
     */
    private void setupLayoutTransition() {
        LayoutTransition layoutTransition = new LayoutTransition();
        Animator animIn =   ObjectAnimator.ofFloat(null, "alpha",
            new float[]{0f, 1f});
        animIn.setDuration(getResources().getInteger(R.integer.fragment_anim_duration));
        layoutTransition.setAnimator(LayoutTransition.APPEARING, animIn);
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING,
              ObjectAnimator.ofFloat(null, "alpha", new float[]{0f, 0f}));
        ((ViewGroup)getView()).setLayoutTransition(layoutTransition);
    }

    /**
     * INVISIBLE keeps the button's space in the title bar.
     */
    protected void setRightButtonVisible(boolean visible){
        if(visible){
            titleRightButton.setVisibility(View.VISIBLE);
        } else {
            titleRightButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.INSTANCE.debug(logTag, "-----onDestroy");

        if (TestModeConfig.getInstance().isMemoryLeakDetectionOn()) {
            getTingApplication().getMemoryWatcher().watch(this);
        }
    }

    /**
     * Runs before super, under the same lock as postTaskDelayed and onUiReady. Removing every
     * handler message cancels any pending UI-ready or task message. Resetting uiReady means tasks
     * posted before the next view is ready are buffered again instead of sent.
     */
    @Override
    public void onDestroyView() {
        synchronized (this){
            handler.removeCallbacksAndMessages(null);
            uiReady = false;
            pendingTasks.clear();
            pendingTaskMap.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FireworkEngine.setFragmentBlocked(this, hidden);
    }

    /**
     * The engine is bound to this fragment while paused and unbound again in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        FireworkEngine.bindFragment(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FireworkEngine.setFragmentVisible(this, isVisibleToUser);
    }


    /**
     * A null view clears the slot and hides it with GONE; otherwise any earlier view is replaced.
     */
    public void setLeftExtraView(View v){
        leftExtraGroup.removeAllViews();
        leftExtraGroup.setVisibility(v == null ? View.GONE : View.VISIBLE);
        if(v != null)
            leftExtraGroup.addView(v);
    }

    public void setRightExtraView(View v){
        rightExtraGroup.removeAllViews();
        rightExtraGroup.setVisibility(v == null ? View.GONE : View.VISIBLE);
        if(v != null)
            rightExtraGroup.addView(v);
    }

    /**
     * False while only the loading group is showing, or before the views exist.
     */
    protected boolean isContentVisible() {
        return (contentGroup != null && contentGroup.getVisibility() == View.VISIBLE)
                || (errorGroup != null && errorGroup.getVisibility() == View.VISIBLE);
    }

    /**
     * 展示内容，在{@link #uiReady}是true时，更新UI
     */
    protected void showContent(){
        if(!isErrorHandlingEnabled()){
            return;
        }
        // The inline branch touches views on the calling thread, so in that case callers must
        // already be on the main thread.
        if (shouldShowLoading()) {
            postTask(showContentTask);      // 更新UI的操作，放到主线程/UI线程中执行
        } else {
            showContentTask.run();
        }
    }

    /**
     * 展示指定消息，在{@link #uiReady}是true时，更新UI
     */
    protected void showMessage(int imageRes, String content){
        if(!isErrorHandlingEnabled()){
            return;
        }

        // messageResId is left untouched, so an empty content falls back to the string from the
        // last error call that set it.
        message = content;
        imageResId = imageRes;
        postTask(showErrorTask);                // 更新UI的操作，放到主线程/UI线程中执行
    }

    /**
     * 展示网络问题，在{@link #uiReady}是true时，更新UI
     */
    protected void showNetworkError(){
        if(!isErrorHandlingEnabled()){
            return;
        }

        message = null;
        messageResId = R.string.tips_network_abnormally;
        imageResId = R.drawable.img_common_error;
        postTask(showErrorTask);                // 更新UI的操作，放到主线程/UI线程中执行
    }

    /**
     * 展示网络慢问题，在{@link #uiReady}是true时，更新UI
     */
    protected void showSlowNetworkError(){
        if(!isErrorHandlingEnabled()){
            return;
        }

        message = null;
        messageResId = R.string.tips_network_slow;
        imageResId = R.drawable.img_common_error;
        postTask(showErrorTask);                // 更新UI的操作，放到主线程/UI线程中执行
    }

    protected void showErrorFor(final Throwable t){
        if(!isErrorHandlingEnabled()){
            return;
        }

        // ConnectionException maps to the network-abnormal text and SocketTimeoutException to the
        // slow-network text. Anything else, including null, gets the common error text, and all
        // three share the same error image.
        if(t instanceof ConnectionException){
            showNetworkError();
        } else if (t instanceof SocketTimeoutException) {
            showSlowNetworkError();
        } else {
            message = null;
            messageResId = R.string.tips_common_error;
            imageResId = R.drawable.img_common_error;
            postTask(showErrorTask);            // 更新UI的操作，放到主线程/UI线程中执行
        }
    }

    // 在主线程中执行对应的方法
    protected void postTask(Runnable task) {
        postTaskDelayed(task, 0);
    }

    // 在主线程中执行对应的方法，可延迟
    protected synchronized void postTaskDelayed(Runnable task, long delay) {
        if(handler == null){
            return;
        }
        SafeRunnable safeRunnable = new SafeRunnable(task);

        // The key is the hash of the task as passed in, not of its SafeRunnable wrapper; the same
        // key travels in the message's arg1 to runPendingTask.
        int taskHashCode = task.hashCode();
        Log.v("HandlerTAG", "post() " + task + ",  " + taskHashCode);
        // Before readiness the wrapper goes to pendingTasks and the delay is dropped; onUiReady
        // later reposts it with no delay.
        if (uiReady) {
            pendingTaskMap.put(taskHashCode, safeRunnable);
            Message msg = handler.obtainMessage(MSG_SOURCE_DO_TASK, taskHashCode, 0);
            handler.sendMessageDelayed(msg, delay);
        } else {
            pendingTasks.add(safeRunnable);
        }
    }

    /**
     * Cancels by dropping the map entry; the message already sent still arrives but finds no task
     * and runs nothing.
     */
    protected void removePendingTask(Runnable task) {
        Runnable runnable = pendingTaskMap.remove(task.hashCode());
        if (runnable == null) {
            Log.d("HandlerTAG", "removeCallbacks() is null. " + task);
        }
    }

    /**
     * Shows the loading group, hiding content with INVISIBLE and the error group with GONE. Used
     * on first display and by retry taps on the error group.
     */
    protected void showErrorState() {
        if(!isErrorHandlingEnabled()){
            return;
        }

        contentGroup.setVisibility(View.INVISIBLE);
        loadingGroup.setVisibility(View.VISIBLE);
        errorGroup.setVisibility(View.GONE);
    }

    /**
     * One non-cancelable dialog is created lazily and reused. Show and dismiss both pass
     * Integer.MAX_VALUE, so the two values must stay equal.
     */
    protected void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialogFragment();
            loadingDialog.setCancelable(false);
        }
        showDialog2(loadingDialog, Integer.MAX_VALUE);
    }

    protected void dismissLoadingDialog() {
        dismissDialog(Integer.MAX_VALUE);
    }

    protected ViewGroup getErrorGroup() {
        return errorGroup;
    }


    public int getDimensionPixels(int res) {
        return getContext().getResources().getDimensionPixelSize(res);
    }

    /**
     * Searches only inside this fragment's root view, which must be a ViewGroup; the return type
     * is inferred from the assignment without a check.
     */
    protected <T extends View> T findChild(int id){
        return ((ViewGroup) getView()).findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.INSTANCE.debug(logTag, "-----onResume");

        FireworkEngine.unbindFragment(this);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        WindowUtils.setStatusBarTransparent(getActivity());
        applyNavigationBarColor();
        BaseActivity baseActivity = activity;
        // Each resume rewrites the activity's punch-tip state. A controller fragment sets
        // visibility and margins, plus its filter if it is also a filter, or null otherwise. Any
        // other fragment hides the tips and clears the filter, so nothing carries over from the
        // previous fragment.
        if (baseActivity instanceof PunchTipsView.PunchTipsContainer) {
            if (this instanceof PunchTipsView.PunchTipsController) {
                PunchTipsView.PunchTipsController controller = (PunchTipsView.PunchTipsController) this;
                ((PunchTipsView.PunchTipsContainer) baseActivity).setPunchInfoVisibility(controller.isPunchTipsEnabled());
                ((PunchTipsView.PunchTipsContainer) activity)
                        .setPunchTipsLocation(controller.getPunchTipsMarginRight(),
                                controller.getPunchTipsMarginBottom());
                if (this instanceof PunchTipsView.PunchTipsFilter) {
                    PunchTipsView.PunchTipsFilter filter = (PunchTipsView.PunchTipsFilter) this;
                    ((PunchTipsView.PunchTipsContainer) activity).setPunchInfoFilter(filter);
                } else {
                    ((PunchTipsView.PunchTipsContainer) activity).setPunchInfoFilter(null);
                }
            } else {
                ((PunchTipsView.PunchTipsContainer) baseActivity).setPunchInfoVisibility(false);
                ((PunchTipsView.PunchTipsContainer) activity).setPunchInfoFilter(null);
            }
        }
    }

    public void showTitleBar2() {
        titleBar.setVisibility(View.VISIBLE);
    }

    public void hideTitleBar2() {
        titleBar.setVisibility(View.GONE);
    }


    /**
     * requireContext throws when the fragment is not attached.
     */
    public boolean isLandscape() {
        int orientation = requireContext().getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected TingApplication getTingApplication() {
        return TingApplication.getInstance();
    }

    protected ServiceLocator getServiceProvider() {
        return getTingApplication().getServiceManager();
    }

    protected DataStore getDataStore() {
        return getTingApplication().getDataStore();
    }

    protected AccountService getAccountService() {
        return getServiceProvider().getAccountService();
    }

    protected ContentService getContentService() {
        return getServiceProvider().getContentService();
    }

    protected UserDataService getUserDataService2(Child child) {
        AccountService accountService = getAccountService();
        return accountService.getUserDataService(child);
    }

    protected DownloadTrackService getDownloadTrackService() {
        return getServiceProvider().getDownloadTrackService();
    }

    protected ConfigService getConfigService() {
        return getTingApplication().getConfigService();
    }

    protected WhiteListService getWhiteListService() {
        return getServiceProvider().getWhiteListService();
    }

    protected PassportService getPassportService() {
        return getTingApplication().getPassportService();
    }

    protected Application getApp() {
        return TingApplication.getAppContext();
    }

    /**
     * 页面的Id, 用于设置底部导航栏的颜色
     *
     * 如果不需要使用此功能, 返回 -1
     *
     * {@link KidActivity}
     * @return pageId 页面id
     */
    protected int getPageId() {
        return -1;
    }

    /**
     * 设置底部导航栏Color
     */
    private void applyNavigationBarColor() {
        // Only top-level fragments set the color, and only in a KidActivity. It is called from
        // onViewCreated and onResumeView, so returning to this page restores its color.
        if (isChildFragment()) {
            return;
        }

        if (activity instanceof KidActivity) {
            ((KidActivity) activity).setNavigationBarColor2(getPageId());
        }
    }

    /**
     * {@link Handler}
     */
    private static class FragmentHandler2 extends Handler {

        /**
         * Weak, so queued messages do not keep the fragment alive; if it has been collected, the
         * message is logged and dropped.
         */
        private final WeakReference<BaseTitleFragment> activityRef;

        public FragmentHandler2(BaseTitleFragment activity) {
            // Bound to the main looper, so every task and the UI-ready step run on the main
            // thread, whichever thread posted them.
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseTitleFragment activity = this.activityRef.get();
            if (activity == null) {
                Log.w("TingKidTAG", "MyHandler handleMessage fragment is null.");
                return;
            }
            switch (msg.what) {
                case MSG_SOURCE_UI_READY:           // ui线程可获取时执行  需要ui线程的操作
                    activity.onUiReady();
                    break;
                case MSG_SOURCE_DO_TASK:            // postTask的调用会导致执行到这里 调用传入的方法
                    activity.runPendingTask(msg.arg1);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Removes the entry before running it, so a task that posts itself again from run() gets a
     * fresh entry that this call does not erase.
     */
    private void runPendingTask(int hashCode) {
        Runnable task = pendingTaskMap.remove(hashCode);
        Log.d("HandlerTAG", "handleMsgDoTask() " + hashCode + ", " + task);
        if (task != null) {
            task.run();
        }
    }

    /**
     * {@link #postTaskDelayed(Runnable, long)} 方法中使用
     */
    private static class SafeRunnable implements Runnable {

        private static final String TAG = SafeRunnable.class.getSimpleName();

        private Runnable task;

        public SafeRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Catches Exception, but not Error, and only logs it, so one failing UI task does not
            // crash the app or block later messages.
            try {
                task.run();
            } catch (Exception e) {
                Logger2.d(TAG, e);
            }
        }
    }

    /**
     * {@link #handler} 使用
     */
    private synchronized void onUiReady() {
        Log.d("HandlerTAG", "handleMsgUIReady() ");
        uiReady = true;
        // The count is read once and tasks are polled from the head, so they are sent in the order
        // they were posted. Because uiReady is already true, postTask sends each one to the
        // handler instead of buffering it again. Each buffered task is wrapped a second time and
        // keyed by its wrapper's hash.
        for (int i = pendingTasks.size(); i > 0; i--) {
            postTask(pendingTasks.poll());
        }
        // Runs synchronously here, before any flushed task, since those only run when their
        // messages arrive.
        onContentReady();
    }
}
