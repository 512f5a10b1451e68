/*
 * Carries one request result as a state (initial, loading, success or error), with an optional
 * payload and an optional throwable. The static factories and the constructors set the state and
 * whichever of data or error fits that state. The is* methods compare only the stored state. The
 * getters return the raw fields, which stay null wherever the chosen constructor did not set them.
 */
package com.ximalaya.ting.kid.huawei.support.bloom.http.viewmodel;

public class LiveDataWrapper<T> {
    public static <T> LiveDataWrapper<T> error(String msg) {
        return new LiveDataWrapper<>(State.ERROR, new Throwable(msg), null);
    }

    public static <T> LiveDataWrapper<T> error() {
        // Even without a caller message the error carries a Throwable with a fixed default
        // message, so getError is non-null for this factory.
        return new LiveDataWrapper<>(State.ERROR, new Throwable("出错了"), null);
    }

    public static <T> LiveDataWrapper<T> success() {
        return new LiveDataWrapper<>(State.SUCCESS, null, null);
    }

    public static <T> LiveDataWrapper<T> success(T data) {
        return new LiveDataWrapper<>(State.SUCCESS, null, data);
    }

    public LiveDataWrapper(State state, Throwable e, T data) {
        mState = state;
        mError = e;
        mData = data;
    }

    public LiveDataWrapper() {
        this(false);
    }

    /**
     * false gives INIT and true gives LOADING; data and error both stay null.
     */
    public LiveDataWrapper(boolean isLoading) {
        mState = isLoading ? State.LOADING : State.INIT;
    }

    public LiveDataWrapper(T data) {
        mState = State.SUCCESS;
        mData = data;
    }

    public LiveDataWrapper(Throwable e) {
        mState = State.ERROR;
        mError = e;
    }


    /**
     * The enum is private, so callers can test the state only through the is* methods.
     */
    private enum State {
        INIT,
        LOADING,
        SUCCESS,
        ERROR
    }

    private T mData;

    private Throwable mError;

    private State mState;

    public T getData() {
        return mData;
    }

    public Throwable getError() {
        return mError;
    }

    public boolean isError() {
        return mState == State.ERROR;
    }

    public boolean isInit() {
        return mState == State.INIT;
    }

    public boolean isLoading() {
        return mState == State.LOADING;
    }

    public boolean isSuccess() {
        return mState == State.SUCCESS;
    }
}
