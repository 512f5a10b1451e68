package com.ximalaya.ting.kid.baseutils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * AsyncTask with a plain cancel(): the running background work is interrupted and
 * onPostExecute is not called.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public AsyncTaskBase() {
    }

    /** Results and progress are delivered on the given handler's thread. */
    public AsyncTaskBase(Handler handler) {
        super(handler);
    }

    public AsyncTaskBase(Looper looper) {
        super(looper);
    }

    public void cancel() {
        cancel(true);
    }
}
