/*
 * Collects a child's sex and birthday during setup, looks up the age group for that birthday, and
 * passes a new Child to EnterChildNameFragment. The date picker's listener turns a future date
 * into a null birthday, and each pick re-runs updateNextButton, so the next button reflects both
 * the sex choice and the date. Clicks on the sex views and the next button go to one
 * ChildInfoClickListener built with this fragment. goNext and updateNextButton are
 * package-visible, not private. The injected ageGroupLoader is set in onViewCreated and disposed
 * in onDestroyView.
 */
package com.ximalaya.ting.kid.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.LogUtil;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.rx.usecase.account.AgeGroupLoader;
import com.ximalaya.ting.kid.fragment.UpstairsFragment;
import com.ximalaya.ting.kid.widget.picker.date.DatePicker;

import java.util.Calendar;

import javax.inject.Inject;

public class InputChildInfoFragment extends UpstairsFragment {

    @Inject
    AgeGroupLoader ageGroupLoader;

    View maleView;
    View femaleView;
    private View nextButton;
    private DatePicker datePicker;

    //data
    String birthday;
    private AgeGroup ageGroup;

    private Runnable updateButtonTask = () -> updateNextButton();

    /**
     * One listener instance serves the next button and both sex views. It is built with this
     * fragment, so it has access to the fragment's fields and methods.
     */
    private View.OnClickListener clickListener10 = new ChildInfoClickListener(this);

    /**
     * Analytics descriptor for this screen: page "login-kid-information-setting", id
     * "sex-and-stage".
     */
    @Override
    public Event.Page scheduleStateUpdate() {
        return new Event.Page()
                .setPage("login-kid-information-setting")
                .setPageId("sex-and-stage");
    }

    @Override
    public void onDestroyView() {
        // The loader is disposed before the superclass tears down the view, pairing with the
        // injection done in onViewCreated.
        ageGroupLoader.dispose();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection has to run before anything touches ageGroupLoader, since both goNext and
        // onDestroyView dereference it.
        getTingApplication().getAppComponent().inject(this);

        nextButton = findView(R.id.btn_next);
        nextButton.setOnClickListener(clickListener10);

        maleView = findView(R.id.male);
        maleView.setOnClickListener(clickListener10);

        femaleView = findView(R.id.female);
        femaleView.setOnClickListener(clickListener10);

        // Next starts disabled because birthday stays null until the picker reports a valid date.
        // Both sex views are activated, but updateNextButton checks their selected state, not
        // their activated state.
        nextButton.setEnabled(false);
        maleView.setActivated(true);
        femaleView.setActivated(true);

        datePicker = (DatePicker) findView(R.id.date_picker);
        datePicker.setHalfVisibleItemCount(1);
        // Only years from 2000 up to the current year can be picked, so the future-date check
        // below only has to handle the current year.
        datePicker.getYearPicker().setYearRange(2000, getCurrentYear());

        datePicker.setOnDateSelectedListener((year, month, day) -> {
            LogUtil.log(logTag, "y: " + year + ", m: " + month + ", d: " + day);
            // The month is compared with getCurrentMonth, which is 1-based. Example: if today is
            // day 10 of month 5, picking month 5 day 11 or month 6 day 1 shows the toast, while
            // month 4 day 30 is accepted.
            if ((year == getCurrentYear() && month == getCurrentMonth() && day > getCurrentDay())
                    || (year == getCurrentYear() && month > getCurrentMonth())) {
                showToast(R.string.tip_future_birthday);
                // Clearing birthday forces updateNextButton to disable next until a valid date is
                // picked.
                birthday = null;
            } else {
                birthday = datePicker.getDate();
            }
            updateNextButton();
        });
    }

    /**
     * Shows a progress dialog, then asks the loader for the age group of the given birthday. On
     * success it builds the Child and starts the name-entry screen with the child under
     * "arg.child". On failure it shows a toast instead.
     */
    final void goNext(String birthday) {

        showProgressDialog();
        ageGroupLoader.setBirthday(birthday);
        ageGroupLoader.execute(ageGroup -> {
            showIndefiniteLoading();
            this.ageGroup = ageGroup;
            Intent intent = new Intent(activity2, EnterChildNameFragment.class);
            Child child = new Child();
            // The male view wins if both views are selected, and Unknown is used if neither is.
            Child.Sex sex = maleView.isSelected() ?
                    Child.Sex.Male : (femaleView.isSelected() ? Child.Sex.Female : Child.Sex.Unknown);
            child.setAgeGroup(this.ageGroup)
                    .setSex(sex).setBirthday(birthday);
            intent.putExtra("arg.child", child);
            startFragment(intent);
        }, throwable -> {
            showToast(R.string.failed_to_create_candidate);
            showIndefiniteLoading();
        });
    }

    /**
     * Next is enabled only when at least one sex view is selected and birthday is non-empty.
     * Either gap disables it.
     */
    final void updateNextButton() {
        if (!maleView.isSelected() && !femaleView.isSelected()) {
            nextButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(birthday)) {
            nextButton.setEnabled(false);
            return;
        }
        nextButton.setEnabled(true);
    }

    private int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    private int getCurrentMonth() {
        // Calendar.MONTH is zero-based, so 1 is added and January becomes 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    private int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    protected boolean isTopFragment() {
        return false;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_input_child_info;
    }

    @Override
    protected int getTitleResId() {
        return R.string.child_info;
    }
}
