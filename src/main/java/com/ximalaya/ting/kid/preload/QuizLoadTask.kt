/*
 * Loads a quiz and the given user's answers to it and returns them together as a UserQuiz. compute
 * wraps each synchronous task call in a Single, zips the two Singles and blocks until both results
 * arrive. The combined result, or the first error, therefore comes out of compute itself. resId
 * and userId are lateinit and must be set first.
 */
package com.ximalaya.ting.kid.preload

import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.account.UserId
import com.ximalaya.ting.kid.domain.model.course.Quiz
import com.ximalaya.ting.kid.domain.rx.course.QuizAnswersTask
import com.ximalaya.ting.kid.domain.rx.course.QuizTask
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider
import com.ximalaya.ting.kid.domain.rx.task.MaybeUseCase
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.functions.BiFunction

class QuizLoadTask(private val getQuiz: QuizTask,
                   private val getAnswers: QuizAnswersTask ,
                   workExecutorProvider: WorkExecutorProvider ,
                   resultSchedulerProvider: ResultSchedulerProvider)
      : MaybeUseCase<UserQuiz>(workExecutorProvider,resultSchedulerProvider) {


     lateinit var resId: ResId    //quiz id
     lateinit var userId: UserId


     private fun loadQuiz(emitter: SingleEmitter<Quiz>) {
          try {
               // Any throwable goes to onError, which makes zip fail and blockingGet throw from
               // compute.
               getQuiz.setResId(resId)
               val data = getQuiz.executeSync()
               emitter.onSuccess(data)
          } catch (e: Throwable) {
               emitter.onError(e)
          }
     }

     private fun loadAnswers(emitter: SingleEmitter<Quiz.Answers>) {
          try {
               getAnswers.setResId(resId)
               getAnswers.setUserId(userId)
               val data = getAnswers.executeSync()
               emitter.onSuccess(data)
          } catch (e: Throwable) {
               emitter.onError(e)
          }
     }

     private fun combineQuiz(quiz: Quiz, answers: Quiz.Answers): UserQuiz {
          return UserQuiz(quiz, answers)
     }

      override fun compute(): UserQuiz {
          // Neither source has a scheduler, so zip subscribes to them in order on the calling
          // thread and loadQuiz finishes before loadAnswers starts.
          return Single.zip(Single.create(this::loadQuiz),
               Single.create(this::loadAnswers),
                      BiFunction { quiz, answers -> combineQuiz(quiz, answers) }).blockingGet()
     }

}
