/*
 * Base for Glide targets that receive a downloaded File and track themselves in LargeImageTargets
 * while a load is in flight. onLoadStarted registers the target under cacheKey, and a ready,
 * failed or cleared load removes that key again. The lifecycle and size-callback hooks do nothing.
 * Subclasses must supply cacheKey before the load starts.
 */
package com.belvatia.activity.image.large;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;

import java.io.File;

public abstract class LargeFileTarget implements Target<File>, LargeImageTargets.RegisteredTarget {
    /**
     * Both dimensions stay SIZE_ORIGINAL in this class, so getSize asks Glide for the file at its
     * original size.
     */
    private int width = Target.SIZE_ORIGINAL;
    private int height = Target.SIZE_ORIGINAL;
    /**
     * Must be non-null when register or remove run, because the store splits it on '?' to form the
     * map key.
     */
    protected String cacheKey;
    private Request request;

    @Override
    public void onStart() {
        // Do nothing.
    }

    @Override
    public void onStop() {
        // Do nothing.
    }

    @Override
    public void onDestroy() {
        // Do nothing.
    }

    @Override
    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
        LargeImageTargets.remove(cacheKey);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // The registration lasts only until one of the three terminal callbacks removes the same
        // key.
        LargeImageTargets.register(cacheKey, this);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        LargeImageTargets.remove(cacheKey);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        LargeImageTargets.remove(cacheKey);
    }

    @Override
    public void setRequest(@Nullable Request request) {
        // Glide stores and reads back its request here, which ties this target to the load that
        // can later be cleared.
        this.request = request;
    }

    @Nullable
    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public final void getSize(@NonNull SizeReadyCallback cb) {
        if (!Util.isValidDimensions(width, height)) {
            throw new IllegalArgumentException("Width and height must both be > 0"
                    + " or Target#SIZE_ORIGINAL, but given width: " + width + " and height: "
                    + height + ", either provide dimensions in the constructor or call override()");
        }
        cb.onSizeReady(width, height);
    }

    @Override
    public void removeCallback(@NonNull SizeReadyCallback cb) {

    }
}
