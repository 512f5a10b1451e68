package com.ximalaya.ting.kid.baseutils;

import android.os.AsyncTask;

/**
 * AsyncTask with a plain cancel(): the running background work is interrupted and
 * onPostExecute is not called.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public void cancel() {
        cancel(true);
    }
}
