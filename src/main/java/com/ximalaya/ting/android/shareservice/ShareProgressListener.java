package com.ximalaya.ting.android.shareservice;

/**
 * Shown while a share prepares its images, hidden when it is done.
 */
public interface ShareProgressListener {

    void showProgress();

    void hideProgress();
}
