package com.ximalaya.ting.android.upload.callback;

/**
 * Callback for the whole batch, called after every item has reached a final state, whether it
 * succeeded, failed or ended otherwise.
 */
public interface ActionListener {

    /**
     * 当所有条目都处理（成功或失败还是其它）完成后 会调这个 回调
     */
    void onDone();

}
