/*
 * Callbacks for a loading display: a tip message and a fractional progress value.
 */
package com.ximalaya.ting.android.xmccmanager;

public interface XMCCLoadingInterface {
    void setTips(String tips);

    void setProgress(float progress);
}
