package com.velvalix.frame.diandu.event;

/**
 * 输入格已填满
 */
public class CompletionEvent {
}
