/*
 * Holds one image item inside a card: ids, jump type and value, texts, tags, and VIP, paid and
 * album flags. getResolvedJumpType maps the raw jump type plus the VIP or paid flag to one of a
 * few constants. isAvailable checks the album type for StateChecker, and getAgeLevel turns the age
 * text into an int.
 */
package com.jaltalor.platform.http.bean.dynamicpage;

import android.text.TextUtils;

import com.jaltalor.platform.utils.checker.StateChecker;

import java.io.Serializable;

/**
 * 图片卡片实体: 列表中的图片数据
 */

public class ChipImageBean implements Serializable, StateChecker {
    private String id;
    private String linkSupplierId;
    private String linkOriginId;
    private int jumpType;
    private String jumpValue;
    private int subjectType;
    private String iconPath;
    private String title;
    private String xmTags;//标签
    private String description;
    private String leftBottomTitle;
    private String rightBottomTitle;
    //检测vip
    private int isVip;
    private int isPaid;
    private int albumType;
    private String xxmAgeLevel;//分龄

    @Override
    public boolean isAvailable() {
        return albumType == 3;
    }

    /**
     * 解析返回指定的跳转类型常量
     * @return type
     */
    public int getResolvedJumpType() {
        // jumpType 23 gives 8961 when isVip is 1, else 23; jumpType 2 gives 8961 for isPaid 2 and
        // 23 for isPaid 1; jumpType 36 stays 36. For example, jumpType 2 with isPaid 0 falls
        // through to -1.
        if (jumpType == 23) {
            return isVip == 1 ? 8961 : 23;
        } else if (jumpType == 2) {
            //根据isPaid判断跳转类型
            if(isPaid == 2) {
                return 8961;
            } else if(isPaid == 1) {
                return 23;
            }
        } else if (jumpType == 36) {
            return 36;
        }
        // Every unmatched jump type also ends here with -1.
        return -1;
    }

    public int getAlbumType() {
        return albumType;
    }

    public String getDescription() {
        return description;
    }

    public String getIconPath() {
        return iconPath;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getJumpValue() {
        return jumpValue;
    }

    public String getLeftBottomTitle() {
        return leftBottomTitle;
    }

    public String getLinkOriginId() {
        return linkOriginId;
    }

    public String getLinkSupplierId() {
        return linkSupplierId;
    }

    public String getRightBottomTitle() {
        return rightBottomTitle;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public String getTitle() {
        return title;
    }

    public String getXmTags() {
        return xmTags;
    }

    /**
     * Null or empty text gives 0. Text that is not an integer, such as "abc", is logged and also
     * gives 0, so 0 cannot tell missing from invalid.
     */
    public int getAgeLevel() {
        if(TextUtils.isEmpty(xxmAgeLevel)) return 0;
        try {
            return Integer.parseInt(xxmAgeLevel);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
