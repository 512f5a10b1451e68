package com.ximalaya.ting.kid.fragment.course;

import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.UserId;
import com.ximalaya.ting.kid.domain.model.course.Quiz;
import com.ximalaya.ting.kid.fragment.childinfo.AppScreens;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** J71: a quiz's answer review, opened with the quiz and answers its caller hands over. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class QuizScreensTest {

    @Test
    public void answerReviewShowsTheQuestionAndIsReadOnly() {
        MainActivity activity = AppScreens.startMain();
        ResId resId = new ResId(3, 9, 1, 2, 3);
        Quiz quiz = new Quiz(resId, Collections.singletonList(new Quiz.SimpleQuestion(1, "Which is red?",
                Arrays.asList(new Quiz.Question.Option("A", "apple", true), new Quiz.Question.Option("B", "sky", false)), "apples are red")));
        Quiz.Answers answers = new Quiz.Answers(new UserId(1, 2), resId,
                Collections.singletonList(new Quiz.Answers.Answer(1, "B")), 0);
        Navigator.openQuizAnswer(activity, quiz, answers, 0);
        AppScreens.idle();
        BaseFragment top = activity.getTopFragment();
        assertTrue(String.valueOf(top), top instanceof QuizAnswerFragment);
        QuizAnswerFragment review = (QuizAnswerFragment) top;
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
        if (view.getVisibility() != android.view.View.VISIBLE) return;
        if (view instanceof android.widget.TextView) texts.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
        }
    }
}
