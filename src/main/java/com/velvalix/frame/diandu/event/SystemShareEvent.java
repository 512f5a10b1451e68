package com.velvalix.frame.diandu.event;

/**
 * 分享页选择了系统分享：测评页生成分享图并交给系统分享
 */
public class SystemShareEvent {
}
