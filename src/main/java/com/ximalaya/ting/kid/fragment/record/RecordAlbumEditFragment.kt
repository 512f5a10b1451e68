/*
 * Lets the user create a new album or edit and delete an existing one: a nonzero album id in the
 * arguments selects edit mode, which loads the album into the form. Tapping the cover starts a
 * chain: storage permission, gallery pick (request 0), system crop into a temp file (request 2),
 * compression, then three upload calls. That chain ends with a server cover path stored in
 * coverPath. The release button is enabled only while validateInput accepts the name and
 * coverPath, and it calls create or update. Both then go through finishWithResult, which updates
 * the previous screen and pops. Delete and exit go through dialogs whose clicks return through
 * onDialogClick.
 */
package com.ximalaya.ting.kid.fragment.record

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.jaltalor.platform.utils.DensityUtils
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory
import com.ximalaya.ting.kid.domain.exception.CodedException
import com.ximalaya.ting.kid.domain.model.upload.FollowAlbum
import com.ximalaya.ting.kid.domain.model.upload.Upload
import com.ximalaya.ting.kid.domain.model.upload.UploadToken
import com.ximalaya.ting.kid.domain.rx.upload.UgcAlbumDetailTask
import com.ximalaya.ting.kid.domain.service.TingService
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback
import com.ximalaya.ting.kid.permission.PermissionManager
import com.ximalaya.ting.kid.util.BitmapUtils
import com.ximalaya.ting.kid.widget.AlbumTagImageView
import com.ximalaya.ting.kid.widget.DeleteRecordAlbumDialog
import com.ximalaya.ting.kid.widget.dialog.GoBackRecordDialog
import java.io.File
import java.net.URI
import java.net.URISyntaxException
import javax.inject.Inject

class RecordAlbumEditFragment : SlideTitleFragment(), BaseDialogFragmentCallback {

    /**
     * Injected in onViewCreated only in edit mode; onRetry uses it to fetch the album that
     * bindAlbum shows.
     */
    @Inject
    lateinit var getRecordAlbumDetail: UgcAlbumDetailTask

    /**
     * Missing arguments or a missing key give 0, which every branch in this class treats as
     * creating a new album; any other value means editing that album.
     */
    private val albumId: Long by lazy {
        arguments?.getLong(KEY_ALBUM_ID) ?: 0
    }

    /**
     * Created once and reused, so the isAdded check in showDeleteDialog can tell that this same
     * instance is already on screen.
     */
    private val deleteDialog: DeleteRecordAlbumDialog by lazy {
        DeleteRecordAlbumDialog()
    }

    private val exitDialog: GoBackRecordDialog by lazy {
        GoBackRecordDialog()
    }

    /**
     * Shared by the name and intro fields, so every edit to either one recomputes whether the
     * release button is enabled.
     */
    private val inputWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            setReleaseEnabled(validateInput())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * Server cover path, set by bindAlbum from the loaded album or by uploadCoverFile after an
     * upload; while empty, validateInput keeps release disabled.
     */
    private var coverPath = ""

    override fun isSwipeEnabled() = false

    override fun getContentLayoutId() = R.layout.fragment_record_album_edit

    /**
     * Only edit mode has data to load, so only then does the loading state appear until bindAlbum
     * calls showContent.
     */
    override fun shouldShowLoading() = albumId != 0L

    /**
     * Sets the id before executing; success fills the form, failure shows the network error view.
     */
    override fun onRetry() {
        getRecordAlbumDetail.setAlbumId(albumId)
        getRecordAlbumDetail.execute({
            bindAlbum(it)
        }, {
            showNetworkError()
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Edit mode adds a red delete action to the title bar; a new album hides the cover edit
        // label because it has no cover yet.
        if (albumId != 0L) {
            tingApplication.appComponent.inject(this)
            val txtExtra = TextView(context)
            txtExtra.text = getString(R.string.delete)
            txtExtra.textSize = 16f
            txtExtra.setPadding(0, 0, DensityUtils.dp2px(16f), 0)
            txtExtra.setTextColor(ContextCompat.getColor(context!!, R.color.option_error))
            txtExtra.setOnClickListener {
                showDeleteDialog()
            }
            setRightExtraView(txtExtra)
        } else {
            view.findViewById<TextView>(R.id.tvEditCover).visibility = View.GONE
        }
        view.findViewById<AlbumTagImageView>(R.id.imgAlbumCover).setOnClickListener {
            requestStoragePermission()
        }
        // One button serves both modes, chosen by albumId at click time.
        view.findViewById<TextView>(R.id.tvReleaseAlbum).setOnClickListener {
            if (albumId == 0L) {
                createAlbum()
            } else {
                updateAlbum()
            }
        }
        view.findViewById<EditText>(R.id.editName).addTextChangedListener(inputWatcher)
        view.findViewById<EditText>(R.id.editInfo).addTextChangedListener(inputWatcher)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled picks or crops return a non-OK code and are ignored, leaving the current cover
        // unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            0 -> {
                val imageUri = data!!.data
                if (imageUri == null || imageUri.scheme == null || TextUtils.isEmpty(imageUri.path)) {
                    showToastFromRes(R.string.upload_fail)
                    return
                }
                // Since Android N, a file URI handed to another app is rejected, so file URIs are
                // rewrapped through getFileUri before going to the crop activity; content URIs
                // pass through.
                val uri = if (imageUri.scheme == "file") {
                    getFileUri(File(imageUri.path))
                } else {
                    imageUri
                }
                cropImage(uri)
            }
            2 -> {
                // The crop activity wrote its output to the temp file named in cropImage, so the
                // result is read from that file rather than from data; the compressed copy is what
                // gets uploaded.
                BitmapUtils.compressImageAsync(Uri.fromFile(getCoverFile(COVER_TEMP_FILE)), object : BitmapUtils.CompressCallback {

                    override fun onSuccess(uri: Uri) {
                        uploadFace(uri)
                    }

                    override fun onError() {
                        showToastFromRes(R.string.upload_fail)
                    }
                })
            }
        }
    }

    /**
     * Always consumes back; the screen is left only through the exit dialog's negative button.
     */
    override fun onBackPressed(): Boolean {
        showExitDialog()
        return true
    }

    private fun bindAlbum(album: FollowAlbum) {
        // coverPath must be set before setText, because setText fires inputWatcher, which
        // validates against coverPath and enables release.
        coverPath = album.coverPath
        view!!.findViewById<EditText>(R.id.editName).setText(album.title)
        view!!.findViewById<EditText>(R.id.editInfo).setText(album.shortInfo)
        GlideRequestFactory.withFragment(this)
                .load(album.coverPath)
                .into(view!!.findViewById<ImageView>(R.id.imgAlbumCover))
        view!!.findViewById<View>(R.id.tvEditCover).visibility = View.VISIBLE
        validateInput()
        showContent()
    }

    private fun requestStoragePermission() {
        // Write access is requested as well because the crop output goes to a file that
        // getCoverFile may place on external storage.
        PermissionManager.withFragmentActivity(activity)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request { isGranted, grantedList, deniedList ->
                    if (isGranted) {
                        openGallery()
                    } else {
                        showToastFromRes(R.string.permission_deny_perm_read_sdcard)
                    }
                }
    }

    /**
     * Example: an empty name returns false silently; a 31-character name shows a toast and returns
     * false; "abc" with an empty coverPath returns false. Over 30 characters, the toast repeats on
     * every keystroke.
     */
    private fun validateInput(): Boolean {
        if (getAlbumName().isEmpty()) {
            return false
        }
        if (getAlbumName().length>30) {
            showToast2(getString(R.string.ugc_album_name_too_length))
            return false
        }
        return coverPath.isNotEmpty()
    }

    private fun getAlbumName() = view!!.findViewById<EditText>(R.id.editName).text.toString()

    private fun getAlbumIntro() = view!!.findViewById<EditText>(R.id.editInfo).text.toString()

    private fun getFileUri(file: File): Uri {
        // On N and above a content URI is built through FileProvider, but only while the fragment
        // has an activity; otherwise a plain file URI is returned.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity != null) {
            FileProvider.getUriForFile(activity!!, "com.ximalaya.ting.kid.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * Returns null for an empty name, or when storage is not mounted and no activity is attached.
     * If a plain file sits at the directory path, it is deleted and replaced by a directory.
     */
    private fun getCoverFile(fileName: String): File? {
        if (TextUtils.isEmpty(fileName)) {
            return null
        }
        var baseFileDir: File? = null
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            baseFileDir = File(Environment.getExternalStorageDirectory().toString() + "/kid/images")
        } else {
            val activity = activity
            if (activity != null) {
                baseFileDir = activity.cacheDir
            }
        }
        if (baseFileDir == null) {
            return null
        }
        if (!baseFileDir.exists()) {
            baseFileDir.mkdirs()
        } else if (baseFileDir.isFile) {
            baseFileDir.delete()
            baseFileDir.mkdirs()
        }
        return File(baseFileDir, fileName)
    }

    private fun uploadFace(uri: Uri) {
        try {
            // File(URI) accepts only file URIs, so this relies on the compressor returning one; a
            // malformed URI is only logged and the upload silently does not start.
            val file = File(URI(uri.toString()))
            // Upload step one: get a token for this file; uploadCover continues with it.
            getAccountService().getUploadFaceToken(file, object : TingService.Callback<UploadToken> {

                override fun onSuccess(data: UploadToken) {
                    uploadCover(data, file)
                }

                override fun onError(error: Throwable) {
                    showToastFromRes(R.string.upload_album_cover_fail)
                }

                override fun onCancel() {
                }
            })
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
    }

    private fun openGallery() {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_PICK
            intent.type = "image/*"
            // Request code 0 routes the picked image to the first branch of onActivityResult; a
            // missing picker is only logged.
            startActivityForResult(intent, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun cropImage(uri: Uri) {
        // Requests a square crop scaled to 640 by 640 JPEG, written to the temp file instead of
        // returned in the Intent (return-data false). The crop result comes back as request 2.
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 640)
        intent.putExtra("outputY", 640)
        intent.putExtra("scale", true)
        intent.putExtra("scaleUpIfNeeded", true)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCoverFile(COVER_TEMP_FILE)))
        intent.putExtra("return-data", false)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        // The MIUI gallery provider does not accept the URI grant flags
        if (!uri.toString().toLowerCase().contains("content://com.miui.gallery.open")) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        try {
            // Devices with no activity for this crop action throw here; the throw is caught and
            // shown as a toast.
            startActivityForResult(intent, 2)
        } catch (e: Throwable) {
            showToast2("图片加载失败")
        }
    }

    private fun uploadCover(token: UploadToken, file: File) {
        // Upload step two sends the file bytes. On error or cancel, the cover view goes back to
        // the default image, but coverPath keeps any earlier value.
        getAccountService().uploadPic(token.token, file, object : TingService.Callback<Upload> {

            override fun onSuccess(upload: Upload) {
                uploadCoverFile(upload, file, token)
            }

            override fun onError(error: Throwable) {
                showToastFromRes(R.string.upload_album_cover_fail)
                view!!.findViewById<AlbumTagImageView>(R.id.imgAlbumCover)
                        .setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pic_create_album_default))
            }

            override fun onCancel() {
                showToastFromRes(R.string.upload_album_cover_fail)
                view!!.findViewById<AlbumTagImageView>(R.id.imgAlbumCover)
                        .setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pic_create_album_default))
            }
        })
    }

    private fun uploadCoverFile(upload: Upload, file: File, token: UploadToken) {
        val fileName = file.name
        // Takes everything after the first dot: "kids_upload_album_cover.jpg" gives "jpg",
        // "a.b.jpg" gives "b.jpg", and a name with no dot gives the whole name because indexOf
        // returns -1.
        val suffix = fileName.substring(fileName.indexOf(".") + 1)
        // Upload step three registers the uploaded file using the context and server from step
        // two, and the server answers with the cover path string.
        getAccountService().createFile(upload.ctx, upload.serverIp, token.token,
                file.length().toString(), suffix, object : TingService.Callback<String> {
            override fun onSuccess(data: String?) {
                // Posted to run on the fragment's task queue; a null result becomes an empty
                // coverPath, which keeps release disabled.
                postTask {
                    coverPath = data ?: ""
                    GlideRequestFactory.withFragment(this@RecordAlbumEditFragment)
                            .load(data)
                            .into(view!!.findViewById<ImageView>(R.id.imgAlbumCover))
                    view!!.findViewById<View>(R.id.tvEditCover).visibility = View.VISIBLE
                    setReleaseEnabled(validateInput())
                }
            }

            override fun onError(error: Throwable) {
                showToastFromRes(R.string.upload_album_cover_fail)
                view!!.findViewById<AlbumTagImageView>(R.id.imgAlbumCover)
                        .setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pic_create_album_default))
            }

            override fun onCancel() {
            }
        })
    }

    private fun createAlbum() {
        // Only a CodedException shows its message; any other error fails without feedback and the
        // screen stays open.
        getContentService().createUgcAlbum(getAlbumName(), getAlbumIntro(), coverPath, object : TingService.CallbackAdapter<Boolean>() {

            override fun handleSuccess(b: Boolean) {
                finishWithResult()
            }

            override fun handleError(e: Throwable) {
                if (e is CodedException){
                    showToast2(e.message)
                }
            }
        })
    }

    private fun updateAlbum() {
        // Same flow as createAlbum, but targets the existing albumId.
        getContentService().updateUgcAlbum(albumId, getAlbumName(), getAlbumIntro(), coverPath, object : TingService.CallbackAdapter<Boolean>() {
            override fun handleSuccess(b: Boolean) {
                finishWithResult()
            }

            override fun handleError(e: Throwable) {
                if (e is CodedException){
                    showToast2(e.message)
                }
            }
        })
    }

    private fun deleteAlbum() {
        // A new album has nothing on the server, so delete just leaves the screen.
        if (albumId == 0L) {
            popBack2()
            return
        }
        showLoadingDialog()
        getContentService().delUgcAlbumById(albumId, object : TingService.CallbackAdapter<Boolean>() {

            override fun handleSuccess(b: Boolean) {
                postTask {
                    dismissLoadingDialog()
                    if (b) {
                        showToastFromRes(R.string.t_delete_success)
                        val fragment = getPreviousFragment()
                        // Navigation depends on the previous screen. The manage screen switches to
                        // its album tab and this screen pops. The detail screen would still show
                        // the deleted album, so the manage screen is restarted with clear-top and
                        // a marker extra. Any other type gets no navigation.
                        when (fragment) {
                            is RecordManageFragment -> {
                                fragment.showAlbumTab()
                                popBack2()
                            }
                            is AlbumRecordDetailFragment -> {
                                val intent = Intent(getActivity(), RecordManageFragment::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.putExtra("arg:from_album_edit", 1)
                                startFragment(intent)
                            }
                        }
                    } else {
                        dismissLoadingDialog()
                        showToastFromRes(R.string.t_delete_failure)
                    }
                }
            }

            override fun handleError(e: Throwable) {
                postTask {
                    dismissLoadingDialog()
                    showToastFromRes(R.string.t_delete_failure)
                }
            }
        })
    }

    private fun finishWithResult() {
        // Posted so the previous screen is refreshed before this one pops: the manage screen shows
        // its album tab, and the album detail screen reloads.
        postTask {
            val fragment = getPreviousFragment()
            when (fragment) {
                is RecordManageFragment -> {
                    fragment.showAlbumTab()
                }
                is AlbumRecordDetailFragment -> {
                    fragment.refreshAlbumDetail()
                }
            }
            popBack2()
        }
    }

    /**
     * Enabled state and text colour are set together so the button's look always matches whether a
     * tap will act.
     */
    private fun setReleaseEnabled(enable: Boolean) {
        view!!.findViewById<TextView>(R.id.tvReleaseAlbum).isEnabled = enable
        view!!.findViewById<TextView>(R.id.tvReleaseAlbum)
                .setTextColor(if (enable)
                    ContextCompat.getColor(context!!, R.color.bright_foreground_light)
                else
                    ContextCompat.getColor(context!!, R.color.dim_foreground_light))
    }

    private fun showDeleteDialog() {
        if (deleteDialog.isAdded) return
        // Uses the current, possibly unsaved, name from the field rather than the loaded title.
        deleteDialog.setAlbumTitle(view!!.findViewById<EditText>(R.id.editName).text.toString())
        showDialog2(deleteDialog, REQ_CODE_DELETE_ALBUM)
    }

    private fun showExitDialog() {
        if (exitDialog.isAdded) return
        showDialog2(exitDialog, REQ_CODE_EXIT)
    }

    override fun getTitleRes() = R.string.upload_edit_album

    override fun onDialogShow(dialog: BaseDialogFragment?) {}

    /**
     * Dispatch is by dialog type: a positive click on the delete dialog deletes, a negative click
     * on the exit dialog leaves, and all other clicks keep the screen open.
     */
    override fun onDialogClick(dialog: BaseDialogFragment?, which: Int) {
        if (dialog is DeleteRecordAlbumDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                deleteAlbum()
            }
        } else if (dialog is GoBackRecordDialog) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                popBack2()
            }
        }
    }

    override fun onDialogCancel(dialog: BaseDialogFragment?) {}

    override fun onDialogDismiss(dialog: BaseDialogFragment?) {}

    companion object {

        /**
         * Passed to showDialog2 along with each dialog; onDialogClick tells the dialogs apart by
         * type, not by these codes.
         */
        private const val REQ_CODE_DELETE_ALBUM = 1

        private const val REQ_CODE_EXIT = 3

        /**
         * Fixed name shared by the crop output and the compression input, so each new pick
         * overwrites the previous temp cover.
         */
        private const val COVER_TEMP_FILE = "kids_upload_album_cover.jpg"

        /**
         * Argument key read by albumId; its absence means create mode.
         */
        private const val KEY_ALBUM_ID = "arg:album_id"
    }
}
