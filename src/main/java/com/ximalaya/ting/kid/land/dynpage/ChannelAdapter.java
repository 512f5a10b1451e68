/*
 * Subclasses the platform's dynamic-page ChannelAdapter only to supply a ChannelViewCreator, built
 * with this adapter, as its item view factory.
 */
package com.ximalaya.ting.kid.land.dynpage;

import android.content.Context;

import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;

public class ChannelAdapter extends com.jaltalor.platform.dynamicpage.adapter.ChannelAdapter {

    public ChannelAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseRecyclerAdapter.ItemViewFactory createViewFactory() {
        return new ChannelViewCreator(this);
    }
}
