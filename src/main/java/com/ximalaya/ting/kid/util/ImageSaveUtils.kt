/*
 * Saves a bitmap as a JPEG under the public Pictures/ting_kid directory. The work runs on an io
 * thread, and the path goes to the observer on the main thread. Before the observer sees the path,
 * a media scan is started for the file so the media store indexes it.
 */
package com.ximalaya.ting.kid.util

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.baseutils.Logger2
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class ImageSaveUtils {

    companion object {

        private fun createImageFile(): File {
            val storageDir = File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                ), "/ting_kid/"
            )
            // Names differ only by millisecond timestamp. Two saves in the same millisecond share
            // a name.
            val imageName = "ting_kid_" + System.currentTimeMillis() + "_pic.jpg"
            return File(storageDir, imageName)
        }


        private fun onScanCompleted(path: String?, uri: Uri?) {
            Logger2.debug("ImageSaveUtils", "onScanCompleted path=$path uri=$uri")
        }

        /**
         * A null bitmap ends the Single with an error. A throwable raised here, such as an
         * IOException from createNewFile, also reaches the observer's onError through
         * Single.create.
         */
        private fun saveBitmapToFile(bitmap: Bitmap?, emitter: SingleEmitter<String>) {
            if (bitmap == null) {
                emitter.onError(Throwable("bitmap is null"))
                return
            }
            val imageFile = createImageFile()
            val imagePath = imageFile.absolutePath
            if (!imageFile.exists()) {
                if (imageFile.parentFile != null) {
                    imageFile.parentFile.mkdirs()
                }
                imageFile.createNewFile()
            } else {
                imageFile.deleteOnExit()
            }
            BitmapUtils.saveBitmap(bitmap, imagePath)
            // Success is emitted right after BitmapUtils.saveBitmap returns.
            emitter.onSuccess(imagePath)
        }

        // Lets the media store pick up the saved image
        private fun scanMediaFile(path: String) {
            // The scan result is only logged.
            MediaScannerConnection.scanFile(
                TingApplication.getAppContext(), arrayOf(path),
                null) { p, uri -> onScanCompleted(p, uri) }
        }

        private fun scanSavedFile(path: String) {
            scanMediaFile(path)
        }

        /**
         * doOnSuccess comes after observeOn, so the scan starts on the main thread just before
         * result.onSuccess.
         */
        fun saveBitmap(bitmap: Bitmap?, result: SingleObserver<String>) {
            Single.create(SingleOnSubscribe<String> { emitter -> saveBitmapToFile(bitmap, emitter) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { path -> scanSavedFile(path) }
                .subscribe(result)
        }
    }
}
