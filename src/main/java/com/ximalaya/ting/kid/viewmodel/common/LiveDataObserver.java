/*
 * Adapts a LiveData of Result2 to a two-method listener, routing each emission to onError when it
 * carries an error and to onDataChange otherwise.
 */
package com.ximalaya.ting.kid.viewmodel.common;

import androidx.lifecycle.Observer;

public class LiveDataObserver<T> implements Observer<Result2<T>> {

    private OnDataChangeListener<T> listener;

    public LiveDataObserver(OnDataChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onChanged(Result2<T> result) {
        // The error wins when both fields are set; a result with neither passes null data.
        if (result.getError()!=null) {
            listener.onError(result.getError());
        } else {
            listener.onDataChange(result.getValue());
        }
    }

    public interface OnDataChangeListener<T> {

        void onDataChange(T data);

        void onError(Throwable throwable);
    }

}
