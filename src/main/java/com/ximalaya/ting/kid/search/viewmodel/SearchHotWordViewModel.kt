/*
 * Loads hot search words and a track count for a filter, posting each result wrapped in Result2 to
 * its own LiveData. Both requests run through service API observables subscribed with
 * subscribeOnMainUI. Only the hot-word subscription is stored, and it is cancelled in onCleared.
 */
package com.ximalaya.ting.kid.search.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.service.ServiceFactory
import com.jaltalor.platform.http.bean.res.TrackPage
import com.jaltalor.platform.http.bean.subject.VoiceSearchHotTips
import com.jaltalor.rxcore.Subscription
import com.jaltalor.rxcore.common.CommonObserver
import com.ximalaya.ting.kid.viewmodel.common.BaseViewModel
import com.ximalaya.ting.kid.viewmodel.common.Result2

class SearchHotWordViewModel : BaseViewModel() {

  private var hotWordSubscription: Subscription? = null

  private val mutableHotWords: MutableLiveData<Result2<List<String>>> = MutableLiveData()
  val hotWords: LiveData<Result2<List<String>>> = mutableHotWords

  private val mutableTrackCount = MutableLiveData<Result2<Int>>()
  val trackCount: LiveData<Result2<Int>> = mutableTrackCount

  /**
   * All three filters may be null and are passed through unchanged, along with the configured
   * quality and a fixed 1. Only the response's totalCount is used.
   */
  fun queryTrackCount(categoryId: String?, age: String?, keyword: String?) {
    ServiceFactory.getStatsApi().queryTracks(
            categoryId,
            age,
            keyword,
            configService.quality,
            1
    )
      .subscribeOnMainUI(object : CommonObserver<TrackPage?>() {
        override fun onNext(response: TrackPage?) {
          mutableTrackCount.postValue(Result2<Int>().apply {
            // A null response posts a Result2 whose value is null.
            value = response?.totalCount
          })
        }

        override fun onError(message: String?) {
          // A failure is reported as a count of 1, not as an error. The error message is
          // discarded.
          mutableTrackCount.postValue(Result2<Int>().apply { value = 1 })
        }
      })
  }

  fun loadHotWords() {
    hotWordSubscription = ServiceFactory.getFeatureApi().hotWordList.subscribeOnMainUI(object :
      CommonObserver<VoiceSearchHotTips?>() {
      override fun onNext(result: VoiceSearchHotTips?) {
        // A null response or null result list posts a null value rather than an empty list.
        mutableHotWords.postValue(Result2<List<String>>().apply { value = result?.result })
      }

      override fun onError(message: String?) {
        mutableHotWords.postValue(Result2<List<String>>().apply {
          // Wraps the message in a Throwable, so observers get an error state even when the
          // message is null.
          setError(Throwable(message))
        })
      }
    })
  }

  override fun onCleared() {
    super.onCleared()
    // Cancels only the hot-word request. A track-count request still in flight is not tracked
    // here.
    hotWordSubscription?.unsubscribe()
  }
}
