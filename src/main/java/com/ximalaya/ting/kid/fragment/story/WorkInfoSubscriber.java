package com.ximalaya.ting.kid.fragment.story;

import com.jaltalor.rxcore.common.CommonObserver;
import com.ximalaya.ting.kid.baseutils.ToastUtils;

/**
 * Once the work is loaded, the conversation is opened by sending the work name, and the first-use
 * guide is shown (only once per install) over its first line.
 */
class WorkInfoSubscriber extends CommonObserver<String> {

    final InteractiveStoryFragment fragment;

    WorkInfoSubscriber(InteractiveStoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(final String workName) {
        fragment.sendChatMessage(workName);
        fragment.guideHintHelper.showOnce(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onError(String msg) {
        if (fragment.getContext() != null && msg != null) {
            ToastUtils.showShortToast(fragment.getContext(), msg);
        }
    }
}
