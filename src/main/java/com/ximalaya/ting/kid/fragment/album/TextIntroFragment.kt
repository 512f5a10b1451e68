/*
 * Loads an album's text introduction and shows it either as rich text or, when its first image is
 * tall, as a large image view. The album id comes from the arguments in onCreate, and lifecycle
 * and visibility events are passed to a FragmentLazyHelper, which decides when to call fetchData.
 * fetchData requests the introduction, joins its sections into one HTML string, pulls out the
 * image URLs and defers rendering through postTask. There, the dimensions of the first image
 * choose which view is used.
 */
package com.ximalaya.ting.kid.fragment.album

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ximalaya.ting.kid.BaseTitleFragment
import com.ximalaya.ting.kid.baseutils.ContextUtils
import com.ximalaya.ting.kid.domain.model.album.AlbumIntroduction
import com.ximalaya.ting.kid.domain.service.TingService
import com.ximalaya.ting.kid.util.FragmentLazyHelper
import com.ximalaya.ting.kid.widget.RichTextView
import com.ximalaya.ting.kid.widget.largeimage.LargeImageView
import com.ximalaya.ting.kid.widget.largeimage.factory.FilePathImageSource
import com.miroria.pad.tingkid.R
import java.io.File
import java.util.regex.Pattern

class TextIntroFragment
    : BaseTitleFragment(), FragmentLazyHelper.OnFetchData {


    // Stays 0 when the arguments do not carry an id.
    private var albumId = 0L

    private val lazyHelper = FragmentLazyHelper(this);


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The helper receives view creation here and visibility changes in setUserVisibleHint;
        // together these decide when fetchData runs.
        lazyHelper.onViewCreated(savedInstanceState)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_text_intro
    }

    override fun isChildFragment() = true

    override fun isTitleBarEnabled() = false

    // Each call issues a new introduction request.
    override fun fetchData() {
        loadIntroduction()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments!!.run {
            albumId = getLong(ARG_ALBUM_ID, 0)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        lazyHelper.setVisibleToUser(isVisibleToUser)
    }


    companion object {

        private const val ARG_ALBUM_ID = "arg.albumId"

        /**
         * Public alias of the private key, so callers can build arguments under the same key that
         * onCreate reads.
         */
        val argAlbumId = ARG_ALBUM_ID



    }

    // Finds each self-closing tag that starts with "<img " and takes its double-quoted src value,
    // so <img src="a.png" /> yields a.png; tags without such a src are skipped, and URLs keep
    // their order in the text.
    private fun extractImageUrls(s: String): List<String> {
        val pattern = Pattern.compile("<img .+?/>")
        val innerPattern = Pattern.compile("src=\"(.+?)\"")
        val matcher = pattern.matcher(s)
        val urls = ArrayList<String>()
        while (matcher.find()) {
            val innerMatcher = innerPattern.matcher(matcher.group())
            if (innerMatcher.find()) {
                urls.add(innerMatcher.group(1))
            }
        }
        return urls
    }

    private fun loadIntroduction() {
        contentService.getAlbumIntroduction(
            albumId,
            object : TingService.CallbackAdapter<AlbumIntroduction?>() {
                override fun handleError(e: Throwable) {
                    // The callback may arrive after the fragment has lost its context, and nothing
                    // is shown in that case.
                    if (context == null) return
                    showErrorFor(e)
                }

                override fun handleSuccess(result: AlbumIntroduction?) {
                    if (context == null) return
                    // A null result or a null section list is shown as an error instead of an
                    // empty page.
                    if (result?.sections == null) {
                        showErrorFor(IllegalStateException("数据空！"))
                        return
                    }
                    // Sections are joined with no separator, so the sections "a" and "b" become "ab".
                    val htmlText = result.sections!!.joinToString("") { it.content }
                    val imageUrls = extractImageUrls(htmlText)
                    // Rendering is deferred through postTask, and the fragment is passed
                    // explicitly because this code sits inside the callback object.
                    postTask(Runnable { renderIntroduction(imageUrls, this@TextIntroFragment, htmlText) })
                }

                fun renderIntroduction(
                    imageUrls: List<String>,
                    fragment: TextIntroFragment,
                    htmlText: String
                ) {
                    // Without images the HTML goes straight into the rich-text view; otherwise
                    // only the first URL is checked.
                    if (imageUrls.isEmpty()) {
                        fragment.view?.findViewById<RichTextView>(com.ximalaya.ting.kid.R.id.tv_content)
                            ?.setRichText(htmlText)
                    } else {
                        // The first image is downloaded to a local file rather than decoded,
                        // because LargeImageView is fed from that file's path.
                        Glide.with(ContextUtils.getValidContext(fragment.context))
                            .downloadOnly()
                            .load(imageUrls[0])
                            .into(object : SimpleTarget<File>() {
                                override fun onResourceReady(
                                    resource: File,
                                    transition: Transition<in File>?
                                ) {
                                    val imgPath: String? = resource.absolutePath
                                    imgPath?.run {
                                        val options = BitmapFactory.Options()
                                        // Only the bounds are decoded, so the width and height are
                                        // read without loading the pixels.
                                        options.inJustDecodeBounds = true
                                        BitmapFactory.decodeFile(imgPath, options)
                                        val height = options.outHeight
                                        val width = options.outWidth
                                        // An 800 x 2000 px image counts as tall; 1000 x 400 or 400
                                        // x 450 fall back to rich text.
                                        if (height > width && height >= 500) { // 长图
                                            // In this branch the HTML is never set, so the large
                                            // image takes the place of the text content.
                                            fragment.view?.findViewById<LargeImageView>(com.ximalaya.ting.kid.R.id.largeImageView)
                                                ?.visibility = View.VISIBLE
                                            fragment.view?.findViewById<LargeImageView>(com.ximalaya.ting.kid.R.id.largeImageView)
                                                ?.enableScale = false
                                            fragment.view?.findViewById<LargeImageView>(com.ximalaya.ting.kid.R.id.largeImageView)
                                                ?.setImage(FilePathImageSource(this))
                                        } else {
                                            fragment.view?.findViewById<RichTextView>(com.ximalaya.ting.kid.R.id.tv_content)
                                                ?.setRichText(htmlText)
                                        }
                                    }
                                }

                                // Nothing from the download is kept, so there is nothing to
                                // release here.
                                override fun onLoadCleared(placeholder: Drawable?) {

                                }
                            })
                    }
                    // Runs right after the download starts, so the content state is shown before
                    // the image branch is decided.
                    fragment.showContent()
                }
            }
        )
    }

}
