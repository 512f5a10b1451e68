package com.velvalix.frame.diandu.event;

/**
 * 输入内容变化，输入框按当前输入刷新
 */
public class AddCharacterEvent {
}
