/*
 * Lets the user pick a gallery image and reads a QR code from it, reporting the outcome through
 * OnPhotoParseCallback. The factory start() launches the picker under a fixed request code and
 * returns a parser, which the caller must keep and pass its own onActivityResult arguments to.
 * handleActivityResult drops other request codes, turns a non-OK result into onCancel, and
 * otherwise resolves the content Uri to a file path through a MediaStore query. The path is then
 * decoded through QrCodeUtil into onSuccess with the text, while failures along the way go to
 * onError with a reason.
 */
package com.ximalaya.ting.kid.zxing

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import com.google.zxing.NotFoundException
import com.ximalaya.ting.kid.util.QrCodeUtil

/**
 * 从图片中读取二维码内容
 */
class PhotoQrParser private constructor(
    private val activity: Activity,
    /**
     * 回调接口
     */
    private val callback: OnPhotoParseCallback
) {

    /**
     * 解析图片中的二维码内容
     *
     * @param photoPath 图片文件的绝对路径
     */
    private fun decodePhotoFile(photoPath: String) {
        try {
            if (TextUtils.isEmpty(photoPath)) {
                reportError("photoPath is empty")
                return
            }

            // Decode chain: file to Bitmap, Bitmap to the binary form the decoder takes, then
            // decode; an exception at any step lands in the catch below.
            val original = BitmapFactory.decodeFile(photoPath)
            val binaryBitmap = QrCodeUtil.toBinaryBitmap(original)
            val qrCode = QrCodeUtil.decodeQrCode(binaryBitmap)
            callback.onSuccess(qrCode)
        } catch (e: Exception) {
            e.printStackTrace()
            // NotFoundException means the decoder saw no QR code, so it gets a message naming the
            // path; any other exception forwards its own message, which may be null.
            if (e is NotFoundException) {
                reportError("Not found QR code in photo: $photoPath")
            } else {
                reportError(e.message)
            }
        }
    }

    /**
     * 读取图片文件路径
     */
    private fun readPhotoPathFromUri(uri: Uri) {
        // Only the DATA column, the file path, is requested.
        val photoPathColumn =
            arrayOf(MediaStore.MediaColumns.DATA)

        val cursor: Cursor? =
            activity.contentResolver.query(uri, photoPathColumn, null, null, null)
        if (cursor == null) {
            callback.onError("Can't query the record")
            return
        }

        // Each early exit closes the cursor before reporting, so no exit path leaves it open.
        if (!cursor.moveToFirst()) {
            cursor.close()
            callback.onError("Failed to moveToFirst()")
            return
        }

        val columnIndex =
            cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
        // getColumnIndex returns -1 when the column is not in the result.
        if (columnIndex == -1) {
            cursor.close()
            callback.onError("Can't query the field")
            return
        }

        val photoPath = cursor.getString(columnIndex)
        if (TextUtils.isEmpty(photoPath)) {
            cursor.close()
            callback.onError("Can't get the field value: _data")
            return
        }

        cursor.close()

        // The cursor is already closed, so it is not held during the image decode.
        this.decodePhotoFile(photoPath)
    }


    /**
     * 处理调用图库的返回结果
     *
     *
     * @see Activity.onActivityResult
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with other request codes belong to other callers of the host activity and are
        // ignored without a callback.
        if (requestCode != REQUEST_PICK_PHOTO) {
            return
        }



        // Any result code other than RESULT_OK, not only RESULT_CANCELED, is reported as a cancel.
        if (resultCode != Activity.RESULT_OK) {
            //取消
            callback.onCancel()
            return
        }


        // The string form is used only for the emptiness test; the Uri itself is read again below.
        var url: String? = null
        if (data != null && data.data != null) {
            url = data.data.toString()
        }

        if (TextUtils.isEmpty(url)) {
            this.callback.onError("Uri is null")
            return
        }

        // data and its Uri are non-null here, because an empty url has already returned above.
        val uri = data!!.data
        this.readPhotoPathFromUri(uri!!)
    }


    /**
     * PhotoQrParser的静态工厂类
     */
    companion object PhotoQrParserFactory {

        /**
         * handleActivityResult matches on this code, so it must differ from other request codes
         * the host activity uses.
         */
        private const val REQUEST_PICK_PHOTO = 4377

        /**
         * 启动图片选择器
         */
        fun start(activity: Activity, callback: OnPhotoParseCallback): PhotoQrParser {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

            activity.startActivityForResult(
                Intent.createChooser(intent, null),
                REQUEST_PICK_PHOTO
            )
            // The parser is created after the picker is launched; the caller must store it to
            // receive the result.
            return PhotoQrParser(activity, callback)
        }


    }

    /**
     * Passes the message straight to the callback's onError.
     */
    fun reportError(message: String?) {
        this.callback.onError(message)
    }
}
