/*
 * Wraps Glide's request builder so every chained call returns this subclass, which keeps load,
 * option, listener and thumbnail calls typed as GlideRequestBuilder through a whole chain. Each
 * override only delegates to the superclass method of the same name and casts the result back, so
 * the behaviour is Glide's own. The apply helpers give shorter names for resource placeholders and
 * the standard bitmap crops. Instances come from the package-private constructors: one starts from
 * Glide, a request manager, the transcode class and a context, and the other copies an existing
 * builder for a new transcode class.
 */
package com.belvatia.activity.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Every cast below relies on the superclass call returning an object whose runtime class is still
 * GlideRequestBuilder; any other return would raise ClassCastException at that line.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Copy constructor used by getDownloadOnlyRequest: it keeps the model and options of other but
     * decodes to transcodeClass.
     */
    GlideRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * The builder carries its own options, so each apply helper sets the option on this builder
     * and returns it.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyErrorResource(@DrawableRes int errorResId) {
        return (GlideRequestBuilder<TranscodeType>) super.error(errorResId);
    }

    /**
     * Glide shows the fallback resource when the model passed to load is null, while the error
     * resource covers loads that fail.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyFallbackResource(@DrawableRes int fallbackResId) {
        return (GlideRequestBuilder<TranscodeType>) super.fallback(fallbackResId);
    }

    /**
     * Shown while the load is still in progress.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyPlaceholderResource(@DrawableRes int placeholderResId) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(placeholderResId);
    }

    /**
     * Each crop helper sets the bitmap transformation to one of Glide's built-in ones, and calling
     * two of them keeps only the last.
     */
    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyFitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyCenterCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyCenterInside() {
        return (GlideRequestBuilder<TranscodeType>) super.centerInside();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyCircleCrop() {
        // Crops to the centred circle inscribed in the image, leaving the corners transparent.
        return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyTransformation(
            @NonNull Transformation<Bitmap> transformation) {
        // Like the crop helpers, this replaces any earlier bitmap transformation instead of adding
        // to it.
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    protected GlideRequestBuilder<File> getDownloadOnlyRequest() {
        // Builds a separate File-typed request that copies this builder's model and options, then
        // applies DOWNLOAD_ONLY_OPTIONS afterwards so the download-only settings override the
        // copied ones.
        return new GlideRequestBuilder<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> error(
            @Nullable RequestBuilder<TranscodeType> errorBuilder) {
        // The error builder starts only after this request fails; null removes it.
        return (GlideRequestBuilder<TranscodeType>) super.error(errorBuilder);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        // The thumbnail request loads alongside the main one and is shown until the full result
        // arrives; null clears it.
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @CheckResult
    @SafeVarargs
    @NonNull
    @Override
    public final GlideRequestBuilder<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail((RequestBuilder<TranscodeType>[]) thumbnailRequests);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // Loads a thumbnail of the same model at sizeMultiplier times the target size, so 0.25 on
        // a 400 by 400 target gives 100 by 100; Glide rejects values outside 0 to 1.
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> apply(
            @NonNull BaseRequestOptions<?> requestOptions) {
        // Options applied later override the same fields set earlier on this builder.
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> transition(
            @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Sets the animation used when the loaded resource replaces the placeholder.
        return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> listener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        // Drops any listeners added so far and keeps only this one; null leaves none.
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> addListener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        // Appends to the existing listeners instead of replacing them, and they are called in the
        // order added.
        return (GlideRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        // Each load overload only records the model; nothing is fetched until the request is
        // started with into or submit.
        return (GlideRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.load(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> load(
            @DrawableRes @Nullable @RawRes Integer resourceId) {
        // An Integer model is treated as an Android drawable or raw resource id.
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @CheckResult
    @Deprecated
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable URL url) {
        return (GlideRequestBuilder<TranscodeType>) super.load(url);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable byte[] model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // An Object model goes to whichever registered model loader accepts its class; a class
        // with no loader makes the load fail.
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        // The copy takes later changes independently of this builder, so it can be adjusted for a
        // second request.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Constructor for the RequestBuilder.
     */
    GlideRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        // Main constructor, given the request manager that will own and track the request.
        super(glide, requestManager, transcodeClass, context);
    }
}
