/*
 * Runs a speech-recognition session against the native engine through one process-wide instance.
 * Creating and starting the engine, stopping it and deleting it are queued on a single worker
 * thread, so they run one at a time in the order they were submitted. engineFeed pushes audio on
 * the caller's thread using the volatile engine handle. The native callback passes JSON results to
 * handleResult, which parses them into the registered listener's declared type and reports success
 * or error. The code expects this order: register a listener, call engineStart, feed audio, then
 * call engineStop and engineRelease.
 */
package com.ximalaya.ting.kid.common;

import android.content.Context;
import android.util.Log;

import com.lanvatia.AIEngine;
import com.lanvatia.model.request.EngineRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.ting.kid.baseutils.Logger2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AIEngineHelper {
    private static final String TAG = "AIEngine";

    /**
     * Zero means no engine exists. The handle is written on the worker thread and read on callers'
     * threads, which is why it is volatile.
     */
    private volatile long       engineHandle;
    private Gson                gson;

    public interface IAIEngineResultListener<T> {
        void onSuccess(T result);
        void onError();
    }

    private volatile IAIEngineResultListener listener;
    private         AIEngine.aiengine_callback  aiEngineCallback    = (data, msgType, out, outLen)
                                                                            -> onEngineCallback(data, msgType, out, outLen);
    /**
     * A single thread, so create, stop and delete never overlap and always run in submission
     * order.
     */
    private         ExecutorService             workThread          = Executors.newFixedThreadPool(1);

    /**
     * Creates a new handle from the JSON creation parameters. If the handle is zero it logs and
     * returns without starting; otherwise it starts a request with the audio parameters.
     */
    private void createAndStartEngine(Context context, EngineRequest engineRequest) {
        String params = gson.toJson(AIEngineAdapter.newEngineParams(context));
        Logger2.log(TAG,params);
        engineHandle = AIEngine.aiengine_new(params, context);
        if(engineHandle == 0) {
            Log.d(TAG, "AIEngine创建引擎失败");
        } else {
            Log.d(TAG, "AIEngine创建引擎成功");
        }

        if (engineHandle == 0L) {
            Log.e(TAG, "AIEngine引擎尚未初始化");
            return;
        }

        String startJson = gson.toJson(AIEngineAdapter.startParams(engineRequest));
        Log.d(TAG, startJson);
        AIEngine.aiengine_start(engineHandle, startJson, new byte[64], aiEngineCallback, context);
        Log.d(TAG, "AIEngine发起请求");
    }

    private void destroyEngine() {
        AIEngine.aiengine_delete(engineHandle);
        engineHandle = 0L;
        Log.d(TAG, "AIEngine销毁");
    }

    /**
     * 上传语音数据
     */
    public void engineFeed(byte[] data, int size) {
        // Audio fed before the worker has created the handle, or after deletion, is dropped with a
        // log message.
        if (engineHandle == 0L) {
            Log.e(TAG, "AIEngine引擎尚未初始化");
            return;
        }
        AIEngine.aiengine_feed(engineHandle, data, size);
    }

    /**
     * 释放AI引擎
     */
    public void engineRelease() {
        // Deletion is queued behind any pending create or stop, but the listener is cleared at
        // once, so results that arrive after this call are not delivered.
        if (engineHandle != 0L) {
            workThread.execute(() -> destroyEngine());
        }
        unregisterAIEngineResultListener();
    }

    /**
     * 开始识别
     */
    public void engineStart(Context context, EngineRequest engineRequest) {
        workThread.execute(() -> createAndStartEngine(context, engineRequest));
    }

    /**
     * 停止识别
     */
    public void engineStop() {
        // The check runs on the caller's thread. A stop requested while the worker is still
        // creating the engine finds a zero handle and is skipped.
        if (engineHandle == 0L) {
            Log.e(TAG, "AIEngine引擎尚未初始化");
            return;
        }
        workThread.execute(()->stopRequest());
    }

    private void stopRequest() {
        AIEngine.aiengine_stop(engineHandle);
        Log.d(TAG, "AIEngine停止请求");
    }

    private int onEngineCallback(byte[] info, int msgType, byte[] data, int dataSize) {
        // Only JSON messages are handled; other message types are ignored, and 0 is returned to
        // the engine in every case.
        if (msgType == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
            handleResult(info, data, dataSize);
        }
        return 0;
    }

    //--------------------线程单例----------------
    public static AIEngineHelper getInstance() {
        return InstanceHolder.instance;
    }
    /**
     * Holder idiom: the instance is created the first time getInstance touches this class.
     */
    private static final class InstanceHolder {
        private static AIEngineHelper instance = new AIEngineHelper();

    }
    private AIEngineHelper() {
        gson = new Gson();
    }
    //----------------------------------------------

    /**
     * 处理识别结果
     */
    private void handleResult(byte[] info, byte[] data, int dataSize) {
        String logs = new String(info);
        String result = new String(data, 0, dataSize).trim();
        Log.d(TAG, "call back result: " + result);

        if(listener == null){
            return;
        }
        Object resultT = null;
        try {
            // The target type is read from the listener's class. Its first generic interface must
            // be IAIEngineResultListener with a concrete type argument, as in a class declared
            // implements IAIEngineResultListener<Foo>.
            Type typeArg = ((ParameterizedType) listener.getClass().getGenericInterfaces()[0])
                    .getActualTypeArguments()[0];
            resultT = gson.fromJson(result, typeArg);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Read once into a local so that a concurrent unregister cannot null the listener between
        // the check and the dispatch.
        IAIEngineResultListener currentListener = listener;
        if (currentListener == null) {
            return;
        }

        // A JSON syntax error, or an empty result for which Gson returns null, leads to onError.
        if (resultT != null) {
            currentListener.onSuccess(resultT);
        } else {
            currentListener.onError();
        }
    }

    public void registerAIEngineResultListener(IAIEngineResultListener listener) {
        this.listener = listener;
    }

    private void unregisterAIEngineResultListener() {
        listener = null;
    }
}
