/*
 * Mutable holder with public fields and no behaviour.
 */
package com.velvalix.frame.diandu.bean;

/**
 * 关闭点读页时发出的阅读记录：停留页、书名、单元与阅读时长(秒)
 */
public class CloseInfo {
    public int pageIndex;
    public String title;
    public String unit;
    public int readingTime;
}
