/*
 * Read-only display contract for a recommendation card. HomeAlbum implements it by choosing each
 * value by its content type.
 */
package com.ximalaya.ting.kid.domain.model.column;

public interface IRecommendViewItem {

    /**
     * 状态标签
     */
    int getLabelType();

    /**
     * 试读专辑是否限时
     */
    boolean isSampleAlbumTimeLimited();

    /**
     * 试读专辑距离过期时间
     */
    long getSampleAlbumExpireTime();

    /**
     * 专辑名称
     */
    String getTitle();

    /**
     * 专辑封面
     */
    String getCoverPath();

    /**
     * 专辑付费标签
     */
    int getVipType();

    /**
     * 专辑类型
     */
    int getIconType();

    /**
     * 是否显示专辑类型
     */
    boolean showIcon();

    /**
     * 是否可读
     */
    boolean isRead();

    /**
     * 获取广告label内容
     */
    String getCoverAdText();

}
