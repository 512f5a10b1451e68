/*
 * Callbacks for uncaught failures on a given thread, tagged by origin type, with an error code and
 * throwable for exceptions.
 */
package com.ximalaya.ting.android.xmrecorder.listener;

public interface RecordErrorListener {
        void onUncaughtException(Thread thread , int errorOriginType, String errorCode , Throwable throwable);

        void onUncaughtError(Thread thread, int errorOriginType);
}
