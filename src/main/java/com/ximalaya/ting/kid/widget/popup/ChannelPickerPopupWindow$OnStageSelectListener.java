/*
 * Single-method callback that hands a chosen Channel to its listener.
 */
package com.ximalaya.ting.kid.widget.popup;

import com.jaltalor.platform.http.bean.dynamicpage.Channel;

public interface ChannelPickerPopupWindow$OnStageSelectListener {
    void onStageSelect(Channel channel);
}
