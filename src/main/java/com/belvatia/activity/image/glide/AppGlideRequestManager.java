/*
 * Subclasses Glide's RequestManager so that every request builder and options object it hands out
 * is the app's own type. as() is the one place a GlideRequestBuilder is constructed. The typed
 * as*, download and load overrides call the base methods, which in Glide route through as(), and
 * only cast the result. setRequestOptions wraps foreign options before storing them, and the
 * option setters return this manager cast back so calls can be chained.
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
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class AppGlideRequestManager extends RequestManager {

  public AppGlideRequestManager(
      @NonNull Glide glide,
      @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode,
      @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  protected void setRequestOptions(@NonNull RequestOptions toSet) {
    // Options already of the app type are stored as they are. Any other RequestOptions is copied
    // into a fresh GlideRequestOptions through apply, so the manager keeps one options type
    // whichever caller set them.
    if (toSet instanceof GlideRequestOptions) {
      super.setRequestOptions(toSet);
    } else {
      super.setRequestOptions(new GlideRequestOptions().apply(toSet));
    }
  }

  @NonNull
  @Override
  public AppGlideRequestManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    // The base call returns this same manager, and the cast keeps the subclass type so option
    // changes can be chained.
    return (AppGlideRequestManager) super.applyDefaultRequestOptions(requestOptions);
  }

  @CheckResult
  @NonNull
  @Override
  public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    // Every builder this manager returns starts here, bound to this manager and its context, so
    // the downcasts in the methods below depend on this override returning a GlideRequestBuilder.
    return new GlideRequestBuilder<>(glide, this, resourceClass, context);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Bitmap> asBitmap() {
    // The base asBitmap calls as(Bitmap.class) and then applies bitmap options, so the object is
    // the builder made above and the cast holds.
    return (GlideRequestBuilder<Bitmap>) super.asBitmap();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> asDrawable() {
    return (GlideRequestBuilder<Drawable>) super.asDrawable();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<File> asFile() {
    return (GlideRequestBuilder<File>) super.asFile();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<GifDrawable> asGif() {
    return (GlideRequestBuilder<GifDrawable>) super.asGif();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<File> download(@Nullable Object model) {
    // download and downloadOnly build a File request through the base class, which also goes
    // through as(), so the GlideRequestBuilder cast holds.
    return (GlideRequestBuilder<File>) super.download(model);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<File> downloadOnly() {
    return (GlideRequestBuilder<File>) super.downloadOnly();
  }

  @NonNull
  @Override
  public AppGlideRequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    return (AppGlideRequestManager) super.setDefaultRequestOptions(requestOptions);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
    // Each load overload lets the base class start an asDrawable request with the model, so every
    // result is a Drawable builder. A null model is passed on unchanged to the base load.
    return (GlideRequestBuilder<Drawable>) super.load(bitmap);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
    return (GlideRequestBuilder<Drawable>) super.load(drawable);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable String string) {
    return (GlideRequestBuilder<Drawable>) super.load(string);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable Uri uri) {
    return (GlideRequestBuilder<Drawable>) super.load(uri);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable File file) {
    return (GlideRequestBuilder<Drawable>) super.load(file);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
    return (GlideRequestBuilder<Drawable>) super.load(resourceId);
  }

  @CheckResult
  @Deprecated
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable URL url) {
    return (GlideRequestBuilder<Drawable>) super.load(url);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable byte[] model) {
    return (GlideRequestBuilder<Drawable>) super.load(model);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable Object model) {
    // Catches any model whose type matches none of the more specific overloads above.
    return (GlideRequestBuilder<Drawable>) super.load(model);
  }
}
