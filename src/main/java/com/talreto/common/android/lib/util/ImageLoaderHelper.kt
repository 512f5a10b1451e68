/*
 * Builds a single Coil ImageLoader that can decode GIFs. It uses ImageDecoderDecoder on Android P
 * and later and GifDecoder before that, optionally running on a caller-supplied OkHttpClient.
 */
package com.talreto.common.android.lib.util

import android.content.Context
import android.os.Build
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import okhttp3.OkHttpClient

object ImageLoaderHelper {
    private lateinit var imageLoader: ImageLoader // 图片加载，可显示 Gif

    fun initImageLoader(context: Context, client: OkHttpClient? = null) {
        // Only the first call builds the loader; later calls return at once, even if they pass a
        // different context or client.
        if (::imageLoader.isInitialized) return

        imageLoader = ImageLoader.Builder(context)
            .componentRegistry {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder(context))
                } else {
                    add(GifDecoder())
                }
            }
            .run {
                if (client != null) {
                    okHttpClient(client)
                } else {
                    this
                }
            }
            .build()
    }
}
