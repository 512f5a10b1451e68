/*
 * Adapts Glide's CustomViewTarget to two callbacks, so a caller can handle image loads with
 * lambdas. Ready resources go to the success callback. Both a failed load and a cleared resource
 * go to the failure callback, with the error or placeholder drawable; events for an absent
 * callback are dropped.
 */
package com.ximalaya.ting.kid.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.transition.Transition;

public class CustomViewTarget<T extends View,Z> extends com.bumptech.glide.request.target.CustomViewTarget<T, Z> {
    private SuccessCallback<Z> successCallback;
    private FailureCallback failureCallback;
    public interface SuccessCallback<Z>{
        void onResourceReady(Z resource, Transition<? super Z> transition);
    }
    public interface FailureCallback{
        void onFailure(Drawable placeholder);
    }

    /**
     * No failure callback here, so load failures and clears are ignored.
     */
    public CustomViewTarget(T view, SuccessCallback<Z> successCallback) {
        super(view);
        this.successCallback = successCallback;
    }

    public CustomViewTarget(T view, SuccessCallback<Z> successCallback, FailureCallback failureCallback) {
        super(view);
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }

    /**
     * Clearing, such as when the request is cancelled or the view is reused, is reported as a
     * failure with the placeholder drawable.
     */
    @Override
    protected void onResourceCleared(Drawable placeholder) {
        if(this.failureCallback != null){
            this.failureCallback.onFailure(placeholder);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if(this.failureCallback != null){
            this.failureCallback.onFailure(errorDrawable);
        }
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        if(this.successCallback != null){
            this.successCallback.onResourceReady(resource, transition);
        }
    }
}
