/*
 * Home background bean with an info string and an integer type, read and written through plain
 * getters and setters, with no checks or defaults beyond null and 0.
 */
package com.ximalaya.ting.kid.domain.model.column;

/**
 * 首页背景
 */
public class HomeBg implements java.io.Serializable {

    /**
     * 背景信息
     */
    private String bgInvoke;

    /**
     * 背景类型
     */
    private int bgType;

    public String getBgInvoke() {
        return bgInvoke;
    }

    public int getBgType() {
        return bgType;
    }

    public void setBgInvoke(String bgInvoke) {
        this.bgInvoke = bgInvoke;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }
}
