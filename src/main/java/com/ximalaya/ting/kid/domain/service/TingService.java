/*
 * Root contract of the request services. Asynchronous results arrive through Callback, or through
 * Callback2, which also passes an extra value with each outcome. Asynchronous calls can return a
 * CancelToken that is later handed to cancel. CallbackAdapter routes each outcome to an
 * overridable hook and contains the exceptions thrown there.
 */
package com.ximalaya.ting.kid.domain.service;

/**
 * 听服务的最上层的接口.
 *
 * @see ServiceLocator
 */
public interface TingService {

    /**
     * Callback，用于异步请求
     *
     * @param <T> 结果携带的数据类型
     */
    interface Callback<T> {

        /**
         * 当请求成功时被调用此方法.
         */
        void onSuccess(T t);

        /**
         * 当请求失败时被调用此方法.
         */
        void onError(Throwable error);

        /**
         * 当请求被取消时，被调用此方法.
         */
        void onCancel();

    }

    interface Callback2<T, E> {

        /**
         * 当请求成功时被调用此方法，第二个参数为额外附属数据.
         *
         * @param extra 额外附属数据
         */
        void onSuccess(T t, E extra);

        /**
         * 当请求失败时被调用此方法.
         */
        void onError(Throwable error, E extra);

        /**
         * 当请求被取消时，被调用此方法.
         */
        void onCancel(E extra);

    }

    /**
     * Every hook defaults to a no-op, so subclasses override only the ones they need.
     */
    abstract class CallbackAdapter<T> implements Callback<T> {

        @Override
        public void onSuccess(T data) {
            try {
                handleSuccess(data);
            } catch (Exception e) {
                e.printStackTrace();
                // An Exception thrown from handleSuccess is rerouted to onError, so handleError
                // sees it; Errors are not caught and still propagate to the caller.
                onError(e);
            }
        }

        /**
         * 当Callback回调成功时被调用此方法，其中出现的异常将会被捕获后回调onError.
         *
         * @param data 成功的结果数据
         */
        protected void handleSuccess(T data) {
        }

        @Override
        public void onError(Throwable error) {
            try {
                handleError(error);
            } catch (Exception e) {
                // Exceptions from handleError are printed and dropped, which keeps the rerouting
                // in onSuccess from looping.
                e.printStackTrace();
            }
        }

        /**
         * 当Callback回调失败时被调用此方法，其中出现的异常将会被捕获后忽略.
         */
        protected void handleError(Throwable error) {
        }

        @Override
        public void onCancel() {
            try {
                handleCancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 当Callback回调取消时被调用此方法，其中出现的异常将会被捕获后忽略.
         */
        protected void handleCancel() {
        }

    }

    /**
     * Holds only a flag, so marking it stops nothing by itself; the synchronized accessors make a
     * mark set on one thread visible to readers on other threads.
     */
    class CancelToken {

        private boolean cancelled = false;

        public synchronized void markCancelled() {
            cancelled = true;
        }

        public synchronized boolean isCancelled() {
            return cancelled;
        }

    }

    void cancel(CancelToken token);

}
