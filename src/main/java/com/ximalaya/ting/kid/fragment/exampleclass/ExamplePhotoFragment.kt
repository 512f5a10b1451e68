/*
 * Runs a capture, crop and upload loop for one example unit item. One second after the view is
 * created, a black cover view spreads out in a circular reveal, and then the system camera opens
 * and writes to a cache file. A good photo goes to PhotoCropFragment. A cropped result is
 * forwarded to ExamplePhotoUploadFragment together with the unit item and a last-item flag. A
 * cancelled crop or a successful upload reopens the camera, while a cancelled capture or any other
 * upload result leaves the screen. Completion calls and next-item calls go to the previous
 * fragment when it implements IExampleItemNavigator.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewAnimationUtils
import com.miroria.pad.tingkid.R
import com.ximalaya.ting.kid.baseutils.Logger2
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem
import com.ximalaya.ting.kid.fragment.BaseLandscapeFragment
import com.ximalaya.ting.kid.fragment.PhotoCropFragment
import com.ximalaya.ting.kid.util.FileUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.hypot

class ExamplePhotoFragment : BaseLandscapeFragment() {

    /**
     * Content URI of the file the camera writes to. It is set in launchCamera and read back in
     * onActivityResult, because the capture result's data intent is not used.
     */
    private var captureUri: Uri? = null
    /**
     * Unit item taken from the arguments or from a new intent. It can stay null, and then
     * reportItemComplete sends id 0 and isLastItem returns false.
     */
    private var unitItem: ExampleUnitItem? = null
    /**
     * The pending one-second timer from onViewCreated. It is disposed in onDestroyView so the
     * reveal and the camera launch do not run against a destroyed view.
     */
    private var disposable: Disposable? = null

    /**
     * Every launch reuses the same cache file name. Any exception, including a missing camera app,
     * shows the no_camera toast and pops back.
     */
    private fun launchCamera() {
        try {
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val cameraFile = FileUtils.getCacheImageFile(
                activity,
                "example_photo_original_file.jpg"
            )
            captureUri = FileUtils.getFileUri(activity, cameraFile)
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
            // 1281：拍照
            startActivityForResult(captureIntent, 1281)
            //禁止打开拍照的窗口动画
            activity.overridePendingTransition(0,0)
        } catch (e: Exception) {
            showToastFromRes(R.string.no_camera)
            popBack2()
            e.printStackTrace()
        }
    }

    private fun revealThenLaunchCamera() {
        revealView {
            launchCamera()
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_example_photo
    }

    override fun shouldShowLoading(): Boolean {
        return false
    }

    /**
     * A reused instance reads the unit item from the new intent's extras. It returns true in every
     * case.
     */
    override fun handleNewIntent(newIntent: Intent?): Boolean {
        readArguments(newIntent?.extras)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The black cover stays visible while the camera is open. After returning it is hidden
        // through postTask, so the change runs after this callback.
        hideBlackViewLater()
        if (requestCode == 1281) {
            if (resultCode == Activity.RESULT_OK) {
                // The photo is read from captureUri. If that URI is null, cropImage starts
                // nothing.
                cropImage(captureUri)
            } else {// 这里一律返回上一个页面
                popBack2()

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments(arguments)
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onFragmentResult(requestCode, resultCode, data)
        Logger2.log(logTag, "onFragmentResult requestCode=$requestCode resultCode=$resultCode >>>> ")
        // 1282：裁剪，1283：上传
        if (requestCode == 1282) {
            if (resultCode == Activity.RESULT_OK) {
                // The crop result intent is reused as the upload request: its extras are kept, and
                // only its target class and two extras are set. If the result data is null,
                // nothing starts.
                data?.let {
                    it.setClass(activity, ExamplePhotoUploadFragment::class.java)
                    it.putExtra("extra_is_last_item", isLastItem())
                    it.putExtra("extra_example_unit_item", unitItem)
                    startFragmentForResult2(it, 1283)
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled crop returns to the camera for a retake instead of leaving the
                // screen.
                launchCamera()
            }
        } else if (requestCode == 1283) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful upload reopens the camera for the next photo. Any other upload
                // result closes this screen.
                launchCamera()
            } else {// 返回上一级
                popBackNow()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideTitleBar2()
        // The callback is observed on the main thread because revealView touches views.
        disposable = Single.timer(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                revealThenLaunchCamera()
            }
    }

    /**
     * Does nothing unless the previous fragment implements IExampleItemNavigator. A missing unit
     * item is reported as id 0.
     */
    fun reportItemComplete(timeConsumed: Int) {
        val target = previousFragment
        if (target is IExampleItemNavigator) {
            target.onItemComplete(unitItem?.id ?: 0L, timeConsumed)
        }
    }

    fun onNextItem() {
        val target = previousFragment
        if (target is IExampleItemNavigator) {
            target.onNextItem()
        }
    }

    private fun cropImage(uri: Uri?) {
        if (uri == null) {
            return
        }
        val intent = Intent(activity, PhotoCropFragment::class.java)
        intent.putExtra("crop_image_extra_source", uri)
        startFragmentForResult2(intent, 1282)
    }

    /**
     * On Lollipop and later, the cover grows as a circle from its centre out to the corner
     * distance. For a 1280 by 720 view, the centre is (640, 360) and the end radius is hypot(640,
     * 360), about 734.3, which reaches every corner. onEnd runs after the 300 ms animation ends.
     * On older versions the cover appears at once and onEnd runs immediately.
     */
    private fun revealView(onEnd: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val centerX: Int = requireView().findViewById<View>(R.id.viewBlack).width / 2
            val centerY: Int =
                requireView().findViewById<View>(R.id.viewBlack).height / 2
            val endRadius: Float = hypot(centerX.toDouble(), centerY.toDouble()).toFloat()
            val circular: Animator =
                ViewAnimationUtils.createCircularReveal(
                    requireView().findViewById<View>(R.id.viewBlack),
                    centerX,
                    centerY,
                    0f,
                    endRadius
                )
            circular.addListener(RevealAnimatorListener(onEnd, this))
            requireView().findViewById<View>(R.id.viewBlack).visibility = View.VISIBLE
            circular.duration = 300
            // The hardware layer is only kept for the length of the animation.
            // RevealAnimatorListener resets it to none when the animation ends.
            requireView().findViewById<View>(R.id.viewBlack).setLayerType(
                View.LAYER_TYPE_HARDWARE,
                null
            )
            circular.start()
        } else {
            requireView().findViewById<View>(R.id.viewBlack).visibility = View.VISIBLE
            onEnd()
        }
    }

    /**
     * Asks the navigator, passing the item's instructionId and id. Returns false when there is no
     * navigator or no unit item.
     */
    private fun isLastItem(): Boolean {
        var isLastItem = false
        val target = previousFragment
        if (target is IExampleItemNavigator && unitItem != null) {
            isLastItem = target.isLastItem(unitItem!!.instructionId, unitItem!!.id)
        }
        return isLastItem
    }

    private fun readArguments(args: Bundle?) {
        if (args == null) {
            return
        }
        // Overwrites unitItem with whatever the bundle holds, which is null when the key is
        // absent.
        unitItem = args.getParcelable("extra_example_unit_item")
    }

    private fun hideBlackViewLater() {
        postTask {
            requireView().findViewById<View>(R.id.viewBlack).visibility = View.INVISIBLE
        }
    }

    /**
     * onEnd runs before the layer is reset. The view lookup is null-safe, so a fragment whose view
     * is already gone is tolerated.
     */
    class RevealAnimatorListener(
        private val onEnd: () -> Unit,
        private val fragment: ExamplePhotoFragment
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            onEnd()
            fragment.view?.findViewById<View>(R.id.viewBlack)?.setLayerType(
                View.LAYER_TYPE_NONE,
                null
            )
        }

        override fun onAnimationStart(animation: Animator) {}
    }

}
