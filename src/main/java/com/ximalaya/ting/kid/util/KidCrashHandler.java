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
    public interface a {
        boolean isEnable();
    }

    /**
     * 崩溃日志监听
     */
    public interface b {
        void a(Throwable e);
    }

    private static volatile a enableChecker;
    private static volatile b logListener;

    private final Thread.UncaughtExceptionHandler defaultHandler;

    private KidCrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public static void preInit(a checker, b listener) {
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
            a checker = enableChecker;
            b listener = logListener;
            if (checker != null && listener != null && checker.isEnable()) {
                listener.a(e);
            }
        } catch (Throwable ignored) {
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
