package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import app.presenter.channel.ChannelLoader;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.scene.SubScene;
import com.ximalaya.ting.kid.fragment.course.MyCourseFragment;
import com.ximalaya.ting.kid.fragment.course.RecommendCoursesFragment;
import com.ximalaya.ting.kid.fragment.course.UserCoursesFragment;
import com.ximalaya.ting.kid.fragment.growth.GrowthBaseFragment;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.service.scene.SceneController;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.HomeTabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

import server.StandInServer;

/**
 * The servers' stand-in's answers follow what the request names (the
 * scene list played, the user's learning, the child's age group), from the app's start.
 */
public class StandInSelectionTest extends ScreenFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        StandInServer.start();
    }

    /**
     * Each test starts the app itself, as the user it needs, as a new process: ChannelLoader keeps
     * the channels it loaded (and its load state) in static fields for the process's life.
     */
    @Override
    @Before
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void startMain() throws ReflectiveOperationException {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Field cached = ChannelLoader.class.getDeclaredField("cachedChannels");
        cached.setAccessible(true);
        cached.set(null, null);
        Field state = ChannelLoader.class.getDeclaredField("state");
        state.setAccessible(true);
        state.set(null, Enum.valueOf((Class) state.getType(), "Null"));
    }

    /** J51: when a scene's list has played, the next list the app asks for is another one. */
    @Test
    public void nextSceneListIsAnotherList() throws Throwable {
        main = startAsNewUser();
        awaitTop(MainFragment.class);
        SceneController scenes = TingApplication.getInstance().getSceneManager();
        scenes.recordProgress(71, 711);
        long next = TingApplication.getInstance().getServiceManager().getSceneService()
                .getScenePlaylist(scenes.buildRequest(new SubScene(71, null, null))).id;
        assertEquals(712, next);
    }

    /** J33: my courses list the course whose record the child played (not all finished) under the ongoing tab. */
    @Test
    public void myCoursesListTheCourseLearntIn() {
        Account account = signedInAccount("13800034001");
        String cookie = account.getBasicInfo().cookie + "babyId=34;";
        standIn("/mobile/user/course/uploadUserRecord", "recordId=300201&playTime=30&finishStatus=0", cookie);
        PrivacyService.INSTANCE.grantPrivacy();
        restoreSignedInAccount(account, new Child().setId(34L).setName("Kiki"));
        main = startMainActivity(null);
        Navigator.openCourseHome(main);
        MyCourseFragment courses = awaitTop(MyCourseFragment.class);
        UserCoursesFragment[] ongoing = new UserCoursesFragment[1];
        assertTrue("the ongoing tab lists it, shows " + texts(courses.getView()),
                await(() -> (ongoing[0] = child(courses.getChildFragmentManager(), UserCoursesFragment.class)) != null
                        && ongoing[0].getView() != null && findHolding(ongoing[0].getView(), "数数儿歌课") != null));
        assertTrue(findHolding(courses.getView(), "认识颜色小课堂") == null);
    }

    /** J40: a 2-4 year old's home lists its stories, and its learn tab is the growth page. */
    @Test
    public void youngerChildsHomeAndGrowthPage() {
        main = startWithChild("13800034002", 1, 2L);
        assertTrue("the home shows the group's stories", await(() -> findHolding(main.getWindow().getDecorView(), "小熊的森林故事") != null));
        View learn = openLearnTab();
        assertTrue(learn.toString(), child(main.getSupportFragmentManager(), GrowthBaseFragment.class) != null);
    }

    /** J40: a 6-9 year old's home lists other stories, and its learn tab is the course channel page with its courses. */
    @Test
    public void olderChildsHomeAndCourseChannelPage() {
        main = startWithChild("13800034003", 3, 5L);
        assertTrue("the home shows the group's stories", await(() -> findHolding(main.getWindow().getDecorView(), "恐龙王国历险记") != null));
        openLearnTab();
        RecommendCoursesFragment courses = child(main.getSupportFragmentManager(), RecommendCoursesFragment.class);
        assertTrue("the course page lists the group's courses, shows " + texts(courses.getView()),
                await(() -> findHolding(courses.getView(), "数数儿歌课") != null));
        assertTrue(findHolding(courses.getView(), "认识颜色小课堂") == null);
    }

    /** A signed-in user whose child (of this age group) the stand-in keeps, selected, at the app's start. */
    static MainActivity startWithChild(String phone, long ageGroupId, long newAgeGroupId) {
        Account account = signedInAccount(phone);
        standIn("/mobile/user/account/create", "nickName=Mo&sex=1&ageGroupId=" + ageGroupId, account.getBasicInfo().cookie);
        long id;
        try {
            id = new JSONObject(standIn("/mobile/user/account/queryByParentId", null, account.getBasicInfo().cookie))
                    .getJSONObject("data").getJSONArray("children").getJSONObject(0).getLong("id");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        PrivacyService.INSTANCE.grantPrivacy();
        Child child = new Child().setId(id).setName("Mo").setAgeGroup(new AgeGroup(ageGroupId, newAgeGroupId, null));
        restoreSignedInAccount(account, child);
        // The child's details were entered on an earlier start (no first-child page).
        TingApplication.getInstance().getServiceManager().getAccountService().addDefaultChild(child);
        MainActivity main = startMainActivity(null);
        assertTrue(await(() -> main.getTopFragment() instanceof MainFragment));
        return main;
    }

    /** Taps the home's learn tab (tag 1) and waits until its page shows; returns the tab. */
    private View openLearnTab() {
        HomeTabLayout tabs = awaitTop(MainFragment.class).getView().findViewById(R.id.home_tab_layout);
        for (HomeTabLayout.Tab tab : tabs.getTabs()) {
            if (Integer.valueOf(1).equals(tab.getTag())) {
                View learn = tabs.getChildAt(tab.getPosition());
                tap(learn);
                assertTrue(await(() -> child(main.getSupportFragmentManager(), GrowthBaseFragment.class) != null
                        || child(main.getSupportFragmentManager(), RecommendCoursesFragment.class) != null));
                return learn;
            }
        }
        throw new AssertionError("no learn tab");
    }
}
