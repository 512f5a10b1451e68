package com.galtefen.android.selberen.bean

/**
 * 缓存每个文件的信息
 *
 * @property fileName 文件名
 * @property mimeType mimetype
 * @property moduleName 模块名
 * @property version 版本号
 */
data class CacheFile(
    val fileName: String,
    val mimeType: String,
    val moduleName: String,
    val version: String,
    val hash: String,
    var fileAbsolutePath: String
)
