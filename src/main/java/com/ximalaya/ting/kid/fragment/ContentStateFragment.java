package com.ximalaya.ting.kid.fragment;

import com.ximalaya.ting.kid.BaseAnalyticsFragment;

/**
 * Page with a content, loading and error state: subclasses give the content layout, and load it
 * in onRetry, which the error view calls again.
 */
public abstract class ContentStateFragment extends BaseAnalyticsFragment {

    @Override
    protected abstract int getContentLayoutId();

    @Override
    protected abstract void onRetry();
}
