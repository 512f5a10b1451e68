/*
 * Gives a lazily created single shared instance through a nested holder class, with an upload
 * entry point that takes an UploadEvent.
 */
package com.ximalaya.ting.android.xmtrace.page;

import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

public class EventUploader {

    public static EventUploader getInstance() {
        return Holder.INSTANCE;
    }

    private EventUploader() {
    }

    public void upload(UploadEvent event) {

    }

    private static class Holder {
        private final static EventUploader INSTANCE = new EventUploader();
    }

}
