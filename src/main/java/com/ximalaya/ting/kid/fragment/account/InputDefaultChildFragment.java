/*
 * First-run screen that collects sex and birthday for a default child, resolves its age group, and
 * saves it as the account's default child. After saving, it either uploads the child through
 * addChild or goes straight to MainFragment. A PrivacyService listener records the grant state.
 * When the state becomes GRANTED, the listener calls updateNextButtonAfterGrant and re-runs
 * onBeforeShow, which fetches age groups through AgeGroupsCallback using the shared subscription.
 * While consent is not granted, onResumeView shows the policy dialog, and a negative answer there
 * kills the app's processes. The subscription, the loader and the listener are all released in
 * onDestroyView.
 */
package com.ximalaya.ting.kid.fragment.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jaltalor.platform.http.bean.dynamicpage.Channel;
import com.jaltalor.rxcore.common.SimpleSubscriptionEnable;
import com.ximalaya.ting.kid.AnalyticFragment;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.LogUtil;
import com.ximalaya.ting.kid.baseutils.ProcessUtils;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.rx.usecase.account.AgeGroupLoader;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.fragment.MainFragment;
import com.ximalaya.ting.kid.fragment.UpstairsFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.widget.dialog.PrivacyPolicyDialog2;
import com.ximalaya.ting.kid.widget.dialog.PrivacyRejectConfirmDialog;
import com.ximalaya.ting.kid.widget.picker.date.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

public class InputDefaultChildFragment extends UpstairsFragment implements BaseDialogFragmentCallback {

    /**
     * ageGroups and channels are read as parallel lists: getCurrentAgeGroup takes the index of the
     * channel whose d() is true and reads the same index in ageGroups.
     */
    List<AgeGroup> ageGroups;
    ArrayList<Channel> channels;
    @Inject
    AgeGroupLoader ageGroupLoader;

    View maleView;
    View femaleView;
    private View nextButton;
    DatePicker datePicker;
    //data
    String birthday;
    private PrivacyPolicyDialog2 policyDialog;
    private PrivacyRejectConfirmDialog rejectDialog;

    /**
     * Set by goNext from the loader's result. saveChild copies it into the child and into the
     * application store under "stage".
     */
    AgeGroup ageGroup;

    /**
     * Starts as GRANTED, so onResumeView shows no policy dialog until the listener reports a
     * different state.
     */
    private PrivacyService.PrivacyGrantStateListener.PrivacyGrantState mState
            = PrivacyService.PrivacyGrantStateListener.PrivacyGrantState.GRANTED;

    /**
     * Each state change is stored for onResumeView to check. Only a change to GRANTED refreshes
     * the button and reloads age groups through onBeforeShow.
     */
    private PrivacyService.PrivacyGrantStateListener privacyListener = mState -> {
        this.mState = mState;
        if (this.mState == PrivacyService.PrivacyGrantStateListener.PrivacyGrantState.GRANTED) {
            updateNextButtonAfterGrant();
            onBeforeShow();

        }
    };

    /**
     * Receives the result of the addChild call made in saveChild. It is built with this fragment.
     */
    private TingService.Callback<String> childAddCallback = new ChildAddCallback(this);

    private Runnable updateButtonTask = () -> updateNextButton();

    private View.OnClickListener clickListener11 = new DefaultChildClickListener(this);

    @Override
    protected boolean hasHeader() {
        return false;
    }

    @Override
    protected boolean shouldUseCustomAnimation() {
        return false;
    }

    @Override
    protected boolean initSwipeLayout() {
        return false;
    }

    /**
     * Fetches age groups each time before the page shows, and again after consent is granted. The
     * callback gets the shared subscription, which is destroyed in onDestroyView.
     */
    @Override
    protected void onBeforeShow() {
        AgeGroupsCallback ageGroupsCallback = new AgeGroupsCallback(this,
                getContext(),subscription);
        getContentService().getAgeGroups(ageGroupsCallback);
    }

    @Override
    protected View getTopInsetView() {
        return getView().findViewById(R.id.rl_choose_stage);
    }

    /**
     * Analytics descriptor for this screen: page "login-kid-information-setting", id
     * "sex-and-birthday".
     */
    @Override
    public Event.Page scheduleStateUpdate() {
        return new Event.Page()
                .setPage("login-kid-information-setting")
                .setPageId("sex-and-birthday");
    }

    /**
     * Back finishes the whole host activity instead of popping this fragment, and returns true to
     * mark the event handled.
     */
    @Override
    public boolean onBackPressed() {
        activity2.finish();
        return true;
    }

    /**
     * The privacy listener is removed here so that a later grant cannot call onBeforeShow or touch
     * the buttons after the view is gone.
     */
    @Override
    public void onDestroyView() {
        subscription.destroySubscription();
        ageGroupLoader.dispose();
        PrivacyService.INSTANCE.removeListener(privacyListener);
        super.onDestroyView();
    }

    /**
     * On the policy dialog, positive grants consent and negative kills the app's other processes
     * and then its own. On the reject dialog, positive reopens the policy and negative kills the
     * processes the same way. Any other button or dialog is ignored.
     */
    @Override
    public void onDialogClick(BaseDialogFragment fragment, int which) {
        if (fragment == policyDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                PrivacyService.INSTANCE.grant();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                ProcessUtils.killProcesses(ProcessUtils.getProcesses(activity2));
                ProcessUtils.killProcess(android.os.Process.myPid());
            }
        } else if (fragment == rejectDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                showPrivacyPolicy();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                ProcessUtils.killProcesses(ProcessUtils.getProcesses(activity2));
                ProcessUtils.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     * Created when the fragment is constructed, like every field initializer, so it exists before
     * onBeforeShow passes it to AgeGroupsCallback.
     */
    private SimpleSubscriptionEnable subscription = new SimpleSubscriptionEnable();

    @Override
    public int getPageMode() {
        return 3;
    }

    @Override
    public void onDialogShow(BaseDialogFragment fragment) {

    }

    @Override
    public void onDialogDismiss(BaseDialogFragment fragment) {

    }

    @Override
    public void onDialogCancel(BaseDialogFragment fragment) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getTingApplication().getAppComponent().inject(this);

        // Skip, next, male and female all share clickListener11.
        findView(R.id.btn_skip).setOnClickListener(clickListener11);

        nextButton = findView(R.id.btn_choose_stage_next);
        nextButton.setOnClickListener(clickListener11);

        maleView = findView(R.id.male);
        maleView.setOnClickListener(clickListener11);

        femaleView = findView(R.id.female);
        femaleView.setOnClickListener(clickListener11);

        datePicker = (DatePicker) findView(R.id.date_picker);
        datePicker.setHalfVisibleItemCount(1);
        datePicker.getYearPicker().setYearRange(2000, getCurrentYear());
        // Same future-date rule as the other child-info screen: a date later than today in the
        // current year clears birthday and shows a toast.
        datePicker.setOnDateSelectedListener((year, month, day) -> {
            LogUtil.log(logTag, "y: " + year + ", m: " + month + ", d: " + day);
            if ((year == getCurrentYear() && month == getCurrentMonth() && day > getCurrentDay())
                    || (year == getCurrentYear() && month > getCurrentMonth())) {
                showToast(R.string.tip_future_birthday);
                birthday = null;
            } else {
                birthday = datePicker.getDate();
            }
            updateNextButton();
        });

        // Starts listening for consent changes. onDestroyView removes the listener.
        AnalyticFragment.markEntry();
        PrivacyService.INSTANCE.addListener(privacyListener);
    }

    /**
     * On success the age group is stored and saveChild(true) runs, so the picked birthday is kept.
     * On failure only a toast is shown.
     */
    final void goNext(String birthday) {
        showProgressDialog();
        ageGroupLoader.setBirthday(birthday);
        ageGroupLoader.execute(ageGroup -> {
            showIndefiniteLoading();
            this.ageGroup = ageGroup;
            saveChild(true);
        }, throwable -> {
            showToast(R.string.failed_to_create_candidate);
            showIndefiniteLoading();
        });
    }

    /**
     * Next is enabled only when a sex view is selected and birthday is non-empty.
     */
    final void updateNextButton() {
        if (!femaleView.isSelected() && !maleView.isSelected()) {
            nextButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(birthday)) {
            nextButton.setEnabled(false);
            return;
        }
        nextButton.setEnabled(true);
    }

    /**
     * Returns the index of the first channel whose d() is true. It returns -1 when channels is
     * null or no channel matches.
     */
    private int findSelectedAgeGroupIndex() {
        if (channels == null) {
            return -1;
        }
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).d()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Any index outside ageGroups falls back to the last entry. For example, with four groups and
     * no matching channel, index 3 is returned. ageGroups must be non-null and non-empty here.
     */
    final AgeGroup getCurrentAgeGroup() {
        int index = findSelectedAgeGroupIndex();
        Log.i("DChildTAG", "getCurAgeGroup() " + index);
        if (index >= 0 && index < ageGroups.size()) {
            return ageGroups.get(index);
        } else {
            return ageGroups.get(ageGroups.size() - 1);
        }
    }

    private int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    private int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    private int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Disables next first so the save cannot run twice from repeated taps. sync false stores the
     * child with a null birthday. The child is added as the default child and then uploaded only
     * when there is a current account that has not logged in. Otherwise the main page opens at
     * once.
     */
    private void saveChild(boolean sync) {
        nextButton.setEnabled(false);
        Child child = new Child();
        Child.Sex sex = maleView.isSelected() ?
                Child.Sex.Male : (femaleView.isSelected() ? Child.Sex.Female : Child.Sex.Unknown);
        child.setAgeGroup(ageGroup).setSex(sex).setBirthday(sync ? birthday : null);
        getTingApplication().getStore().put("stage", ageGroup);
        getAccountService().addDefaultChild(child);
        if (getAccountService().getCurrentAccount() != null
                && !getAccountService().hasLogin()) {
            showProgressDialog();
            getAccountService().addChild(getAccountService().getDefaultChild(), childAddCallback);
        } else {
            enterMainPage();
        }
    }

    /**
     * The host activity must be a MainActivity, or the cast throws. CLEAR_TOP is added to the
     * intent before MainFragment is started.
     */
    final void enterMainPage() {
        ((MainActivity) activity2).setSetupDone(true);
        Intent intent = new Intent(activity2, MainFragment.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startFragment(intent);
    }

    /**
     * The policy dialog is built once and reused on every later call.
     */
    private void showPrivacyPolicy() {
        if(policyDialog == null) {
            policyDialog = new PrivacyPolicyDialog2.PrivacyPolicyDialogBuilder().build();
        }
        showDialog(policyDialog, 2);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_choose_stage;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    /**
     * On each resume while consent is not granted, the dialog with id 3 is dismissed and the
     * policy dialog is shown.
     */
    @Override
    public void onResumeView() {
        super.onResumeView();
        if (mState != PrivacyService.PrivacyGrantStateListener.PrivacyGrantState.GRANTED) {
            dismissDialog(3);
            showPrivacyPolicy();
        }
    }
}
