/*
 * Mirrors Glide's RequestOptions with every chainable setter overridden to return
 * GlideRequestOptions, so option chains keep this type without casts at the call site. Each
 * override calls the superclass method and casts its result. The superclass either changes this
 * object and returns it, or, once autoClone has been called, changes and returns a copy. lock
 * marks the options as finished, after which a change without autoClone throws
 * IllegalStateException. The class and each override shown are final, so these options cannot be
 * specialised further.
 */
package com.belvatia.activity.image.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Copies only the fields that were explicitly set in options onto this object, so fields
        // left unset there keep their values here.
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    @NonNull
    public final GlideRequestOptions autoClone() {
        // Also locks these options; every later change then works on a fresh clone and leaves this
        // instance as it is.
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions centerCrop() {
        // Required transformation: if the decoded resource type has no matching transformation,
        // the load fails instead of skipping it.
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        // Restricts decoding to resources of resourceClass, for example Bitmap.
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions disallowHardwareConfig() {
        // Rules out hardware bitmaps, which cannot have their pixels read or be drawn on a
        // software canvas.
        return (GlideRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Chooses what goes to the disk cache: source data, the decoded result, both, or nothing.
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions dontAnimate() {
        // Disables GIF animation, so only the first frame of a GIF is decoded.
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions dontTransform() {
        // Clears every transformation set so far, including crops set earlier in the chain.
        return (GlideRequestOptions) super.dontTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        // Controls how the source is scaled down while decoding to fit the requested size.
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        // The format and the quality below are used when transformed bitmaps are encoded for the
        // disk cache.
        return (GlideRequestOptions) super.encodeFormat(format);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions encodeQuality(@IntRange(from = 0L, to = 100L) int quality) {
        // Quality runs from 0 to 100, and lossless PNG ignores it.
        return (GlideRequestOptions) super.encodeQuality(quality);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions format(@NonNull DecodeFormat format) {
        // Preferred bitmap config; PREFER_RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888.
        return (GlideRequestOptions) super.format(format);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions frame(@IntRange(from = 0L) long frameTimeMicros) {
        // Picks the video frame at this position in microseconds, so 2000000 takes the frame at
        // two seconds.
        return (GlideRequestOptions) super.frame(frameTimeMicros);
    }

    @Override
    @NonNull
    public final GlideRequestOptions lock() {
        // After locking, any change throws unless autoClone was called, so clone first to get an
        // editable copy.
        return (GlideRequestOptions) super.lock();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        // When true, a resource missing from the caches makes the load fail instead of being
        // fetched.
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions optionalCenterCrop() {
        // Optional variants apply only where a matching transformation exists and are skipped
        // otherwise, unlike centerCrop and its siblings.
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions priority(@NonNull Priority priority) {
        // Orders this load against others waiting in Glide's executors.
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public final <T> GlideRequestOptions set(@NonNull Option<T> option, @NonNull T value) {
        // Sets a decoder or encoder option; a second call for the same option replaces its value.
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions signature(@NonNull Key key) {
        // The key becomes part of the cache key, so changing it forces a fresh load of the same
        // model.
        return (GlideRequestOptions) super.signature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Scales the target size, so 0.5 on a 200 by 100 target decodes at 100 by 50; values
        // outside 0 to 1 are rejected.
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        // When true, the result is neither read from nor written to the memory cache.
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions theme(@Nullable Resources.Theme theme) {
        // Theme used to resolve drawable resources that are referenced by id.
        return (GlideRequestOptions) super.theme(theme);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions timeout(@IntRange(from = 0L) int timeoutMs) {
        // Timeout in milliseconds for HTTP loads.
        return (GlideRequestOptions) super.timeout(timeoutMs);
    }

    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideRequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Applies all the transformations in the order given, as one combined transformation.
        return (GlideRequestOptions) super.transforms(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions useAnimationPool(boolean flag) {
        // Lets the load run on Glide's separate animation executor pool.
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        // Source fetching then uses an unbounded executor instead of the fixed source pool.
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions clone() {
        // The copy is unlocked and can be changed even when this instance is locked.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions error(@Nullable Drawable drawable) {
        // Setting a drawable clears any resource id set for the same slot, and the int overloads
        // clear the drawable, so the last call wins.
        return (GlideRequestOptions) super.error(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions fallback(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.fallback(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions override(int width, int height) {
        // Fixed target size in pixels that overrides the view's measured size;
        // Target.SIZE_ORIGINAL keeps the source size.
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholder(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // Required bitmap transformation that replaces earlier bitmap transforms instead of adding
        // to them.
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions error(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions fallback(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.fallback(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public final <T> GlideRequestOptions optionalTransform(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        // Only resources of resourceClass get this transformation.
        return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions override(int size) {
        // Same as override(size, size).
        return (GlideRequestOptions) super.override(size);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public final <T> GlideRequestOptions transform(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }
}
