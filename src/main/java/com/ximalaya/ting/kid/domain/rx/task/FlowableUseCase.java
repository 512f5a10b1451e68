/*
 * Keeps a long-lived stream whose values subclasses push in. postSuccess and postError move to the
 * main thread through a Handler, wrap the value or error in a Result, and push it into the emitter
 * that Flowable.create captured when execute subscribed. The stream is subscribed on the work
 * executor and observed on the result scheduler, where dispatchResult passes each Result to the
 * consumers. execute calls onStart, and terminate calls onStop. cancel and terminate both dispose
 * the subscription, drop pending posts and clear the consumers.
 */
package com.ximalaya.ting.kid.domain.rx.task;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class FlowableUseCase<R> {
    private Disposable disposable;

    private Consumer<? super R> successConsumer;
    private Consumer<Throwable> errorConsumer;

    /**
     * Tied to the main looper, so every emit runs on the main thread, whichever thread posted it.
     */
    private Handler handler;

    /**
     * Captured when the flowable is subscribed; until then, emits are dropped without notice.
     */
    private FlowableEmitter<Result<R>> emitter;

    protected final WorkExecutorProvider workExecutorProvider;
    protected final ResultSchedulerProvider resultSchedulerProvider;

    public FlowableUseCase(WorkExecutorProvider workExecutorProvider, ResultSchedulerProvider resultSchedulerProvider) {
        String tag = getClass().getSimpleName();
        handler = new Handler(Looper.getMainLooper());
        this.workExecutorProvider = workExecutorProvider;
        this.resultSchedulerProvider = resultSchedulerProvider;
    }

    private void reset() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        handler.removeCallbacksAndMessages(null);
        successConsumer = null;
        errorConsumer = null;
    }

    private void setEmitter(FlowableEmitter emitter) throws Exception {
        this.emitter = emitter;
    }

    private void emitSuccess(R data) {
        if (emitter != null) {
            emitter.onNext(new Result<>(data, null));
        }
    }

    private void emitError(Throwable e) {
        if (emitter != null) {
            emitter.onNext(new Result<R>(null, e));
        }
    }

    /**
     * A Result with a non-null value goes to the success consumer. Otherwise its error, if any,
     * goes to the error consumer. Exceptions thrown by the consumers are printed, not rethrown, so
     * the stream keeps running.
     */
    private void dispatchResult(Result<R> result) throws Exception {
        try {
            R value = result.value;
            if (value != null) {
                if (successConsumer != null) successConsumer.accept(value);
            } else {
                Throwable e = result.error;
                if (e != null && errorConsumer != null) {
                    errorConsumer.accept(e);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected Flowable<Result<R>> createFlowable() {
        // LATEST keeps only the newest Result that has not been delivered when the observer falls
        // behind.
        return Flowable.create(this::setEmitter, BackpressureStrategy.LATEST);
    }

    public void cancel() {
        reset();
    }

    protected void postSuccess(R data) {
        handler.post(() -> emitSuccess(data));
    }

    protected void postError(Throwable e) {
        handler.post(() -> emitError(e));
    }

    public void execute(Consumer<? super R> successConsumer, Consumer<Throwable> errorConsumer) {
        cancel();
        this.successConsumer = successConsumer;
        this.errorConsumer = errorConsumer;
        disposable = createFlowable().subscribeOn(Schedulers.from(workExecutorProvider.getExecutor()))
                .observeOn(resultSchedulerProvider.getScheduler())
                .subscribe(this::dispatchResult);
        onStart();
    }

    public void terminate() {
        reset();
        onStop();
    }

    protected abstract void onStart();

    protected abstract void onStop();

    private static class Result<T> {
        public T value;
        public Throwable error;

        public Result(T value, Throwable error) {
            this.value = value;
            this.error = error;
        }
    }

}
