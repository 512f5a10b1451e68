/*
 * Result subtype that carries the downloaded File for the success case.
 */
package com.galtefen.android.selberen.bean

import java.io.File

data class DownloadOk(val data: File) : Result()
