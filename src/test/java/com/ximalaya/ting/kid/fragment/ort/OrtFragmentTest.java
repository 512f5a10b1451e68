package com.ximalaya.ting.kid.fragment.ort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.jaltalor.platform.utils.AppPreferences;
import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.StandInSignIn;
import com.ximalaya.ting.kid.ort.WeekPlanDialog;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;

import server.StandInServer;

/**
 * J103 ORT (graded reading) home: the reading tab of a returning user whose device was told on an
 * earlier start to show the ORT home; the study endpoints are answered by the servers' stand-in
 * (stubs/server).
 */
public class OrtFragmentTest extends ScreenFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    @Override
    @Before
    public void startMain() throws Exception {
        super.startMain();
        ortHomeSwitchedOn();
    }

    /**
     * The earlier start stored the server's switch to the ORT home and the child's details (its
     * age group); the user agreed to privacy; the app is started again.
     */
    private void ortHomeSwitchedOn() {
        AppPreferences.getDefault().setShowHomeOrt(1);
        TingApplication.getInstance().getServiceManager().getAccountService()
                .addDefaultChild(new Child().setName("Kiki").setAgeGroup(new AgeGroup(2, 3L, "4-6岁", "4-6岁")));
        PrivacyService.INSTANCE.grantPrivacy();
        main.finish();
        main = startMainActivity(null);
    }

    private View ortTab() {
        Navigator.openMainTab(main, Navigator.MainTab.Ort);
        assertTrue(await(() -> child(main.getSupportFragmentManager(), OrtFragment.class) != null));
        return child(main.getSupportFragmentManager(), OrtFragment.class).getView();
    }

    /**
     * Signed out: study status, VIP tip (the default tip), week plan and read-hot list come from
     * the stand-in; tapping a week-plan book asks the user to sign in.
     */
    @Test
    public void servedTabShowsPlanAndABookTapAsksToSignIn() {
        View view = ortTab();
        assertTrue(texts(view).toString(), await(() -> texts(view).contains("0/5")));
        List<String> shown = texts(view);
        assertTrue(shown.toString(), shown.contains("当前级别 L1，每周阅读 2 本")
                && shown.contains("快用限时特价续订畅读卡吧！"));

        ViewGroup plan = view.findViewById(R.id.week_plan_layout);
        plan.getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity(main).getComponent().getClassName());
    }

    /**
     * Signed in: the tab loads with the user's study info and week plan; the user raises the plan's
     * level and count in the plan dialog, saves it, and the tab shows the plan read back.
     */
    @Test
    public void signedInUserSubmitsAWeekPlanAndSeesItBack() {
        assertTrue(StandInSignIn.signIn(main, "13800002703"));
        View view = ortTab();
        assertTrue(texts(view).toString(), await(() -> texts(view).contains("当前级别 L1，每周阅读 2 本")));

        view.findViewById(R.id.tv_ort_week_plan_edit).performClick();
        WeekPlanDialog[] dialog = new WeekPlanDialog[1];
        assertTrue(await(() -> (dialog[0] = child(main.getSupportFragmentManager(), WeekPlanDialog.class)) != null
                && dialog[0].getView() != null));
        View plan = dialog[0].getView();
        plan.findViewById(R.id.iv_week_plan_level_add).performClick();
        plan.findViewById(R.id.iv_week_plan_count_add).performClick();
        plan.findViewById(R.id.tv_week_plan_save).performClick();
        assertTrue("the submitted plan is read back, shows " + texts(view),
                await(() -> texts(view).contains("当前级别 L2，每周阅读 3 本")));
    }
}
