package com.ximalaya.ting.kid.viewmodel.common;

import androidx.lifecycle.Observer;

/**
 * Passes on only loaded content; init, loading and error states are not delivered.
 */
public class ContentObserver<T> implements Observer<Resource<T>> {

    private Callback<T> callback;

    public ContentObserver(Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onChanged(Resource<T> resource) {
        if (resource != null && resource.isSuccess()) {
            callback.onContent(resource.getData());
        }
    }

    public interface Callback<T> {

        void onContent(T content);
    }
}
