/*
 * Wraps one local audio file as an uploadable object and registers a single audio UploadItem for
 * it at construction; pos is not used here.
 */
package com.ximalaya.ting.kid.domain.model.example

import com.ximalaya.ting.android.upload.common.ImageType
import com.ximalaya.ting.android.upload.model.ToUploadObject
import com.ximalaya.ting.android.upload.model.UploadItem

data class ExampleUploadTrack(val pos: Int, val path: String) : ToUploadObject() {
    /**
     * This runs after pos and path are assigned, so the item gets the real path.
     */
    init {
        initUploadItems()
    }

    private fun initUploadItems() {
        val item = UploadItem(path, ImageType.audio.getName(), "audioId", "xxm")
        addUploadItem(item)
    }
}
