/*
 * Static setters that assign a QuizLoadTask and a PostQuizAnswersTask to QuizFragment's
 * package-visible getUserQuiz and postAnswers fields. Each is a plain assignment, so they can run
 * in any order.
 */
package com.ximalaya.ting.kid.fragment.course;

import com.ximalaya.ting.kid.domain.rx.course.PostQuizAnswersTask;
import com.ximalaya.ting.kid.preload.QuizLoadTask;

public final class QuizFragmentInjector {
    public static void setUserQuiz(QuizFragment fragment,
                                   QuizLoadTask userQuiz) {
        fragment.getUserQuiz = userQuiz;
    }

    public static void setPostAnswers(QuizFragment fragment,
                                      PostQuizAnswersTask postAnswers) {
        fragment.postAnswers = postAnswers;
    }
}
