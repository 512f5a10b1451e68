/*
 * Static entry points for Glide image loading that resolve a context and then either start work
 * directly or return a GlideBuild. A GlideBuild collects a source (bytes, resource ID or URL), an
 * optional listener and lazily created RequestOptions, and into() turns them into one
 * GlideRequestBuilder obtained from GlideRequestFactory. File downloads run through RxJava: the
 * blocking Glide fetch runs on the IO scheduler and the listener is called on the main thread. A
 * finishing or destroyed Activity context makes into() and the scroll listener return without
 * calling Glide.
 */
package com.ximalaya.ting.kid.baseutils.glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.ximalaya.ting.kid.baseutils.ContextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class GlideImageLoader {

    /**
     * Only an Activity can be reported dead. A null context, the application context or any other
     * non-Activity context always counts as alive.
     */
    public static boolean isContextAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }

        return true;
    }

    /**
     * No listener is passed, so neither success nor failure is reported to anyone.
     */
    public static Disposable downloadFile(Context context, String url) {
        return downloadFileWithListener(context, url, null);
    }

    /**
     * A null url makes Observable.just throw NullPointerException right at this call, before
     * anything is subscribed.
     */
    public static Disposable downloadFileWithListener(Context context, String url, final GlideDownloadListener glideDownloadListener) {
        // submit().get() blocks until Glide has the file, which is why the map runs on the IO
        // scheduler. An exception from get() reaches the error consumer and becomes onFailure.
        // Disposing the returned Disposable stops the callbacks.
        return Observable.just(url)
                .map(s -> GlideRequestFactory.withContext(context).asFile().load(s).submit().get())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    // A null or missing file is reported through onFailure, the same as an
                    // exception.
                    if (file != null && file.exists()) {
                        if (glideDownloadListener != null) {
                            glideDownloadListener.onDownloadFile(file);
                        }
                    } else {
                        if (glideDownloadListener != null) {
                            glideDownloadListener.onFailure();
                        }
                    }
                }, throwable -> {
                    if (glideDownloadListener != null) {
                        glideDownloadListener.onFailure();
                    }
                });
    }

    /**
     * DiskCacheStrategy.ALL keeps both the source data and the decoded result on disk, so a later
     * load of the same URL with the same options can be served from disk.
     */
    public static void preload(Context c, String url) {
        GlideBuild glideBuild = forContext(c);
        glideBuild.setUrl(url);
        glideBuild.diskCacheStrategy(DiskCacheStrategy.ALL);
        glideBuild.preload();
    }

    public interface GlideDownloadListener {
        void onDownloadFile(File file);

        void onFailure();
    }

    /**
     * Each call registers one more listener, so calling it twice on one list pauses and resumes
     * twice per state change. Pausing affects every request of the RequestManager for the list's
     * context, not only this list's images.
     */
    public static void pauseRequestsOnScroll(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide rejects a destroyed activity by throwing, so this check has to come before
                // the Glide call.
                if (!isContextAlive(recyclerView.getContext())) {
                    return;
                }

                // Loads resume only when the list comes to rest; both SCROLL_STATE_DRAGGING and
                // SCROLL_STATE_SETTLING pause them.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideRequestFactory.withContext(recyclerView.getContext()).resumeRequests();
                } else {
                    GlideRequestFactory.withContext(recyclerView.getContext()).pauseRequests();
                }
            }
        });
    }

    /**
     * Every factory call returns a new GlideBuild around the resolved context.
     */
    public static GlideBuild forContext(Context context) {
        return new GlideBuild(ContextUtils.resolveContext(context));
    }

    public static GlideBuild forView(View view) {
        return new GlideBuild(ContextUtils.resolveViewContext(view));
    }

    /**
     * Takes the context from getActivity(), which is null while the fragment is detached.
     */
    public static GlideBuild forFragment(Fragment fragment) {
        return new GlideBuild(ContextUtils.resolveContext(fragment.getActivity()));
    }

    public static GlideBuild forActivity(FragmentActivity activity) {
        return new GlideBuild(ContextUtils.resolveContext(activity));
    }

    /**
     * Holds the settings for one load; nothing reaches Glide until into() or preload(), and the
     * setters return this so calls can be chained.
     */
    public static class GlideBuild {
        private final Context context;
        private String url;
        /**
         * 0 means no resource ID, because into() picks the resource only when resourceId != 0.
         */
        private int resourceId = 0;
        private RequestListener<Drawable> listener;
        /**
         * Stays null until an option setter runs, and into() applies it only when it is present.
         */
        private RequestOptions requestOptions;
        private byte[] data = null;

        public GlideBuild(Context context) {
            this.context = context;
        }

        /**
         * All option setters write into this one object, so each setter adds to the earlier
         * settings instead of replacing them.
         */
        private void ensureRequestOptions() {
            if (requestOptions == null) {
                requestOptions = new RequestOptions();
            }
        }

        /**
         * A new RequestOptions changes itself and returns itself, so ignoring the return value
         * (the reason for the CheckResult suppression) loses nothing.
         */
        @SuppressLint("CheckResult")
        public GlideBuild addTransformations(Transformation<Bitmap>... transformations) {
            ensureRequestOptions();
            // Pass all transformations in a single call: they run in order inside one
            // MultiTransformation, and a second call sets a new transform that replaces the first.
            // An empty array makes MultiTransformation throw IllegalArgumentException.
            requestOptions.transform(new MultiTransformation(transformations));
            return this;
        }

        /**
         * 磁盘缓存策略
         */
        @SuppressLint("CheckResult")
        public GlideBuild diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
            ensureRequestOptions();
            requestOptions.diskCacheStrategy(diskCacheStrategy);
            return this;
        }

        /**
         * 设置加载失败显示的图片
         */
        @SuppressLint("CheckResult")
        public GlideBuild error(int errorResourceId) {
            ensureRequestOptions();
            requestOptions.error(errorResourceId);
            return this;
        }

        /**
         * The builder's fields are read only at this moment, so setters called afterwards have no
         * effect on this request.
         */
        @SuppressLint("CheckResult")
        public void into(ImageView imageView) {
            // For a dead activity this returns silently: nothing is loaded and the listener never
            // fires.
            if (!isContextAlive(context)) {
                return;
            }
            GlideRequestBuilder<Drawable> requestBuilder;
            // Source priority is bytes, then resource ID, then URL. For example,
            // setResourceId(R.drawable.cover) together with setUrl(u) loads the drawable and
            // ignores u. If nothing is set, the URL is null and Glide treats the null model as a
            // failed load.
            if (data != null) {
                requestBuilder = GlideRequestFactory.withContext(context).load(data);
            } else if (resourceId != 0) {
                requestBuilder = GlideRequestFactory.withContext(context).load(resourceId);
            } else {
                requestBuilder = GlideRequestFactory.withContext(context).load(url);
            }
            if (listener != null) {
                requestBuilder.listener(listener);
            }
            if (requestOptions != null) {
                requestBuilder.apply(requestOptions);
            }
            // A null ImageView means preload: the image is fetched into the caches without a
            // target view.
            if (imageView == null) {
                requestBuilder.preload();
            } else {
                requestBuilder.into(imageView);
            }
        }

        public GlideBuild setResourceId(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public GlideBuild setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * 设置占位图
         */
        @SuppressLint("CheckResult")
        public GlideBuild placeholder(int placeholderResourceId) {
            ensureRequestOptions();
            requestOptions.placeholder(placeholderResourceId);
            return this;
        }

        public void preload() {
            into(null);
        }
    }
}
