/*
 * Callbacks that BaseDialogFragment sends to its target fragment or activity on show, cancel,
 * dismiss and dispatched clicks.
 */
package com.ximalaya.ting.kid.fragmentui;

/**
 * Dialog 的回调接口
 * <p>
 * Dialog 显示、点击或者消失后的回调接口
 */
public interface BaseDialogFragmentCallback {

    void onDialogShow(BaseDialogFragment dialogFragment);

    void onDialogCancel(BaseDialogFragment dialogFragment);

    void onDialogDismiss(BaseDialogFragment dialogFragment);

    void onDialogClick(BaseDialogFragment dialogFragment, int which);
}
