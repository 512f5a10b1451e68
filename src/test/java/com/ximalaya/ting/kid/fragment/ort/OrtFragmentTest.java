package com.ximalaya.ting.kid.fragment.ort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.jaltalor.platform.utils.AppPreferences;
import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.LocalWebServer;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/**
 * J103 ORT (graded reading) home: the reading tab of a signed-out returning user whose device
 * was told on an earlier start to show the ORT home; the study endpoints are served locally.
 */
public class OrtFragmentTest extends ScreenFixture {

    private static final String STATUS = "{\"code\":0,\"data\":{\"status\":true}}";
    private static final String TIP = "{\"code\":0,\"data\":\"Served tip\"}";
    private static final String PLAN = "{\"code\":0,\"data\":{\"currentLevel\":3,\"bookCount\":5,"
            + "\"bookList\":[{\"id\":11,\"typeId\":1,\"acquiredStarCount\":2,\"starTotalCount\":5}]}}";
    private static final String HOT = "{\"code\":0,\"data\":{\"type\":0,\"bookList\":[{\"id\":21,\"typeId\":2}]}}";

    /** The earlier start stored the server's switch to the ORT home; the app is started again. */
    @Before
    public void ortHomeSwitchedOn() {
        AppPreferences.getDefault().setShowHomeOrt(1);
        main.finish();
        main = startMainActivity(null);
    }

    /**
     * Study status, VIP tip (signed out: the default tip), week plan and read-hot list come from
     * the server; signed out, tapping a week-plan book asks the user to sign in.
     */
    @Test
    public void servedTabShowsPlanAndABookTapAsksToSignIn() throws Exception {
        server = LocalWebServer.start(TingApplication.getInstance(), "/xmkp-cpb-web/front/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            LocalWebServer.reply(exchange, 200, path.endsWith("currentDay") ? STATUS : path.endsWith("remain_days") ? TIP
                    : path.endsWith("week_read/recommend") ? PLAN : path.endsWith("read_top/detail") ? HOT : "{\"code\":0}");
        });
        Navigator.openMainTab(main, Navigator.MainTab.Ort);
        assertTrue(await(() -> child(main.getSupportFragmentManager(), OrtFragment.class) != null));
        View view = child(main.getSupportFragmentManager(), OrtFragment.class).getView();

        assertTrue(texts(view).toString(), await(() -> texts(view).contains("2/5")));
        List<String> shown = texts(view);
        assertTrue(shown.toString(), shown.contains("今日已阅读") && shown.contains("当前级别 L3，每周阅读 5 本")
                && shown.contains("快用限时特价续订畅读卡吧！"));

        ViewGroup plan = view.findViewById(R.id.week_plan_layout);
        plan.getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity(main).getComponent().getClassName());
    }
}
