/*
 * Wraps a value of type T with a SUCCESS, ERROR or LOADING status, so observers can tell loading
 * or failure apart from delivered data. The static factories set the status, and data stays null
 * unless a WithData variant or the constructor supplies it.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

public class Resource<T> {

    public enum Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    /**
     * Both fields are final, so a Resource cannot change once it is built.
     */
    public final Status status;
    public final T data;

    public Resource(Status status, T data, String msg) {
        this.status = status;
        this.data = data;
    }

    public static <T> Resource<T> error(String msg) {
        return errorWithData(msg, null);
    }

    public static <T> Resource<T> errorWithData(String msg, T data) {
        return new Resource<>(Status.ERROR, data, msg);
    }

    public static <T> Resource<T> loading() {
        return loadingWithData(null);
    }

    public static <T> Resource<T> loadingWithData(T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    public static <T> Resource<T> success() {
        return new Resource<>(Status.SUCCESS, null, null);
    }

    public static <T> Resource<T> successWithData(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

}
