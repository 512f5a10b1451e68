/*
 * Maps each Resource emission to a Callback2 method by status, checked in the order init, loading,
 * error. Anything else is treated as success and receives the data.
 */
package com.ximalaya.ting.kid.viewmodel.common;

import androidx.lifecycle.Observer;

public class ResultObserver<T> implements Observer<Resource<T>> {

    private Callback2<T> callback;

    public ResultObserver(Callback2<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onChanged(Resource<T> resource) {
        if (resource.isInit()) {
            callback.onInit();
        } else if (resource.isLoading()) {
            callback.onLoading();
        } else if (resource.isError()) {
            callback.onError(resource.getError());
        } else {
            callback.onSuccess(resource.getData());
        }
    }

    public static class LoadException extends Exception {

    }

    /**
     * Every hook is a no-op except onSuccess, whose throw null raises a NullPointerException
     * unless a subclass overrides it.
     */
    public static class Callback2<T> {


        public void onInit() {

        }

        public void onLoading() {

        }

        public void onSuccess(T data) {
            throw null;
        }

        public void onError(Throwable throwable) {

        }
    }

}
