package com.ximalaya.ting.kid.fragment.story;

import com.jaltalor.rxcore.common.CommonObserver;
import com.ximalaya.ting.kid.baseutils.ToastUtils;

/**
 * Once the work is loaded, the first-use guide is shown (only once per install) and then the
 * conversation is opened by sending the work name.
 */
class WorkInfoSubscriber extends CommonObserver<String> {

    final InteractiveStoryFragment fragment;

    WorkInfoSubscriber(InteractiveStoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(final String workName) {
        fragment.guideHintHelper.showOnce(new Runnable() {
            @Override
            public void run() {
                fragment.sendChatMessage(workName);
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
