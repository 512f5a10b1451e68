/*
 * 8 KiB buffer size for DownloadTask's stream copying.
 */
package com.ximalaya.ting.android.interactiveplayerengine;

public class StreamConfig {
    public static int bufferSize = 8 * 1024;
}
