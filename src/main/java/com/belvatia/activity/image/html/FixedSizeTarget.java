/*
 * Glide target that draws nothing itself. It answers size requests with the size given at
 * construction and keeps the request Glide attaches, while its lifecycle and result callbacks are
 * empty, so subclasses decide what happens with the resource.
 */
package com.belvatia.activity.image.html;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * Target that reports a fixed size, or the original size when either dimension is 0.
 */
public class FixedSizeTarget <T extends View, Z> implements Target<Z> {
    private T view;
    private int width;
    private int height;
    private Request request;

    public FixedSizeTarget(T view, int width, int height) {
        this.view = view;
        this.width = width;
        this.height = height;
        // Both dimensions become SIZE_ORIGINAL together, so (300, 0) loads the full source size
        // instead of a 300-wide image.
        if (width == 0 || height == 0){
            this.width = Target.SIZE_ORIGINAL;
            this.height = Target.SIZE_ORIGINAL;
        }
    }

    public T getView() {
        return view;
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
    }

    @Override
    public void onResourceReady(@NonNull Z resource, @Nullable Transition<? super Z> transition) {

    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {

    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

    @Override
    public void getSize(@NonNull SizeReadyCallback cb) {
        // Answers at once with the stored size, so Glide never waits for layout and removeCallback
        // has nothing to cancel.
        cb.onSizeReady(width, height);
    }

    @Override
    public void removeCallback(@NonNull SizeReadyCallback cb) {
    }

    @Override
    public void setRequest(@Nullable Request request) {
        // Glide stores the running request here and reads it back through getRequest to clear or
        // restart it.
        this.request = request;
    }

    /**
     * Returns the stored {@link Request}.
     */
    @Nullable
    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
