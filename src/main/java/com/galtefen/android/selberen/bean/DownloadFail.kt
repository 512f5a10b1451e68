/*
 * Result subtype that carries the Throwable from a failed download.
 */
package com.galtefen.android.selberen.bean

data class DownloadFail(val throwable: Throwable) : Result()
