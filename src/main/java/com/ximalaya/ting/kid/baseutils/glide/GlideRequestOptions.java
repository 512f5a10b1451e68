/*
 * RequestOptions subclass whose overrides call the base method and cast the result back, so chains
 * such as new GlideRequestOptions().centerCrop().placeholder(id) keep the subclass type at every
 * step. The cast holds because the base setters return either this object or, with auto-clone on,
 * a clone, and cloning keeps the runtime class. GlideRequestManager and GlideRequestBuilder turn
 * plain options into this type through apply().
 */
package com.ximalaya.ting.kid.baseutils.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * With true, a load that finds the image in neither the memory nor the disk cache fails
     * instead of fetching from the source.
     */
    @Override
    public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    /**
     * The optional variants transform bitmaps and bitmap drawables and skip resource types they
     * cannot transform, such as GIFs, instead of failing the load.
     */
    @Override
    public final GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public final GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    public final GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public final GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override
    public final GlideRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    public final <Y> GlideRequestOptions optionalTransform(Class<Y> resourceClass,
                                                           Transformation<Y> transformation) {
        return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    /**
     * Same as override(size, size); for example, override(200) loads for a 200x200 target.
     */
    @Override
    public final GlideRequestOptions override(int size) {
        return (GlideRequestOptions) super.override(size);
    }

    /**
     * Loads at this size instead of the target view's measured size; Target.SIZE_ORIGINAL keeps
     * the source dimensions.
     */
    @Override
    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    public final GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public final GlideRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    @Override
    public final GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    /**
     * Stores one typed Option; a later call with the same option replaces its value.
     */
    @Override
    public final <T> GlideRequestOptions set(Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    /**
     * Becomes part of the cache keys. A signature that changes, such as a file's last-modified
     * time, makes the same model load as a new cache entry.
     */
    @Override
    public final GlideRequestOptions signature(Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    /**
     * Scales the target size: 0.5 on a 400x300 view loads at 200x150. Values below 0 or above 1
     * throw IllegalArgumentException.
     */
    @Override
    public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public final GlideRequestOptions theme(Resources.Theme theme) {
        return (GlideRequestOptions) super.theme(theme);
    }

    /**
     * Read timeout, in milliseconds, for fetches through Glide's built-in HTTP URL loader.
     */
    @Override
    public final GlideRequestOptions timeout(int timeout) {
        return (GlideRequestOptions) super.timeout(timeout);
    }

    /**
     * Sets one Bitmap transformation for all bitmap-based resource classes and replaces any
     * earlier one; use transforms() to chain several.
     */
    @Override
    public final GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    public final <Y> GlideRequestOptions transform(Class<Y> resourceClass,
                                                   Transformation<Y> transformation) {
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }

    /**
     * Chains the transformations in argument order inside one MultiTransformation.
     */
    @SafeVarargs
    @Override
    public final GlideRequestOptions transforms(Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions) super.transforms(transformations);
    }

    @Override
    public final GlideRequestOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    /**
     * true runs source fetches on an unbounded thread pool instead of the fixed-size source pool.
     */
    @Override
    public final GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * Copies over only the settings that were explicitly set on o, so fields o never set keep this
     * object's values.
     */
    @Override
    public final GlideRequestOptions apply(RequestOptions o) {
        return (GlideRequestOptions) super.apply(o);
    }

    /**
     * From now on every setter works on a clone and leaves this object unchanged.
     */
    @Override
    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    /**
     * The clone gets its own option and transformation maps and is neither locked nor
     * auto-cloning, so it can be edited independently.
     */
    @Override
    public final GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    /**
     * Limits which resource class the load may decode; for example, Bitmap.class rules out
     * animated GIF decoding.
     */
    @Override
    public final GlideRequestOptions decode(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    /**
     * Keeps bitmaps out of hardware memory so their pixels can be read or drawn on a software
     * canvas.
     */
    @Override
    public final GlideRequestOptions disallowHardwareConfig() {
        return (GlideRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    /**
     * Turns off GIF animation so only the first frame is shown.
     */
    @Override
    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    /**
     * Removes every transformation set so far, including the one the ImageView's scale type would
     * otherwise add.
     */
    @Override
    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    @Override
    public final GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    public final GlideRequestOptions encodeFormat(Bitmap.CompressFormat format) {
        return (GlideRequestOptions) super.encodeFormat(format);
    }

    /**
     * Compression quality from 0 to 100 for results written to the disk cache; values outside that
     * range throw.
     */
    @Override
    public final GlideRequestOptions encodeQuality(int quality) {
        return (GlideRequestOptions) super.encodeQuality(quality);
    }

    @Override
    public final GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @Override
    public final GlideRequestOptions error(Drawable drawable) {
        return (GlideRequestOptions) super.error(drawable);
    }

    /**
     * The fallback shows when the model is null, the error image when a non-null load fails.
     * Without a fallback, a null model shows the error image.
     */
    @Override
    public final GlideRequestOptions fallback(int resourceId) {
        return (GlideRequestOptions) super.fallback(resourceId);
    }

    @Override
    public final GlideRequestOptions fallback(Drawable drawable) {
        return (GlideRequestOptions) super.fallback(drawable);
    }

    @Override
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    public final GlideRequestOptions format(DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    /**
     * Chooses the video frame at this time in microseconds; for example, 2000000 gives the frame
     * at 2 seconds.
     */
    @Override
    public final GlideRequestOptions frame(long frameTimeMicros) {
        return (GlideRequestOptions) super.frame(frameTimeMicros);
    }

    /**
     * After locking, any setter throws IllegalStateException unless auto-clone is on, in which
     * case it changes a clone instead.
     */
    @Override
    public final GlideRequestOptions lock() {
        return (GlideRequestOptions) super.lock();
    }
}
