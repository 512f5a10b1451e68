/*
 * Builds android.resource URIs for the raw sound clips used in example classes, with one factory
 * method per clip, all going through resolveResourceUri.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.miroria.pad.tingkid.R
import java.io.File

internal class ExampleSounds {

    companion object factory {

        fun clickSoundUri(context: Context): Uri = resolveResourceUri(context, R.raw.example_click)

        fun rightChoiceSoundUri(context: Context): Uri = resolveResourceUri(context, R.raw.choice_right_music)

        fun wrongChoiceSoundUri(context: Context): Uri = resolveResourceUri(context, R.raw.choice_wrong_music)

        fun winSoundUri(context: Context): Uri = resolveResourceUri(context, R.raw.win)

        fun astonishedSoundUri(context: Context): Uri = resolveResourceUri(context, R.raw.astonished)

        fun amazingSoundUri(context: Context): Uri = resolveResourceUri(context, R.raw.amazing)

        private fun resolveResourceUri(context: Context, resourceId: Int): Uri {
            val path = Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" +
                        context.packageName +
                        File.separator +
                        resourceId
            )
            return path
        }
    }

}
