package com.velvalix.frame.diandu.event;

/**
 * 录音前请求录音权限
 */
public class RequestPermissionEvent {
}
