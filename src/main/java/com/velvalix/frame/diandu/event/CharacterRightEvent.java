package com.velvalix.frame.diandu.event;

/**
 * 本词输入完成，开始判定
 */
public class CharacterRightEvent {
}
