package com.velvalix.frame.diandu.event;

/**
 * 重新拼写，清除上次的对错标记
 */
public class ClearCompareMarksEvent {
}
