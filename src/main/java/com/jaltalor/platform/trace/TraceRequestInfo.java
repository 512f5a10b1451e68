/*
 * Supplies the user agent and cookie strings that TraceReporter.init hands to OkHttpTraceSender.
 */
package com.jaltalor.platform.trace;

/**
 * 日志上报，okhttp发送日志上报所需要的参数接口。
 */

public interface TraceRequestInfo {
	String getUserAgent();

	String getCookies();
}
