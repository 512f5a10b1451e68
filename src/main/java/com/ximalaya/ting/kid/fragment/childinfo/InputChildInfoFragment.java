/*
 * First step of adding a child: the user picks a sex and a birthday. The next button is enabled
 * only when one sex button is selected and the date picker has reported a date. Tapping next
 * rejects a date later than today in the current year, then runs the injected QueryAgeGroupTask
 * with the birthday. When the task returns an age group, onChildCreated builds a Child with age
 * group, sex and birthday and opens EnterChildNameFragment with it under "arg.child". The task is
 * injected in onViewCreated and stopped in onDestroyView.
 */
package com.ximalaya.ting.kid.fragment.childinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.exception.network.ConnectionException;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.rx.task.agegroup.QueryAgeGroupTask;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.widget.picker.date.DatePicker;
import com.miroria.pad.tingkid.R;

import java.util.Calendar;

import javax.inject.Inject;

public class InputChildInfoFragment extends SlideTitleFragment {

    /**
     * Filled by the app component in onViewCreated, or by ChildCreatorInjector. It must be set
     * before submitChild or onDestroyView run.
     */
    @Inject
    QueryAgeGroupTask creator;

    private DatePicker datePicker;
    /**
     * Stays null until the picker first reports a selection, which keeps the next button disabled.
     */
    private String birthday;
    private View nextButton;
    private View maleButton;
    private View femaleButton;
    private AgeGroup ageGroup;

    /**
     * Both conditions must hold: for example, male selected with no date picked leaves the button
     * disabled.
     */
    private void updateNextButtonState() {
        if (!maleButton.isSelected() && !femaleButton.isSelected()) {
            nextButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(birthday)) {
            nextButton.setEnabled(false);
            return;
        }
        nextButton.setEnabled(true);
    }

    private int getCurrentMonth() {
        // Calendar.MONTH is zero-based, so one is added to make January 1 for comparison with
        // datePicker.getMonth(); for example, March gives 2 + 1 = 3.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    private int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * The y/m/d arguments are only logged; the stored birthday comes from the picker's own getDate
     * string.
     */
    private void onDateChanged(int year, int month, int day) {
        Logger2.log(logTag, "y: " + year + ", m: " + month + ", d: " + day);
        birthday = datePicker.getDate();
        updateNextButtonState();
    }

    /**
     * Only an age group has been fetched at this point; the child is added to the account later,
     * by EnterChildNameFragment. The Unknown branch is reachable only if neither button is
     * selected, which the disabled next button normally prevents.
     */
    private void onChildCreated(String birthday, AgeGroup ageGroup) throws Exception {
        dismissLoadingDialog();
        this.ageGroup = ageGroup;
        Intent intent = new Intent(activity, EnterChildNameFragment.class);
        Child child = new Child();
        Child.Sex sex;
        if (maleButton.isSelected()) {
            sex = Child.Sex.Male;
        } else if (femaleButton.isSelected()) {
            sex = Child.Sex.Female;
        } else {
            sex = Child.Sex.Unknown;
        }
        child.setAgeGroup(this.ageGroup).setSex(sex).setBirthday(birthday);
        intent.putExtra("arg.child", child);
        startFragment(intent);
    }

    /**
     * Connection failures get a network message, and any other error gets a generic retry message.
     * The dialog is closed in both cases so the screen stays usable.
     */
    private void handleCreateError(Throwable e) throws Exception {
        if (e instanceof ConnectionException) {
            showToastFromRes(R.string.tips_network_abnormally);
        } else {
            showToastFromRes(R.string.tips_retry);
        }
        dismissLoadingDialog();
    }

    /**
     * The birthday is set on the task before execute, so the query uses it. The same value is
     * captured for onChildCreated.
     */
    private void submitChild(String birthday) {
        showLoadingDialog();
        creator.setBirthday(birthday);
        creator.execute(
                ageGroup -> onChildCreated(birthday, ageGroup),
                e -> handleCreateError(e)
        );
    }

    @Override
    public Event.Page getCurPage2() {
        return new Event.Page()
                .setPage("login-kid-information-setting")
                .setPageId("sex-and-stage");
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    public void onDestroyView() {
        // Stops a pending age-group query when the view goes away.
        creator.stop();
        super.onDestroyView();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_next:
                    // A birthday in a later month, or a later day of the current month, of the
                    // current year is rejected
                    if (datePicker.getYear() == getCurrentYear()) {
                        // For example, on 15 June of the current year, 20 June or any July date is
                        // rejected, while 15 June passes. Dates in earlier years are never checked
                        // here.
                        if (datePicker.getMonth() > getCurrentMonth()
                                || (datePicker.getMonth() == getCurrentMonth()
                                && datePicker.getDay() > Calendar.getInstance().get(Calendar.DAY_OF_MONTH))) {
                            showToastFromRes(R.string.hint_select_correct_birthday);
                            return;
                        }
                    }
                    sendClickEvent("create");
                    submitChild(birthday);
                    break;
                case R.id.btn_male:
                    sendClickEvent(new Event.Item()
                            .setItemId("boy"));
                    // The initial activated state on both buttons is cleared as soon as either is
                    // chosen. Selecting one deselects the other, so at most one is selected.
                    maleButton.setActivated(false);
                    femaleButton.setActivated(false);
                    femaleButton.setSelected(false);
                    maleButton.setSelected(true);
                    updateNextButtonState();
                    break;
                case R.id.btn_female:
                    sendClickEvent(new Event.Item()
                            .setItemId("girl"));
                    maleButton.setActivated(false);
                    femaleButton.setActivated(false);
                    femaleButton.setSelected(true);
                    maleButton.setSelected(false);
                    updateNextButtonState();
                    break;
            }
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_input_child_info;
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_input_child_info;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection runs before any listener can trigger submitChild, which needs creator.
        getTingApplication().getAppComponent().inject(this);
        nextButton = findChild(R.id.btn_next);
        nextButton.setOnClickListener(clickListener);
        maleButton = findChild(R.id.btn_male);
        maleButton.setOnClickListener(clickListener);
        femaleButton = findChild(R.id.btn_female);
        femaleButton.setOnClickListener(clickListener);
        // Starts disabled until a sex and a date are chosen.
        nextButton.setEnabled(false);
        maleButton.setActivated(true);
        femaleButton.setActivated(true);
        datePicker = findChild(R.id.datePicker);
        datePicker.setHalfVisibleItemCount(1);
        // The upper year bound is the current year, but never below 2020. For example, in 2018 the
        // range would still reach 2020.
        datePicker.getYearPicker().setYearRange(2000, Math.max(getCurrentYear(), 2020));
        datePicker.getDayPicker().setInit(true);
        datePicker.setOnDateSelectedListener((y, m, d) -> onDateChanged(y, m, d));
    }
}
