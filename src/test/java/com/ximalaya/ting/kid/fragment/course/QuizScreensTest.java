/*
 * Runs quiz and course-unit screens in a Robolectric MainActivity. The first test builds a Quiz
 * and its Answers locally and opens the answer review directly. The other tests start as a new
 * user with StandInServer answering, open a course, unit or quiz through Navigator, wait for the
 * expected top fragment, and find and tap views by the text they hold. Playback is observed
 * through a PlayerHelper listener that stores the PlayerHandle in a one-element array the polled
 * lambdas can read. The player is stopped after every test because the next test's app reuses it.
 */
package com.ximalaya.ting.kid.fragment.course;

import static com.ximalaya.ting.kid.fragment.ScreenFixture.findHolding;
import static com.ximalaya.ting.kid.fragment.ScreenFixture.tap;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.StandInSignIn;
import com.ximalaya.ting.kid.fragment.VideoPlayerFragment;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment;
import com.ximalaya.ting.kid.fragment.album.CourseUnitDetailFragment;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.UserId;
import com.ximalaya.ting.kid.domain.model.course.Quiz;
import com.ximalaya.ting.kid.fragment.childinfo.AppScreens;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import server.StandInServer;

/**
 * J71: a quiz's answer review, opened with the quiz and answers its caller hands over; and, with
 * the servers' stand-in (stubs/server) answering from the app's start, a course's unit and its
 * records (J70) and a unit's quiz taken by a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class, ShadowEncryptUtil.class}, instrumentedPackages = "com.tencent.mmkv")
public class QuizScreensTest {

    // Set only by startAsNewUser. The review test keeps its own local activity, so awaitTop, which
    // reads this field, is not used there.
    private MainActivity main;

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        // Started once for the class, before any test's app starts.
        StandInServer.start();
    }

    /** The player, which the next test's app reuses, is left idle. */
    @After
    public void leavePlayerIdle() {
        // Without this, playback left running by one test would carry into the next test's reused
        // player.
        ScreenFixture.stopPlayer();
    }

    @Test
    public void answerReviewShowsTheQuestionAndIsReadOnly() {
        MainActivity activity = AppScreens.startMain();
        // The same ResId is passed to both the quiz and the answers.
        ResId resId = new ResId(3, 9, 1, 2, 3);
        Quiz quiz = new Quiz(resId, Collections.singletonList(new Quiz.SimpleQuestion(1, "Which is red?",
                Arrays.asList(new Quiz.Question.Option("A", "apple", true), new Quiz.Question.Option("B", "sky", false)), "apples are red")));
        // The single answer picks option "B" for question 1, which has options "A" and "B".
        Quiz.Answers answers = new Quiz.Answers(new UserId(1, 2), resId,
                Collections.singletonList(new Quiz.Answers.Answer(1, "B")), 0);
        Navigator.openQuizAnswer(activity, quiz, answers, 0);
        AppScreens.idle();
        BaseFragment top = activity.getTopFragment();
        // The failure message is the top fragment's string, so a failure shows what opened instead
        // of the review.
        assertTrue(String.valueOf(top), top instanceof QuizAnswerFragment);
        QuizAnswerFragment review = (QuizAnswerFragment) top;
        // The review must report review mode, which this test takes as making it read-only.
        assertTrue(review.isReviewMode());
        java.util.List<String> shown = new java.util.ArrayList<>();
        collect(review.requireView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("Which is red?"));
        // Back leaves the review.
        assertTrue(review.onBackPressed());
        AppScreens.idle();
        assertTrue(!(activity.getTopFragment() instanceof QuizAnswerFragment));
    }

    private static void collect(android.view.View view, java.util.List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so only text a
        // user could see is collected.
        if (view.getVisibility() != android.view.View.VISIBLE) return;
        if (view instanceof android.widget.TextView) texts.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
        }
    }

    /** A new user's start with the servers' stand-in: the first-child page skipped. */
    private void startAsNewUser() {
        main = ScreenFixture.startAsNewUser();
    }

    /** J70 with the servers' stand-in: a course lists its units and a unit's records; a record plays; the unit's shown close returns to the course. */
    @Test
    public void servedCourseUnitListsItsRecordsOnePlaysAndItsCloseReturnsToTheCourse() {
        startAsNewUser();
        PlayerHandle[] player = new PlayerHandle[1];
        // Lambdas need effectively final variables, so the handle is kept in a one-element array.
        // Each later callback overwrites it with the newest handle.
        PlayerHelper.getInstance().addListener(handle -> player[0] = handle);
        Navigator.openAlbumByType(main.getTopFragment(), 4, 3001L);
        AlbumContainerFragment course = awaitTop(AlbumContainerFragment.class);
        // The message lists the course page's texts, so a failure shows what was on screen.
        assertTrue("the course lists its units, shows " + ScreenFixture.texts(course.getView()), ScreenFixture.await(() ->
                findHolding(course.getView(), "红色和黄色") != null && findHolding(course.getView(), "蓝色和绿色") != null));
        // The first unit is open: its records show; a record opens the unit's page and plays.
        assertTrue(ScreenFixture.await(() -> findHolding(course.getView(), "红色的苹果") != null));
        tap(findHolding(course.getView(), "红色的苹果"));
        CourseUnitDetailFragment unit = awaitTop(CourseUnitDetailFragment.class);
        assertTrue("the unit page lists its records, shows " + ScreenFixture.texts(unit.getView()),
                ScreenFixture.await(() -> findHolding(unit.getView(), "黄色的香蕉") != null));
        // Polled until the player's current media is a ConcreteTrack whose id is 300101, the
        // record that was tapped.
        assertTrue("the record is played", ScreenFixture.await(() -> player[0] != null && player[0].getCurrentMedia() instanceof ConcreteTrack
                && ((ConcreteTrack) player[0].getCurrentMedia()).getTrackId() == 300101L));
        // performClick would also work on a hidden view, so the close button is first checked to
        // be shown with a size, as a user would see it.
        assertShownWithSize(unit.requireView().findViewById(R.id.btn_close));
        tap(unit.requireView().findViewById(R.id.btn_close));
        // Compared by identity: the same course fragment must be on top again, not a newly opened
        // course page.
        assertTrue(course == awaitTop(AlbumContainerFragment.class));
    }

    /** J64 with the servers' stand-in: a unit's video shows its controls; the full-screen toggle opens the full-screen player. */
    @Test
    public void courseVideoShowsItsControlsAndOpensTheFullScreenPlayer() {
        startAsNewUser();
        // Opens the unit directly, without going through the course page.
        Navigator.openCourseUnitDetail(main.getTopFragment(), 3001L, 2001L, 21001L, 300102L);
        CourseUnitDetailFragment unit = awaitTop(CourseUnitDetailFragment.class);
        View video = unit.requireView().findViewById(R.id.video_playing_view);
        assertTrue("the video shows its controls", ScreenFixture.await(() -> video.findViewById(R.id.btn_play_pause).isShown()
                && video.findViewById(R.id.play_progress_bar).isShown() && video.findViewById(R.id.tgl_full_screen).isShown()));
        tap(video.findViewById(R.id.tgl_full_screen));
        awaitTop(VideoPlayerFragment.class);
    }

    /** J64 with the servers' stand-in: a unit's video played to its end plays again from the small view's play/pause. */
    @Test
    public void endedCourseVideoPlaysAgainFromItsPlayPause() {
        startAsNewUser();
        // Robolectric's ShadowMediaPlayer needs media info for each data source it is given.
        // ScreenFixture.streamed supplies it for the player created in this test.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ScreenFixture::streamed);
        PlayerHandle[] player = new PlayerHandle[1];
        PlayerHelper.getInstance().addListener(handle -> player[0] = handle);
        Navigator.openCourseUnitDetail(main.getTopFragment(), 3001L, 2001L, 21001L, 300102L);
        CourseUnitDetailFragment unit = awaitTop(CourseUnitDetailFragment.class);
        // Waits for the completed state on the same track, 300102, so the click below acts on a
        // video that has ended.
        assertTrue("the video plays to its end", ScreenFixture.await(() -> player[0] != null && player[0].getPlayerState().isCompleted()
                && player[0].getCurrentMedia() instanceof ConcreteTrack && ((ConcreteTrack) player[0].getCurrentMedia()).getTrackId() == 300102L));
        unit.requireView().findViewById(R.id.video_playing_view).findViewById(R.id.btn_play_pause).performClick();
        // The message reads player[0] immediately. The earlier await only passes once player[0] is
        // set, so it is never null here.
        assertTrue("the video plays again, " + player[0].getPlayerState(), ScreenFixture.await(() -> player[0].getPlayerState().isStarted()
                && ((ConcreteTrack) player[0].getCurrentMedia()).getTrackId() == 300102L));
    }

    /**
     * J71 with the servers' stand-in: a signed-in user takes a unit's quiz; the result is kept. On
     * the phone's window, as the app turns it: the entry and the options are shown with a size.
     */
    @Test
    @Config(qualifiers = "w780dp-h360dp-land")
    public void quizTakenBySignedInUserKeepsItsResult() {
        startAsNewUser();
        // Sign-in must succeed before the unit is opened, so the quiz is taken and its result kept
        // under this account.
        assertTrue(StandInSignIn.signIn(main, "13800002701"));
        Navigator.openCourseUnitDetail(main.getTopFragment(), 3001L, 2001L, 21001L, 0L);
        CourseUnitDetailFragment unit = awaitTop(CourseUnitDetailFragment.class);
        assertTrue(ScreenFixture.texts(unit.getView()).toString(), ScreenFixture.await(() -> findHolding(unit.getView(), ScreenFixture.string(R.string.class_practise)) != null));
        assertShownWithSize(findHolding(unit.getView(), ScreenFixture.string(R.string.class_practise)));
        // The practice entry is checked to be shown with a size before it is tapped, as for the
        // options below.
        tap(findHolding(unit.getView(), ScreenFixture.string(R.string.class_practise)));
        QuizFragment quiz = awaitTop(QuizFragment.class);
        assertTrue("the quiz shows, " + ScreenFixture.texts(quiz.getView()), ScreenFixture.await(() -> findHolding(quiz.getView(), "苹果是什么颜色") != null));
        assertShownWithSize(findHolding(quiz.getView(), "红色"));
        // One option is tapped on each of the two questions. The expected result below counts one
        // of the two answers as right.
        tap(findHolding(quiz.getView(), "红色"));
        answerAndGoOn(quiz);
        assertTrue(ScreenFixture.texts(quiz.getView()).toString(), ScreenFixture.await(() -> findHolding(quiz.getView(), "香蕉是什么颜色") != null));
        tap(findHolding(quiz.getView(), "绿色"));
        answerAndGoOn(quiz);
        assertTrue("one of two right, shows " + ScreenFixture.texts(quiz.getView()),
                ScreenFixture.await(() -> findHolding(quiz.getView(), "答对了1题") != null));

        // Opened again, the quiz shows the kept result.
        quiz.onBackPressed();
        ScreenFixture.idleOneSecond();
        Navigator.openQuiz(main, new com.ximalaya.ting.kid.domain.model.ResId(3, 31001L, 2001L, 21001L, 3001L), 1);
        QuizFragment again = awaitTop(QuizFragment.class);
        // again != quiz makes sure the result comes from a newly opened quiz fragment, not from
        // the old one still on top.
        assertTrue("the kept result shows, " + ScreenFixture.texts(again.getView()), ScreenFixture.await(() -> again != quiz
                && findHolding(again.getView(), "答对了1题") != null));
    }


    /** Shown as a user sees it: visible, with a size, and inside the window. */
    private static void assertShownWithSize(View view) {
        // getGlobalVisibleRect returns false when no part of the view is visible, so a view laid
        // out wholly outside the window also fails.
        assertTrue(view + " is shown with a size inside the window", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** The shown question's next (or finish) button. */
    private static void answerAndGoOn(QuizFragment quiz) {
        View[] next = new View[1];
        // The assignment sits inside the polled condition, so each poll overwrites next[0]. Once
        // the wait succeeds it holds a found button.
        assertTrue(ScreenFixture.await(() -> (next[0] = visibleNext(quiz.getView())) != null));
        next[0].performClick();
    }

    private static View visibleNext(View view) {
        // isShown is false when the view or any ancestor is not visible, so only a reachable
        // button is returned. The search is depth-first and returns the first match in child
        // order.
        if (view == null || !view.isShown()) {
            return null;
        }
        if (view.getId() == R.id.btnNext) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visibleNext(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private <T> T awaitTop(Class<T> type) {
        // The message names the actual top fragment, so a failure shows what was open instead.
        assertTrue("top is " + main.getTopFragment(), ScreenFixture.await(() -> type.isInstance(main.getTopFragment())));
        return type.cast(main.getTopFragment());
    }
}
