/*
 * Turns a resource id into an image URL and hands it to a single SingleObserver. On a cache hit
 * the URL is emitted at once on the calling thread. On a miss, the book is fetched on the io
 * scheduler and its JSON data is parsed on computation. The URL of the first PICTURE element on
 * the first screen is then cached and delivered on the main thread. The cache sits in the
 * companion object, so every loader instance shares it, and only the fetch path records a
 * Disposable for dispose() to cancel.
 */
package com.ximalaya.ting.kid.picturebook

import com.google.gson.Gson
import com.ximalaya.ting.android.interactiveplayerengine.model.Element
import com.ximalaya.ting.android.interactiveplayerengine.model.Screen
import com.ximalaya.ting.android.interactiveplayerengine.model.StageData
import com.ximalaya.ting.kid.baseutils.cache.ExpiringCache
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.model.book.PictureBook
import com.ximalaya.ting.kid.domain.service.ServiceLocator

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

internal class PictureBookUrlLoader(private val observer: SingleObserver<String>) {
    private var disposable: Disposable? = null

    fun load(resId: ResId) {
        val cached = pictureUrlCache.get(resId)
        // This path never sets the disposable field, so calling dispose() after a cache hit has no
        // effect on it.
        if (cached != null) {
            Single.create<String> { emitter: SingleEmitter<String> ->
                emitCachedUrl(cached, emitter)
            }.subscribe(observer)
            return
        }
        Single.create<PictureBook> { emitter: SingleEmitter<PictureBook> ->
            fetchPictureBook(resId, emitter)
        }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map { pictureBook -> toScreenList(pictureBook) }
                .map { elements -> findPictureUrl(elements) }
                .doOnSuccess { url -> cacheUrl(resId, url) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposable -> setDisposable(disposable) }
                .subscribe(observer)
    }

    private fun emitCachedUrl(url: String, emitter: SingleEmitter<String>) {
        emitter.onSuccess(url)
    }

    private fun fetchPictureBook(resId: ResId, emitter: SingleEmitter<PictureBook>) {
        try {
            // This is a blocking call made on the io thread, and any Throwable it raises reaches
            // the observer as onError instead of crashing.
            emitter.onSuccess(ServiceLocator.getInstance().contentService.getPictureBook(resId))
        } catch (throwable: Throwable) {
            emitter.onError(throwable)
        }
    }

    private fun setDisposable(disposable: Disposable) {
        this.disposable = disposable
    }

    private fun cacheUrl(resId: ResId, url: String) {
        pictureUrlCache.put(resId, url)
    }

    fun dispose() {
        disposable?.dispose()
    }

    companion object {
        /**
         * The second argument works out to 3,600,000, one hour in milliseconds.
         */
        private val pictureUrlCache = ExpiringCache<ResId, String>(60, 60 * 60 * 1000L)

        private fun toScreenList(pictureBook: PictureBook): List<Element> {
            val stage = Gson().fromJson(pictureBook.data, StageData::class.java)
            val screens: List<Screen> = stage.screens
            // If the stage has no screens, first() throws NoSuchElementException. Inside map, that
            // exception arrives at the observer as onError.
            return screens.first().elements
        }

        private fun findPictureUrl(elements: List<Element>): String {
            // The type is matched ignoring case, and first() throws when nothing matches. In that
            // case doOnSuccess is skipped, so nothing gets cached.
            return elements.first { element -> "PICTURE".equals(element.type, ignoreCase = true) }.url
        }
    }
}
