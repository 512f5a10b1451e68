package com.ximalaya.ting.autolayout;

/**
 * The scale factor is handed over as given. This interface places no bound on it.
 */
public interface LayoutScalable {

    /**
     * 调用此接口来告知Layout其应缩放的比例，可根据需要调用实现
     *
     * @param scale 缩放比例
     */
    void setLayoutScale(float scale);
}
