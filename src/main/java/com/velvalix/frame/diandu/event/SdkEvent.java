package com.velvalix.frame.diandu.event;

import android.app.Activity;

/**
 * Event the reader posts to the host app. Type 6 asks to open the practice of a page, type 8 asks
 * to buy the current book.
 */
public class SdkEvent {

    public int eventType;
    public String bookId;
    public String page;
    public String practicePath;
    public String chapterId;
    public String type;
    public Activity activity;

    public SdkEvent(int eventType) {
        this.eventType = eventType;
    }
}
