/*
 * XRecyclerView subclass that adds no behavior of its own; its three constructors forward
 * unchanged to the superclass, giving layouts a distinct type to reference.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;

public class TracksRecyclerView extends XRecyclerView {

    public TracksRecyclerView(Context context) {
        super(context);
    }

    public TracksRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TracksRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
