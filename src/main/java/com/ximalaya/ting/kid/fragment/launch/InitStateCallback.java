package com.ximalaya.ting.kid.fragment.launch;

import com.ximalaya.ting.kid.viewmodel.common.ContentObserver;

/**
 * Closes the init placeholder once InitStateViewModel reports that initialisation is complete.
 */
class InitStateCallback implements ContentObserver.Callback<Void> {

    final InitFragment fragment;

    InitStateCallback(InitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onContent(Void content) {
        fragment.popBack2();
    }
}
