/*
 * Runs compute once per execute on a thread from the work executor and passes the outcome to
 * caller-supplied consumers on the result scheduler. A non-null result arrives through onSuccess,
 * and a null one through onComplete, which also calls the success consumer, with null. A thrown
 * error goes to the error consumer. Each instance tracks one subscription, so a new run disposes
 * the previous one, while executeSync runs compute on the calling thread.
 */
package com.ximalaya.ting.kid.domain.rx.task;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class MaybeUseCase<R> {
    private final String tag = getClass().getSimpleName();
    /**
     * Set in onSubscribe, which runs during subscribe, so cancel and stop can dispose the current
     * run.
     */
    private Disposable disposable;

    protected final WorkExecutorProvider workExecutorProvider;
    protected final ResultSchedulerProvider resultSchedulerProvider;

    public MaybeUseCase(WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        this.workExecutorProvider = workExecutorProvider;
        this.resultSchedulerProvider = resultSchedulerProvider;
    }


    private void disposeCurrent() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void executeWork(MaybeEmitter emitter) throws Exception {
        try {
            // Any Throwable, errors included, is sent to onError instead of escaping on the
            // executor thread.
            R result = compute();
            if (result != null) {
                emitter.onSuccess(result);
            } else {
                emitter.onComplete();
            }
        } catch (Throwable t) {
            emitter.onError(t);
        }
    }

    /**
     * 通过 create 来建立 Maybe 的
     * onSucess 不接受NULL
     * onCompleted 会走onSuccess(R result = null)
     * onError 直接error
     *
     * @return
     */
    protected Maybe<R> createMaybe() {
        return Maybe.create(this::executeWork);
    }

    /**
     * 取消之前的操作
     */
    public void cancel() {
        disposeCurrent();
    }

    /**
     * 执行当前操作
     */
    public void start() {
        execute(null, null);
    }

    public void execute(Consumer<? super R> successConsumer, Consumer<Throwable> errorConsumer) {
        // Disposes the previous run first, so its consumers do not fire after a new execute
        // begins.
        cancel();
        createMaybe().subscribeOn(Schedulers.from(workExecutorProvider.getExecutor()))
                .observeOn(resultSchedulerProvider.getScheduler())
                .subscribe(new MaybeObserver<R>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(R result) {
                        try {
                            // Exceptions from a consumer are logged and swallowed here, so they do
                            // not pass back into the observer.
                            if (successConsumer != null) successConsumer.accept(result);
                        } catch (Exception e) {
                            Logger2.d(tag, e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            if (errorConsumer != null) errorConsumer.accept(e);
                        } catch (Exception ex) {
                            Logger2.d(tag, ex);
                        }
                    }

                    @Override
                    public void onComplete() {
                        try {
                            // Completion means compute returned null, so the success consumer is
                            // called with null, and callers must handle a null argument.
                            if (successConsumer != null) successConsumer.accept(null);
                        } catch (Exception e) {
                            Logger2.d(tag, e);
                        }
                    }
                });
    }

    /**
     * Bypasses the schedulers and the tracked subscription: compute runs on the calling thread,
     * and any Throwable it throws reaches the caller.
     */
    public R executeSync() throws Throwable {
        return compute();
    }

    /**
     * 停止当前任务
     */
    public void stop() {
        disposeCurrent();
    }

    /**
     * 计算方法
     *
     * @return
     * @throws Throwable 如果出现错误通过throw或者onError 来传递
     */
    protected abstract R compute() throws Throwable;
}
