/*
 * Previews a cropped photo, then uploads it as the answer to an example unit item. The photo Uri
 * and the ExampleUnitItem come from the arguments. Once the photo has been compressed, the preview
 * is shown. A logged-in user then goes through a chain of callbacks: upload token, picture upload,
 * file creation, then PostExampleUnitItemTask. Any failure shows a retry layout. Success reports
 * the stars to ExamplePhotoFragment and, after 2 seconds, shows the play-control finish state with
 * a sound. Logged-out users skip the upload and only see that finish state.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.ScreenUtils
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem
import com.ximalaya.ting.kid.domain.model.example.ExampleUploadUnitItem
import com.ximalaya.ting.kid.domain.model.upload.Upload
import com.ximalaya.ting.kid.domain.model.upload.UploadToken
import com.ximalaya.ting.kid.domain.rx.example.PostExampleUnitItemTask
import com.ximalaya.ting.kid.domain.service.TingService
import com.ximalaya.ting.kid.fragment.BaseLandscapeFragment
import com.ximalaya.ting.kid.util.BitmapUtils
import com.ximalaya.ting.kid.widget.example.ExamplePlayCtlView
import com.ximalaya.ting.kid.xmplayeradapter.AndroidMediaPlayerWrapper
import java.io.File
import java.net.URI
import java.net.URISyntaxException
import javax.inject.Inject

class ExamplePhotoUploadFragment : BaseLandscapeFragment() {

    /**
     * This field is injected in onViewCreated, so it must not be used before then. onDestroyView
     * stops it.
     */
    @Inject
    lateinit var postExampleItemInfo: PostExampleUnitItemTask


    /**
     * Null when the argument is missing or is not a Uri.
     */
    private var photoUri: Uri? = null

    private var exampleUnitItem: ExampleUnitItem? = null

    /**
     * Created on first access; if nothing played before, that first access is the release call in
     * onDestroyView.
     */
    private val playerAdapter by lazy { AndroidMediaPlayerWrapper() }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments(arguments)
    }

    private fun readArguments(arguments: Bundle?) {
        arguments?.let {
            // The value is stored under the key "crop_image_output_file.jpg"; the as? cast drops
            // any Parcelable that is not a Uri.
            photoUri = it.getParcelable<Parcelable>("crop_image_output_file.jpg") as? Uri
            exampleUnitItem = it.getParcelable<ExampleUnitItem>("extra_example_unit_item")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        playerAdapter.release()
        postExampleItemInfo.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must come before any code that reaches postExampleItemInfo.
        tingApplication.appComponent.inject(this)
        setGestureEnabled(false)
        bindViewListeners()
        showLoadingDialog()
        // Whether compression succeeds or fails, the flow moves on to the preview and the
        // submission.
        compressPhotoThen({ showPhotoPreview() }, { showPhotoPreview() })
    }

    private fun bindViewListeners() {
        requireView().findViewById<ImageView>(R.id.imgClassBack).setOnClickListener {
            popBack2()
        }
        requireView().findViewById<ExamplePlayCtlView>(R.id.playCtlView)
            .playCtlListener = object : ExamplePlayCtlView.OnPlayCtlListener {
                // Returns RESULT_OK to the previous fragment and closes this screen.
                override fun againClick() {
                    setResultCode(Activity.RESULT_OK)
                    popBack2()
                }

                // This acts only when the fragment underneath is ExamplePhotoFragment.
                override fun nextClick() {
                    val parent = getPreviousFragment()
                    if (parent is ExamplePhotoFragment) {
                        parent.onNextItem()
                    }
                }

                override fun continueClick() {
                }

                override fun leaveClick() {
                }
            }

        // Retry hides the error layout and runs the login check and upload again.
        requireView().findViewById<TextView>(R.id.ivUploadAgain).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.llUploadError).visibility = View.GONE
            submitIfLoggedIn()
        }
    }

    /**
     * Compression callbacks go through postTask. With a null photoUri, error runs at once, on the
     * calling thread.
     */
    private fun compressPhotoThen(success: () -> Unit, error: () -> Unit) {
        photoUri?.let {
            BitmapUtils.compressImageAsync(
                it,
                object : BitmapUtils.CompressCallback {
                    override fun onSuccess(uri: Uri) {
                        postTask { success() }
                    }

                    override fun onError() {
                        postTask { error() }
                    }
                })
        } ?: run { error() }
    }

    private fun showPhotoPreview() {
        GlideRequestFactory.withFragment(this@ExamplePhotoUploadFragment)
            .load(photoUri)
            .apply {
                // Disk and memory caches are bypassed, so the picture is always decoded from the
                // file. Corners are rounded by 22dp.
                cacheStrategy(DiskCacheStrategy.NONE)
                skipMemoryCacheOption(true)
                transformBitmap(RoundedCorners(ScreenUtils.dpToPx(activity, 22f)))
            }
            .into(requireView().findViewById<ImageView>(R.id.ivPhoto))

        submitIfLoggedIn()
    }

    private fun submitIfLoggedIn() {
        // Logged-out users get no upload; the loading dialog closes and the result view appears
        // 2000 ms later.
        if (!accountService.hasLogin()) {
            dismissLoadingDialog()
            postTaskDelayed({ showPlayCtlResult() }, 2000)
            return
        }
        // The loading dialog is shown again here because a retry starts after it was dismissed.
        showLoadingDialog()
        requestUpload()
    }

    private fun requestUpload() {
        photoUri?.let { requestFaceToken(it) }
            ?: run {
                showToast2("图片不存在，请退出后重试~")
                dismissLoadingDialog()
            }
    }

    /**
     * java.io.File(URI) accepts only an absolute, hierarchical file: URI.
     */
    private fun requestFaceToken(uri: Uri) {
        try {
            val file = File(URI(uri.toString()))
            accountService.getUploadFaceToken(file, object : TingService.Callback<UploadToken> {
                override fun onSuccess(result: UploadToken?) {
                    uploadPicture(result!!, file)
                }

                override fun onError(e: Throwable?) {
                    e?.printStackTrace()
                    showUploadError(e?.message)
                }

                override fun onCancel() {}
            })
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
    }

    private fun uploadPicture(result: UploadToken, file: File) {
        // The returned Upload supplies the ctx and serverIp that createUploadFile needs, together
        // with the same token.
        accountService.uploadPic(result.token, file, object : TingService.Callback<Upload> {
            override fun onSuccess(upload: Upload?) {
                createUploadFile(upload!!, file, result)
            }

            override fun onError(e: Throwable?) {
                e?.printStackTrace()
                showUploadError(e?.message)
            }

            override fun onCancel() {
            }

        })
    }

    private fun createUploadFile(upload: Upload, file: File, result: UploadToken) {
        // The type is the text after the last dot: "photo.jpg" gives "jpg". A name with no dot
        // gives lastIndexOf -1, so substring(0) returns the whole name.
        val type: String = file.name
            .run { substring(lastIndexOf(".") + 1) }
        // The size is passed as the file's byte length in decimal text.
        accountService.createFile(
            upload.ctx, upload.serverIp, result.token,
            file.length().toString(), type, object : TingService.Callback<String> {
                override fun onSuccess(callbackUrl: String?) {
                    submitPictureAnswer(callbackUrl!!)
                }

                override fun onError(e: Throwable?) {
                    e?.printStackTrace()
                    showUploadError(e?.message)
                }

                override fun onCancel() {}
            })
    }

    private fun submitPictureAnswer(callbackUrl: String) {
        val gson = ResponseHandler.gson
        // The answer is serialized as the JSON object {"picture": callbackUrl}.
        val answerMap: Map<String, String> = mapOf(Pair("picture", callbackUrl))
        // This needs the extra_example_unit_item argument to be present.
        val exampleUploadUnitItem = ExampleUploadUnitItem(exampleUnitItem!!)
        exampleUploadUnitItem.answer = gson.toJson(answerMap)
        // finishStatus 1 is sent with every photo answer.
        exampleUploadUnitItem.finishStatus = 1

        val task: PostExampleUnitItemTask = postExampleItemInfo
        task.setUploadItem(exampleUploadUnitItem)
        // A null result is reported as an upload error, the same as a failed task.
        task.execute(
            { result ->
                result?.let { onUploadSuccess(result.stars) }
                    ?: showUploadError("ExampleUploadResult is null.")
            }, { error ->
                showUploadError(error.message)
            }
        )
    }

    /**
     * Only logs and then reveals llUploadError, whose retry button restarts the upload.
     */
    private fun showUploadError(errorMessage: String?) {
        Logger2.log(logTag, "uploadError message=$errorMessage")
        postTask {
            dismissLoadingDialog()
            requireView().findViewById<LinearLayout>(R.id.llUploadError).visibility =
                View.VISIBLE
        }
    }

    private fun onUploadSuccess(stars: Int) {
        Logger2.log(logTag, "uploadSuccess stars=$stars")
        // Loading is dismissed and the stars reach ExamplePhotoFragment before the 2000 ms delay
        // begins.
        postTask {
            dismissLoadingDialog()

            val parent = getPreviousFragment()
            if (parent is ExamplePhotoFragment) {
                parent.reportItemComplete(stars)
            }
            postTaskDelayed({ showPlayCtlResult() }, 2000)
        }
    }

    /**
     * The next label is "完成" when extra_is_last_item is true. It is "下一小节" when that flag is false
     * or missing, and also when there are no arguments.
     */
    private fun showPlayCtlResult() {
        requireView().findViewById<ExamplePlayCtlView>(R.id.playCtlView)
            .setNextText(arguments?.getBoolean("extra_is_last_item")?.let {
                if (it) "完成" else "下一小节"
            } ?: "下一小节")
        requireView().findViewById<ExamplePlayCtlView>(R.id.playCtlView).visibility = View.VISIBLE
        requireView().findViewById<ExamplePlayCtlView>(R.id.playCtlView).showFinishState()
        // 完成提示音
        playerAdapter.playUri(
            context,
            ExampleSounds.factory.amazingSoundUri(activity)
        )
    }

    /**
     * The layout comes from the com.miroria.pad.tingkid R class, not from the R imported above.
     */
    override fun getContentLayoutId(): Int =
        com.miroria.pad.tingkid.R.layout.fragment_example_photo_preview

    /**
     * The base loading view is turned off; this fragment shows and dismisses its own loading
     * dialog.
     */
    override fun shouldShowLoading(): Boolean = false

    override fun hasEnterAnimation(): Boolean = false

}
