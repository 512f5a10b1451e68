/*
 * Receives each chat reply for the story and drives playback through fragment.pendingDialogs. A
 * reply with no data or an empty dialog list is dropped before the queue is touched. Otherwise the
 * new lines are queued and the first one is played.
 */
package com.ximalaya.ting.kid.fragment.story;

import com.jaltalor.platform.http.bean.qiwu.BaseEntity;
import com.jaltalor.platform.http.bean.qiwu.ChatInfo;
import com.jaltalor.rxcore.common.CommonObserver;
import com.ximalaya.ting.kid.baseutils.ToastUtils;

import java.util.List;

/**
 * Queues the reply's dialog lines and starts playing the first; whatever was still queued from the
 * previous reply is shown as text first.
 */
class ChatSubscriber extends CommonObserver<BaseEntity<ChatInfo>> {

    final InteractiveStoryFragment fragment;

    ChatSubscriber(InteractiveStoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(BaseEntity<ChatInfo> entity) {
        ChatInfo chatInfo = entity.getData();
        if (chatInfo == null || chatInfo.getData() == null) {
            return;
        }
        List<ChatInfo.DialogList> dialogs = chatInfo.getData().getDialogList();
        if (dialogs == null || dialogs.isEmpty()) {
            return;
        }
        // Flushing runs before addAll, so the previous reply's leftovers are dealt with before
        // this reply's lines join the queue.
        fragment.flushPendingDialogs();
        fragment.pendingDialogs.addAll(dialogs);
        // remove(0) takes the line out of the queue as it plays. With a three-line reply, one line
        // plays and two stay queued.
        fragment.playDialog(fragment.pendingDialogs.remove(0));
    }

    @Override
    public void onError(String msg) {
        // A detached fragment has no context, so the toast is skipped then, as it is for a null
        // message.
        if (fragment.getContext() != null && msg != null) {
            ToastUtils.showShortToast(fragment.getContext(), msg);
        }
    }
}
