/*
 * Screen where a child's sex and birthday are entered before a default child is created and the
 * main screen opens. Loading runs in onRetry only while privacy consent is granted: age groups
 * load first, then channels, then an optional router lookup that preselects the sex before the
 * content shows. Create sends the birthday to the injected age-group task, whose result sets
 * selectedAgeGroup and calls createChild; skip uses the age group at the main channel's index
 * instead. Without consent, onResumeView shows the privacy dialogs, and a grant reported to the
 * listener restarts loading.
 */
package com.ximalaya.ting.kid.fragment.childinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jaltalor.platform.http.bean.dynamicpage.Channel;
import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.rxcore.common.SimpleSubscriptionEnable;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.ProcessUtils;
import com.ximalaya.ting.kid.baseutils.router.DushulangModuleRouter;
import com.ximalaya.ting.kid.domain.exception.net.NetworkException;
import com.ximalaya.ting.kid.domain.exception.net.NoDataException;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.rx.task.agegroup.QueryAgeGroupTask;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.fragment.MainFragment;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.guide.GuideTextBuilder;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.widget.dialog.PrivacyPolicyDialog2;
import com.ximalaya.ting.kid.widget.dialog.PrivacyRejectConfirmDialog;
import com.ximalaya.ting.kid.widget.picker.date.DatePicker;
import com.miroria.pad.tingkid.R;

import app.presenter.channel.ChannelLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

public class InputDefaultChildFragment extends SlideTitleFragment
        implements BaseDialogFragmentCallback {
    /**
     * Starts as GRANTED and changes only in onPrivacyGrantStateChanged; onRetry, onPauseView and
     * onResumeView branch on it.
     */
    private PrivacyService.PrivacyGrantStateListener.PrivacyGrantState grantState =
            PrivacyService.PrivacyGrantStateListener.PrivacyGrantState.GRANTED;

    /**
     * Held in a field so the same instance registered in onViewCreated can be removed in
     * onDestroyView.
     */
    private PrivacyService.PrivacyGrantStateListener listener = grantState -> onPrivacyGrantStateChanged(grantState);

    /**
     * Both privacy dialogs are built lazily and then reused, which lets onDialogClick tell them
     * apart by identity.
     */
    private PrivacyPolicyDialog2 firstDialog;
    private PrivacyRejectConfirmDialog secondDialog;
    @Override
    protected boolean hasEnterAnimation() {
        return false;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected int getTitleRes() {
        return -1;
    }

    @Override
    public int getPlayerGravity() {
        return Gravity.LEFT;
    }

    @Override
    protected View getInsetView() {
        return getView().findViewById(R.id.view_bar);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_input_default_child;
    }

    /**
     * Filled by the app component in onViewCreated, receives a birthday before each run, and is
     * stopped in onDestroyView.
     */
    @Inject
    QueryAgeGroupTask presenter;

    /**
     * Set together from one successful load; the index of the main channel in channels is used
     * directly as an index into ageGroups.
     */
    private ArrayList<Channel> channels;
    private List<AgeGroup> ageGroups;
    private AgeGroup selectedAgeGroup;
    /**
     * Date string read from the picker, null until the first selection; while it is null or empty
     * the create button stays off and the title stays visible.
     */
    private String birthday;

    private TextView titleView;
    private TextView subTitleView;
    private TextView recommendContentsView;
    private DatePicker datePicker;
    private View maleView;
    private View femaleView;
    private View createButton;

    /**
     * Success and failure are handled alike: the loading dialog closes and the main screen opens,
     * because createChild has already stored the child through addDefaultChild before this
     * request.
     */
    private TingService.CallbackAdapter<String> addChildCallback = new TingService.CallbackAdapter<String>() {
        @Override
        protected void handleSuccess(String s) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    gotoMainFragment();
                }
            });
        }

        @Override
        protected void handleError(Throwable th) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    gotoMainFragment();
                }
            });
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_male:
                    // Choosing one sex clears the other, so at most one view is selected when
                    // createChild reads femaleView.
                    TraceReporter.report(TraceEventId.DEFAULT_CREATE_CHILD_GENDER, null, Pair.create("content", "boy"));
                    sendClickEvent(new Event.Item().setItemId("boy"));
                    femaleView.setSelected(false);
                    maleView.setSelected(true);
                    updateCreateButtonState();
                    break;
                case R.id.btn_female:
                    TraceReporter.report(TraceEventId.DEFAULT_CREATE_CHILD_GENDER, null, Pair.create("content", "girl"));
                    sendClickEvent(new Event.Item().setItemId("girl"));
                    femaleView.setSelected(true);
                    maleView.setSelected(false);
                    updateCreateButtonState();
                    break;
                case R.id.btn_skip:
                    TraceReporter.report(TraceEventId.DEFAULT_CREATE_CHILD_SKIP,
                            null);
                    sendClickEvent(new Event.Item().setItem("Skip").setModule("Skip"));
                    // Skip creates the child with the main channel's age group and no birthday,
                    // whatever the picker shows.
                    selectedAgeGroup = getCurrentAgeGroup();
                    createChild(false);
                    break;
                case R.id.btn_create:
                    TraceReporter.report(TraceEventId.DEFAULT_CREATE_CHILD_START, null);
                    // The item is year, month and day joined by slashes as the picker reports
                    // them, e.g. 2018/5/3.
                    sendClickEvent(new Event.Item()
                            .setItem(datePicker.getYear()
                                    + "/"
                                    + datePicker.getMonth()
                                    + "/"
                                    + datePicker.getDay())
                            .setModule("Birthday_Selection"));
                    sendClickEvent("create");
                    // Without consent the click is still reported but nothing is submitted.
                    if (!PrivacyService.INSTANCE.isGranted()) {
                        return;
                    }
                    // getCurrentMonth is 1-based (January = 1), so this check assumes the picker's
                    // month uses the same scale. A later month of the current year, or a later
                    // day in the current month, is refused.
                    if (datePicker.getYear() == getCurrentYear()
                            && (datePicker.getMonth() > getCurrentMonth()
                            || (datePicker.getMonth() == getCurrentMonth()
                            && datePicker.getDay() > Calendar.getInstance().get(Calendar.DAY_OF_MONTH)))) {
                        showToastFromRes(R.string.hint_select_correct_birthday);
                        return;
                    }
                    // The stored field is sent, not the picker values; it is non-empty here
                    // because updateCreateButtonState enables the button only once a birthday is
                    // set.
                    submitBirthday(birthday);
                    break;
            }
        }
    };

    /**
     * Passed to the channel loader through AgeGroupLoadCallback and destroyed in onDestroyView.
     */
    private SimpleSubscriptionEnable subscriptionEnable = new SimpleSubscriptionEnable();

    /**
     * Blocks a second router request while one is pending; both router callbacks reset it.
     */
    private boolean dushulangLoading = false;

    /**
     * With no birthday the title and subtitle show; otherwise they become INVISIBLE, so they keep
     * their space, and the age hint built from the birthday shows instead.
     */
    private void updateRecommendIntro(String birthday) {
        Log.d(logTag, "updateRecommendContentsIntro: birthDay = " + birthday);
        boolean showTitle = TextUtils.isEmpty(birthday);
        titleView.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
        subTitleView.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
        recommendContentsView.setVisibility(showTitle ? View.INVISIBLE : View.VISIBLE);
        if (!showTitle) {
            recommendContentsView.setText(GuideTextBuilder.buildAgeHint(birthday));
        }
    }

    /**
     * Enabled only when a sex is selected and a birthday is set, e.g. male selected with a null
     * birthday leaves it off.
     */
    private void updateCreateButtonState() {
        if (!maleView.isSelected() && !femaleView.isSelected()) {
            createButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(birthday)) {
            createButton.setEnabled(false);
        } else {
            createButton.setEnabled(true);
        }
    }

    /**
     * Builds the child from the current selection and stores it as the default. With no current
     * account, or when hasLogin is true, it goes straight to the main screen; otherwise it also
     * sends the child through addChild and waits for addChildCallback.
     */
    private void createChild(boolean isUseBirthday) {
        // Disabled first, and not re-enabled anywhere in this method.
        createButton.setEnabled(false);
        Child child = new Child();
        // Male is used when neither view is selected, which can happen on skip.
        Child.Sex sex = femaleView.isSelected() ? Child.Sex.Female : Child.Sex.Male;
        // Skip passes false, so no birthday is stored even if one was picked.
        child.setAgeGroup(selectedAgeGroup).setSex(sex).setBirthday(isUseBirthday ? birthday : null);
        // The chosen age group is also saved under the key "stage" in the app data store.
        getTingApplication().getDataStore().putObject("stage", selectedAgeGroup);
        getAccountService().addDefaultChild(child);
        if (getAccountService().getCurrentAccount() == null || getAccountService().hasLogin()) {
            gotoMainFragment();
            return;
        }
        showLoadingDialog();
        getAccountService().addChild(getAccountService().getDefaultChild(), addChildCallback);
    }

    /**
     * Returns the index of the first channel marked main, or -1 when channels is null or has no
     * main entry, e.g. [a, main b, c] gives 1.
     */
    private int findSelectedAgeGroupIndex() {
        if (channels == null) {
            return -1;
        }
        for (int childFragmentIndex = 0; childFragmentIndex < channels.size(); childFragmentIndex++) {
            if (channels.get(childFragmentIndex).isMain()) {
                return childFragmentIndex;
            }
        }
        return -1;
    }

    /**
     * Maps the main channel's index onto ageGroups, and ageGroups must be non-null and non-empty,
     * which a successful load ensures.
     */
    private AgeGroup getCurrentAgeGroup() {
        int index = findSelectedAgeGroupIndex();
        Log.i("DChildTAG", "getCurAgeGroup() " + index);
        // Out-of-range indexes fall back to the last group, e.g. -1 or 5 with three groups both
        // return ageGroups.get(2).
        if (index < 0 || index >= ageGroups.size()) {
            return ageGroups.get(ageGroups.size() - 1);
        }
        return ageGroups.get(index);
    }

    /**
     * Calendar.MONTH counts from 0, so one is added: March gives 3.
     */
    private int getCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.MONTH) + 1;
    }

    private int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Does nothing until consent is granted. Otherwise fetches age groups and then channels; the
     * result is posted, stored, and either handed to the router request or shown at once, while
     * errors and empty lists show the error view.
     */
    @Override
    protected void onRetry() {
        if (grantState == PrivacyService.PrivacyGrantStateListener.PrivacyGrantState.GRANTED) {
            getContentService().getAgeGroups(new AgeGroupLoadCallback(getContext(), subscriptionEnable) {
                @Override
                protected void onDataLoaded(List<AgeGroup> ageGroups, ArrayList<Channel> channels) {
                    // The base callback already rejects empty lists, so this branch repeats that
                    // check and leads to the same no-data error.
                    if (ageGroups != null && ageGroups.size() != 0) {
                        postTask(() -> handleAgeGroups(ageGroups, channels));
                    } else {
                        showErrorFor(new NoDataException());
                    }
                }

                private void handleAgeGroups(List<AgeGroup> ageGroups, ArrayList<Channel> channels) {
                    TraceReporter.reportTraceEventCode(TraceEvent.PAGE_DEFAULT_CREATE_CHILD);
                    InputDefaultChildFragment.this.ageGroups = ageGroups;
                    InputDefaultChildFragment.this.channels = channels;
                    // When the router request is started or already running, its callbacks show
                    // the content, so this returns early.
                    if (requestDushulangUserInfo()) {
                        return;
                    }
                    showContent();
                }

                @Override
                protected void handleError(Throwable e) {
                    showErrorFor(e);
                }

                @Override
                protected void handleCancel() {

                }
            });
        }
    }

    /**
     * Stores the new state; on a grant it switches to the error-state view and reloads through
     * onRetry.
     */
    private void onPrivacyGrantStateChanged(PrivacyService.PrivacyGrantStateListener
                                                    .PrivacyGrantState state) {
        grantState = state;
        if (state == PrivacyService.PrivacyGrantStateListener.PrivacyGrantState
                .GRANTED) {
            showErrorState();
            onRetry();
        }
    }

    /**
     * Takes the date string from the picker rather than joining y, m and d, and reports it only
     * when it differs from the stored birthday, before refreshing the button and the intro text.
     */
    private void onBirthdaySelected(int y, int m, int d) {
        synchronized (this) {
            Logger2.log(logTag, "y: " + y + ", m: " + m + ", d: " + d);
            String date = datePicker.getDate();
            if (!TextUtils.equals(birthday, date)) {
                TraceReporter.report(TraceEventId.DEFAULT_CREATE_CHILD_BIRTHDAY, null, Pair.create
                        ("content",
                                date));
            }
            birthday = date;
            updateCreateButtonState();
            updateRecommendIntro(birthday);
        }
    }

    /**
     * Success path of submitBirthday: closes the loading dialog and creates the child with the
     * birthday.
     */
    private void onAgeGroupSelected(AgeGroup ageGroup) throws Exception {
        dismissLoadingDialog();

        selectedAgeGroup = ageGroup;
        createChild(true);
    }

    /**
     * Failure path of submitBirthday: network errors get their own toast and everything else a
     * retry toast; content is shown if it was not visible yet.
     */
    private void onLoadFailed(Throwable error) throws Exception {
        if ((error instanceof
                NetworkException)) {
            showToastFromRes(R.string.tips_network_abnormally);
        } else {
            showToastFromRes(R.string.tips_retry);
        }
        dismissLoadingDialog();
        if (!isContentVisible()) {
            showContent();
        }
    }

    /**
     * Returns false when no router exists, so the caller shows content itself. Otherwise returns
     * true, either because a request is already in flight or because one starts here, and the
     * router callbacks then show content.
     */
    private boolean requestDushulangUserInfo() {
        DushulangModuleRouter router = DushulangModuleRouter.Holder.INSTANCE;
        if (router == null) {
            return false;
        }
        if (dushulangLoading) {
            Log.i("DChildTAG", "obtainDushulangUserInfo() is loading...");
            return true;
        }
        dushulangLoading = true;
        router.requestUserInfo(getContext(), new RouteHandler() {
            @Override
            public void onSuccess(DushulangModuleRouter.UserInfo2 userInfo2) {
                dushulangLoading = false;
                postTask(new RouteRunnable(this, userInfo2));
            }

            @Override
            public void onFailure(String message) {
                dushulangLoading = false;
                Log.w("DChildTAG", "obtainDushulangUserInfo() onFailure " + message);
                // On failure the form still shows, with no sex preselected.
                showContent();
                TraceReporter.report(TraceEventId.DUSHULANG_AUTH_USER_INFO, "cancel");
            }

            @Override
            public void handle(DushulangModuleRouter.UserInfo2 userInfo2) {
                handleUserInfo(userInfo2);
            }

            // Preselects the sex from the user info; if that throws, content is still shown but
            // the event is reported as an error.
            private void handleUserInfo(DushulangModuleRouter.UserInfo2 userInfo2) {
                try {
                    View view = userInfo2.isFemale() ? femaleView : maleView;
                    view.setSelected(true);
                    updateCreateButtonState();
                } catch (Exception e) {
                    e.printStackTrace();
                    showContent();
                    TraceReporter.report(TraceEventId.DUSHULANG_AUTH_USER_INFO, "error");
                    return;
                }
                showContent();
            }
        }, false);
        return true;
    }

    /**
     * Opens the main screen with CLEAR_TOP, then lets the activity handle a pending intent and
     * loads the last played item when none is handled; activity must be a MainActivity or the cast
     * throws.
     */
    private void gotoMainFragment() {
        Intent intent = new Intent(activity, MainFragment.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startFragment(intent);
        if (!((MainActivity) activity).handlePendingIntent()) {
            ((MainActivity) activity).loadLastPlaying();
        }
    }

    /**
     * The task receives the birthday before execute. The result arrives through
     * onAgeGroupSelected or onLoadFailed.
     */
    private void submitBirthday(String birthday) {
        // The loading dialog is closed by whichever result path runs.
        showLoadingDialog();
        presenter.setBirthday(birthday);
        presenter.execute(
                ageGroup -> onAgeGroupSelected(ageGroup),
                error -> onLoadFailed(error));
    }

    /**
     * 显示隐私协议弹窗
     */
    private void showErrorDialog() {
        if (firstDialog == null) {
            firstDialog = new PrivacyPolicyDialog2.PrivacyPolicyDialogBuilder()
                    .build();
        }
        // 2 is this dialog's request code; the reject dialog uses 3, which onResumeView dismisses
        // before calling here.
        showDialog2(firstDialog, 2);
    }

    @Override
    public Event.Page getCurPage2() {
        return new Event.Page().setPage("login-kid-information-setting").setPageId("sex-and-birthday");
    }

    /**
     * Chains two loads: a non-empty age-group list starts a channel load, and onDataLoaded runs
     * only when that also yields a non-empty list. Empty results become NoDataException and
     * channel failures an Exception carrying the message, both through handleError.
     */
    public static abstract class AgeGroupLoadCallback extends TingService.CallbackAdapter<List<AgeGroup>> {

        private final Context context;
        private final SubscriptionEnable subscriptionEnable;

        public AgeGroupLoadCallback(Context context, SubscriptionEnable subscriptionEnable) {
            this.context = context;
            this.subscriptionEnable = subscriptionEnable;
        }

        @Override
        protected final void handleSuccess(List<AgeGroup> ageGroups) {
            if (ageGroups == null || ageGroups.size() == 0) {
                handleError(new NoDataException());
            } else {
                new ChannelLoader(subscriptionEnable, context, new ChannelLoader.ChannelListCallback() {
                    @Override
                    public void onChannelsLoaded(ArrayList<Channel> channels) {
                        if (channels == null || channels.isEmpty()) {
                            handleError(new NoDataException());
                        } else {
                            AgeGroupLoadCallback.this.onDataLoaded(ageGroups, channels);
                        }
                    }

                    @Override
                    public void onChannelsFailed(String s, boolean isNoData) {
                        handleError(new Exception(s));
                    }
                }).load();
            }
        }

        /**
         * 方法被回调是指已经成功拿到AgeGroup和对应的channels，已校验合法性
         */
        protected abstract void onDataLoaded(List<AgeGroup> ageGroups, ArrayList<Channel> channels);
    }

    /**
     * Declining the first dialog asks again with the second; declining that kills the player
     * process and then this one, so the app cannot be used without consent. The player is killed
     * first because killing our own pid ends this code. A positive answer on the second dialog
     * returns to the first.
     */
    @Override
    public void onDialogClick(BaseDialogFragment dialog, int which) {
        // 第一次弹窗 同意/拒绝
        if (dialog == firstDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                PrivacyService.INSTANCE.grantPrivacy();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                // Built on the first rejection and reused after that.
                if (secondDialog == null) {
                    secondDialog = new PrivacyRejectConfirmDialog();
                }
                showDialog2(secondDialog, 3);
            }
        }

        // 第二次弹窗 返回/退出
        else if (dialog == secondDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                showErrorDialog();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                ProcessUtils.killProcess(ProcessUtils.getPlayerProcessPid(activity));
                ProcessUtils.killProcess(android.os.Process.myPid());
            }
        }
    }

    @Override
    public void onDialogShow(BaseDialogFragment dialog) {

    }

    @Override
    public void onDialogDismiss(BaseDialogFragment dialog) {

    }

    @Override
    public void onDialogCancel(BaseDialogFragment dialog) {

    }

    /**
     * Back closes the whole activity instead of popping this screen, and the press counts as
     * handled.
     */
    @Override
    public boolean onBackPressed() {
        activity.finish();
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection runs here, before any click handler can reach presenter.
        getTingApplication().getAppComponent().inject(this);
        findChild(R.id.btn_skip).setOnClickListener(clickListener);
        titleView = findChild(R.id.tv_title);
        subTitleView = findChild(R.id.tv_sub_title);
        recommendContentsView = findChild(R.id.tv_recommend_contents);
        createButton = findChild(R.id.btn_create);
        createButton.setOnClickListener(clickListener);
        maleView = findChild(R.id.btn_male);
        maleView.setOnClickListener(clickListener);
        femaleView = findChild(R.id.btn_female);
        femaleView.setOnClickListener(clickListener);
        datePicker = findChild(R.id.datePicker);
        datePicker.setHalfVisibleItemCount(1);
        // Years run from 2000 to the current year, with 2020 as the lowest end of the range.
        datePicker.getYearPicker().setYearRange(2000, Math.max(getCurrentYear(), 2020));
        datePicker.getDayPicker().setInit(true);
        datePicker.setOnDateSelectedListener((y, m, d) -> onBirthdaySelected(y, m, d));
        // A long press on the error view opens settings, flagged as coming from the error page.
        if (getErrorGroup() != null) {
            getErrorGroup().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent it = new Intent(activity, SettingsFragment.class);
                    it.putExtra("key_from_error_page", true);
                    startFragment(it);
                    return true;
                }
            });
        }
        BaseAnalyticsFragment.markPageStart();
        // With nothing selected yet, this leaves the create button disabled.
        updateCreateButtonState();

        // Registered here and removed in onDestroyView with the same listener instance.
        PrivacyService.INSTANCE.addListener(listener);
    }

    @Override
    public void onPauseView() {
        super.onPauseView();

        // The page event is reported on pause only while consent is granted.
        if (grantState == PrivacyService.PrivacyGrantStateListener.PrivacyGrantState.GRANTED) {
            TraceReporter.reportTraceEvent(TraceEvent.PAGE_DEFAULT_CREATE_CHILD);
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        // Each resume without consent closes any reject dialog (code 3) and shows the policy
        // dialog again.
        if (grantState != PrivacyService.PrivacyGrantStateListener.PrivacyGrantState.GRANTED) {
            dismissDialog(3);
            showErrorDialog();
        }
    }

    @Override
    public void onDestroyView() {
        // Pending loads, the age-group task and the privacy listener are all released before the
        // base class tears down the view.
        subscriptionEnable.destroySubscription();
        presenter.stop();
        PrivacyService.INSTANCE.removeListener(listener);
        super.onDestroyView();
    }

    /**
     * Router callback whose user info is handed on through a posted RouteRunnable.
     */
    abstract static class RouteHandler implements DushulangModuleRouter.UserInfoCallback {
        abstract void handle(DushulangModuleRouter.UserInfo2 userInfo2);
    }
}
