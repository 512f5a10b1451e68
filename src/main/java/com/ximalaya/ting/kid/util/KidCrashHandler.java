package com.ximalaya.ting.kid.util;

/**
 * Default uncaught-exception handler. preInit() supplies the enable check and the log listener;
 * init() installs the handler in front of the one already set (e.g. UMCrash), and every crash is
 * still passed on to that handler.
 */
public class KidCrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * 是否启用崩溃日志上报
     */
    public interface EnableChecker {
        boolean isEnable();
    }

    /**
     * 崩溃日志监听
     */
    public interface LogListener {
        void onCrash(Throwable e);
    }

    private static volatile EnableChecker enableChecker;
    private static volatile LogListener logListener;

    private final Thread.UncaughtExceptionHandler defaultHandler;

    private KidCrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public static void preInit(EnableChecker checker, LogListener listener) {
        enableChecker = checker;
        logListener = listener;
    }

    /**
     * Installs once; a second call keeps the handler already in place.
     */
    public static synchronized void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof KidCrashHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new KidCrashHandler(current));
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The listener is told only when the checker enables it; its own failure must not hide
        // the original crash.
        try {
            EnableChecker checker = enableChecker;
            LogListener listener = logListener;
            if (checker != null && listener != null && checker.isEnable()) {
                listener.onCrash(e);
            }
        } catch (Throwable ignored) {
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
