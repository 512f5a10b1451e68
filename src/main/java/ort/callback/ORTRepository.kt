/*
 * Sends the reading-feature web requests and turns each response into an ORTCallback call. Each
 * public method gets the API from ServiceFactory and, where the endpoint takes one, passes the
 * session cookie from WebServiceClient. It then subscribes with a nested observer. Most observers
 * share one rule: a successful result goes to onSuccess, a failed one sends its message to
 * onFailure, an error string goes to onFailure, and a null result calls neither. Two observers
 * also mark an OrtAction trigger done, and the click-book report only logs.
 */
package ort.callback

import com.jaltalor.platform.http.bean.ort.ChildReadTopResult
import com.jaltalor.platform.http.bean.ort.ORTBaseResult
import com.jaltalor.platform.http.bean.ort.ORTChildResult
import com.jaltalor.platform.http.bean.ort.StudyStatusResult
import com.jaltalor.platform.http.bean.ort.VipTipResult
import com.jaltalor.platform.http.bean.ort.WeekPlan
import com.jaltalor.rxcore.Subscription
import com.jaltalor.rxcore.common.CommonObserver
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient
import com.ximalaya.ting.kid.ort.action.OrtAction

import app.http.BodyProvider

import app.service.ServiceFactory

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * Holds no state; each call that sends a cookie reads it afresh.
 */
object ORTRepository {

    fun getChild(callback: ORTCallback): Subscription {
        val cookie = WebServiceClient.getInstance().cookie
        return ServiceFactory.getWebApi().getChild(cookie)
                .subscribeOnMainUI(ChildObserver(callback))
    }

    /**
     * Sends only the class id, with no cookie; the optional action is marked done when a result
     * arrives.
     */
    fun getChildReadTop(classId: Int, callback: ORTCallback, action: OrtAction<*>?
    ): Subscription {
        return ServiceFactory.getWebApi().getChildReadTop(classId)
                .subscribeOnMainUI(ChildReadTopObserver(callback, action))
    }

    fun getStudyStatus(callback: ORTCallback): Subscription {
        val cookie = WebServiceClient.getInstance().cookie
        return ServiceFactory.getWebApi().getStudyStatus(cookie)
                .subscribeOnMainUI(StudyStatusObserver(callback))
    }

    fun getVipTip2(callback: ORTCallback): Subscription {
        val cookie = WebServiceClient.getInstance().cookie
        return ServiceFactory.getWebApi().getVipTip(cookie)
                .subscribeOnMainUI(VipTipObserver(callback))
    }

    fun getWeekPlan(callback: ORTCallback, action: OrtAction<*>?): Subscription {
        val cookie = WebServiceClient.getInstance().cookie
        return ServiceFactory.getWebApi().getWeekPlan(cookie)
                .subscribeOnMainUI(WeekPlanObserver(callback, action))
    }

    /**
     * Builds a new map on each call; LinkedHashMap keeps the ids in insertion order 0 to 4, so
     * callers iterate in that order.
     */
    fun getCategories(): Map<Int, String> {
        val map = LinkedHashMap<Int, String>()
        map[0] = "综合"
        map[1] = "日常生活"
        map[2] = "寓言童话"
        map[3] = "探索发现"
        map[4] = "自然拼读"
        return map
    }

    /**
     * The body is built inside a BodyProvider lambda, so buildSubmitBody runs only when the
     * provider is invoked, not here.
     */
    fun submitWeekPlan(level: Int, bookCount: Int, callback: ORTCallback): Subscription {
        val bodyProvider = BodyProvider { buildSubmitBody(level, bookCount) }
        val cookie = WebServiceClient.getInstance().cookie
        return ServiceFactory.getWebApi().submitWeekPlan(cookie, bodyProvider)
                .subscribeOnMainUI(SubmitWeekPlanObserver(callback))
    }

    /**
     * A report whose outcome the observer only logs; the caller gets just the Subscription.
     */
    fun analyzeClickBook(bookId: Int, typeId: Int, level: Int): Subscription {
        val bodyProvider = BodyProvider { buildAnalysisBody(bookId, typeId, level) }
        val cookie = WebServiceClient.getInstance().cookie
        return ServiceFactory.getWebApi().analysisClickBook(cookie, bodyProvider)
                .subscribeOnMainUI(ClickBookObserver(bookId, typeId, level))
    }

    /**
     * Every value is sent as a JSON string, e.g. bookId 12, typeId 3 and level 2 give
     * {"bookId":"12","typeId":"3","level":"2"}. If put throws, the trace is printed and the keys
     * already added are still sent.
     */
    private fun buildAnalysisBody(bookId: Int, typeId: Int, level: Int): RequestBody {
        val paramJson = JSONObject()
        try {
            paramJson.put("bookId", bookId.toString())
            paramJson.put("typeId", typeId.toString())
            paramJson.put("level", level.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return RequestBody.create(MediaType.parse("application/json"), paramJson.toString())
    }

    /**
     * For example, level 3 and bookCount 5 give {"level":"3","bookCount":"5"}.
     */
    private fun buildSubmitBody(level: Int, bookCount: Int): RequestBody {
        val paramJson = JSONObject()
        paramJson.put("level", level.toString())
        paramJson.put("bookCount", bookCount.toString())
        return RequestBody.create(MediaType.parse("application/json"), paramJson.toString())
    }

    /**
     * Passes result.data, not the whole result, to onSuccess, unlike the other observers here.
     */
    class ChildObserver(private val mORTCallback: ORTCallback) : CommonObserver<ORTChildResult?>() {

        override fun onNext(result: ORTChildResult?) {
            if (result != null) {
                if (result.isSuccess) {
                    mORTCallback.onSuccess(result.data)
                } else {
                    mORTCallback.onFailure(result.message)
                }
            }
        }

        override fun onError(e: String) {
            mORTCallback.onFailure(e)
        }
    }

    /**
     * Marks the action's trigger done first, for any result, even a null or failed one; onError
     * does not mark it.
     */
    class ChildReadTopObserver(private val mORTCallback: ORTCallback, private val ortAction: OrtAction<*>?) : CommonObserver<ChildReadTopResult?>() {

        override fun onNext(result: ChildReadTopResult?) {
            ortAction?.let {
                it.satisfyTrigger?.markDone(it.action)
            }
            if (result != null) {
                if (result.isSuccess) {
                    mORTCallback.onSuccess(result)
                } else {
                    mORTCallback.onFailure(result.message)
                }
            }
        }

        override fun onError(e: String) {
            mORTCallback.onFailure(e)
        }
    }

    /**
     * Passes the whole StudyStatusResult to onSuccess.
     */
    class StudyStatusObserver(private val mORTCallback: ORTCallback) : CommonObserver<StudyStatusResult?>() {

        override fun onNext(result: StudyStatusResult?) {
            if (result != null) {
                if (result.isSuccess) {
                    mORTCallback.onSuccess(result)
                } else {
                    mORTCallback.onFailure(result.message)
                }
            }
        }

        override fun onError(e: String) {
            mORTCallback.onFailure(e)
        }
    }

    /**
     * Passes the whole VipTipResult to onSuccess.
     */
    class VipTipObserver(private val mORTCallback: ORTCallback) : CommonObserver<VipTipResult?>() {

        override fun onNext(result: VipTipResult?) {
            if (result != null) {
                if (result.isSuccess) {
                    mORTCallback.onSuccess(result)
                } else {
                    mORTCallback.onFailure(result.message)
                }
            }
        }

        override fun onError(e: String) {
            mORTCallback.onFailure(e)
        }
    }

    /**
     * Same trigger handling as ChildReadTopObserver, for the plan fetched by getWeekPlan.
     */
    class WeekPlanObserver(private val mORTCallback: ORTCallback, private val ortAction: OrtAction<*>?) : CommonObserver<WeekPlan?>() {

        override fun onNext(result: WeekPlan?) {
            ortAction?.let {
                it.satisfyTrigger?.markDone(it.action)
            }
            if (result != null) {
                if (result.isSuccess) {
                    mORTCallback.onSuccess(result)
                } else {
                    mORTCallback.onFailure(result.message)
                }
            }
        }

        override fun onError(e: String) {
            mORTCallback.onFailure(e)
        }
    }

    /**
     * Handles the submit response, which is parsed as a WeekPlan; no action trigger is involved.
     */
    class SubmitWeekPlanObserver(private val mORTCallback: ORTCallback) : CommonObserver<WeekPlan?>() {

        override fun onNext(result: WeekPlan?) {
            if (result != null) {
                if (result.isSuccess) {
                    mORTCallback.onSuccess(result)
                } else {
                    mORTCallback.onFailure(result.message)
                }
            }
        }

        override fun onError(e: String) {
            mORTCallback.onFailure(e)
        }
    }

    /**
     * Keeps the request's ids only to log them with the success flag; errors are dropped.
     */
    class ClickBookObserver(private val bookId: Int, private val typeId: Int, private val level: Int) : CommonObserver<ORTBaseResult?>() {

        override fun onNext(result: ORTBaseResult?) {
            if (result != null) {
                Logger2.log("ORTViewModel", "analysisClickBook: bookId = $bookId, typeId = $typeId, level = $level, ${result.isSuccess}")
            }
        }

        override fun onError(e: String) {
        }
    }

}
