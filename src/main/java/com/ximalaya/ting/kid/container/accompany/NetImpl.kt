/*
 * Implements OfflineNet by forwarding each call unchanged to AccompanyOfflineResHelper.
 * downloadFile hands its url, target file and result callback to downloadPackage, and fetchConfig
 * hands its callback to requestOfflineConfig.
 */
package com.ximalaya.ting.kid.container.accompany

import android.content.Context

import com.galtefen.android.selberen.bean.Result

import selberen.cache.OfflineNet

import java.io.File

class NetImpl(
    context: Context
) : OfflineNet {

    override fun downloadFile(
        url: String,
        targetFile: File,
        result: (Result) -> Unit
    ) {
        AccompanyOfflineResHelper.downloadPackage(url, targetFile, result)
    }

    override fun fetchConfig(result: (Result) -> Unit) {
        AccompanyOfflineResHelper.requestOfflineConfig(result)
    }

}
