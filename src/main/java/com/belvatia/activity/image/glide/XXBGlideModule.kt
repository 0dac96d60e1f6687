/*
 * The app-wide Glide module; Glide's annotation processor builds the GlideApp API from it, and the
 * loader calls that API.
 */
package com.belvatia.activity.image.glide

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule

import java.io.InputStream

import okhttp3.OkHttpClient

@GlideModule
class XXBGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Replaces the default GlideUrl loader, so network images are fetched by OkHttp with a
        // default client.
        registry.replace(GlideUrl::class.java, InputStream::class.java,
                OkHttpUrlLoader.Factory(OkHttpClient.Builder().build()))
    }
}
