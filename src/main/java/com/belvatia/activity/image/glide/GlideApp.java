package com.belvatia.activity.image.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class GlideApp {

    /**
     * Creates a request manager that is scoped to the given context.
     *
     * @see Glide#with(Context)
     */
    @NonNull
    public static AppGlideRequestManager with(@NonNull Context context) {
        // The cast needs Glide to return an AppGlideRequestManager; any other type throws
        // ClassCastException.
        return (AppGlideRequestManager) Glide.with(context);
    }
}
