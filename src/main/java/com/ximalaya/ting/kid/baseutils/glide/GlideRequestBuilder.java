/*
 * Subclass of Glide's RequestBuilder whose overrides only narrow the return type, so chains
 * started from GlideRequestManager keep access to the extra option setters defined here. Those
 * setters all follow one pattern. They read the builder's mutable options and, if these are
 * already a GlideRequestOptions, call the matching setter on them. Otherwise they first copy the
 * current options into a new GlideRequestOptions. In both cases the result is stored back in the
 * inherited requestOptions field and the builder returns itself.
 */
package com.ximalaya.ting.kid.baseutils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

@SuppressWarnings("rawtypes")
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Takes over another builder's model and options but transcodes to transcodeClass;
     * getDownloadOnlyRequest uses it to turn this builder into a File request.
     */
    @SuppressWarnings("unchecked")
    GlideRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Overridden so Glide's download-only path yields a GlideRequestBuilder<File> that carries
     * this builder's model and options plus DOWNLOAD_ONLY_OPTIONS.
     */
    @Override
    protected GlideRequestBuilder<File> getDownloadOnlyRequest() {
        return new GlideRequestBuilder<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * Each override below calls the base method, which returns this builder (clone() returns a
     * copy of the same runtime class), and casts it back so that a chain such as
     * load(url).placeholderResId(id) compiles.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> error(RequestBuilder<TranscodeType> requestBuilder) {
        return (GlideRequestBuilder<TranscodeType>) super.error(requestBuilder);
    }

    /**
     * listener() replaces any listeners registered so far, while addListener() adds to them.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    @Deprecated
    @Override
    public GlideRequestBuilder<TranscodeType> load(URL url) {
        return (GlideRequestBuilder<TranscodeType>) super.load(url);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(byte[] model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @SafeVarargs
    @Override
    public final GlideRequestBuilder<TranscodeType> thumbnail(
            RequestBuilder<TranscodeType>... thumbs) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbs);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> requestBuilder) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(requestBuilder);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * GlideRequestManager.as() uses this to start a fresh builder for a resource class.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * getMutableOptions() returns a copy while the options are still the manager's shared
     * defaults, so the typed setter never edits those defaults. The fallback copies the current
     * options into a new GlideRequestOptions, which keeps earlier settings while changing the
     * type. After one fallback call the instanceof check succeeds for all later setters.
     */
    public GlideRequestBuilder<TranscodeType> transformBitmap(Transformation<Bitmap> transformation) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).transform(transformation);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).transform(transformation);
        }

        return this;
    }

    /**
     * 磁盘缓存策略
     */
    public GlideRequestBuilder<TranscodeType> cacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).diskCacheStrategy(diskCacheStrategy);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).diskCacheStrategy(diskCacheStrategy);
        }

        return this;
    }

    /**
     * 设置加载失败显示的图片
     */
    public GlideRequestBuilder<TranscodeType> errorResId(int errorResourceId) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).error(errorResourceId);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).error(errorResourceId);
        }

        return this;
    }

    /**
     * 设置加载的图片的解码质量
     */
    public GlideRequestBuilder<TranscodeType> decodeFormat(DecodeFormat decodeFormat) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).format(decodeFormat);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).format(decodeFormat);
        }

        return this;
    }

    /**
     * 设置占位图
     */
    public GlideRequestBuilder<TranscodeType> placeholderResId(int placeholderResourceId) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(placeholderResourceId);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).placeholder(placeholderResourceId);
        }

        return this;
    }

    /**
     * 不缓存内存
     */
    public GlideRequestBuilder<TranscodeType> skipMemoryCacheOption(boolean isSkip) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).skipMemoryCache(isSkip);
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).skipMemoryCache(isSkip);
        }

        return this;
    }
}
