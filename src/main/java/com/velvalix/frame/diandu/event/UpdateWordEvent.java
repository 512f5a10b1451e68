package com.velvalix.frame.diandu.event;

/**
 * 离开拼写页，单词的收藏和进度可能已变化
 */
public class UpdateWordEvent {
}
