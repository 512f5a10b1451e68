/*
 * Immutable pair of a load status and its data, with statuses for success, success with no more
 * pages, error and loading.
 */
package app.presenter;

public class Resource<T> {

    public final Status status;
    public final T data;

    public Resource(Status status, T data, String msg) {
        this.status = status;
        this.data = data;
    }

    public enum Status {
        SUCCESS,
        SUCCESS_NO_MORE,
        ERROR,
        LOADING,
    }
}
