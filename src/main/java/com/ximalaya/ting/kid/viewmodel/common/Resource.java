/*
 * Load state for LiveData: one of four statuses plus optional data or error. It is built through
 * the constructors or the success and error factories, and ResultObserver reads it through the
 * is-methods.
 */
package com.ximalaya.ting.kid.viewmodel.common;

public class Resource<T> {

    private Status status;
    private Throwable error;
    private T data;

    public Resource() {
        // The default state is INIT.
        this(false);
    }

    public Resource(boolean finished) {
        // A true flag gives LOADING and false gives INIT; TrackPlayerViewModel passes true to mark
        // a load in progress.
        this.status = finished ? Status.LOADING : Status.INIT;
    }

    public Resource(T data) {
        this.status = Status.SUCCESS;
        this.data = data;
    }

    public Resource(Throwable error) {
        this.status = Status.ERROR;
        this.error = error;
    }

    public Resource(Status status, Throwable error, T data) {
        this.status = status;
        this.error = error;
        this.data = data;
    }

    public static <T> Resource<T> error(String errMsg) {
        // Wraps the message in a plain Throwable, so getError is non-null for resources made by
        // this factory.
        return new Resource<>(Status.ERROR, new Throwable(errMsg), null);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, null, data);
    }

    public T getData() {
        return data;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isError() {
        return status == Status.ERROR;
    }

    public boolean isInit() {
        return status == Status.INIT;
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    private enum Status {INIT, LOADING, SUCCESS, ERROR}

}
