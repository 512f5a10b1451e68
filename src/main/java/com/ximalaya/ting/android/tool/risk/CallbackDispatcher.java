/*
 * Moves risk-verification results onto the thread of a given Handler. Each dispatch wraps the
 * outcome in a task that, when run, calls onSuccess or onFail on the callback.
 */
package com.ximalaya.ting.android.tool.risk;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * 一个回调切换线程的工具类
 */
public class CallbackDispatcher {
    private final Executor mainExecutor;
    public CallbackDispatcher(final Handler handler) {
        // Posting to the handler makes the callback run on that handler's looper;
        // RiskVerifyManager passes a main-thread handler.
        mainExecutor=new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public <T> void  dispatchFail(int errCode, String errMsg, RiskCallback  callback){
        mainExecutor.execute(new CallbackTask(1,errCode,errMsg,null,callback));
    }

    public <T> void dispatchSuccess(RiskCallback callback,String token) {
        mainExecutor.execute(new CallbackTask(0,token,callback));
    }

    private class CallbackTask implements Runnable{
        private int type; //0表示成功，1表示失败
        private int code;
        private String message;
        private RiskCallback callback;
        private String token;

        public CallbackTask(int type,int code, String message, String token,RiskCallback callback) {
            this.type=type;
            this.code = code;
            this.message = message;
            this.callback = callback;
            this.token=token;
        }

        @Override
        public void run() {
            // A null callback makes the dispatch a no-op, so callers may pass null.
            if (callback == null) return;
            if(type==0){
                callback.onSuccess(token);
            }else if(type==1){
                callback.onFail(code, message);
            }
        }

        /**
         * Success form: code stays 0 and message stays null, since only token is read for type 0.
         */
        public CallbackTask(int type, String token,RiskCallback callback) {
            this.type=type;
            this.callback = callback;
            this.token=token;
        }
    }

}
