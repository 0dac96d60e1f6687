/*
 * Plugs Gson into Retrofit: for each declared body type it asks one Gson instance for a
 * TypeAdapter and wraps it in a request or response converter, so both directions share the same
 * Gson setup. Instances come only from create(), which uses a default Gson.
 */
package com.belvatia.activity.gson.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class GsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    companion object {

        fun create(): GsonConverterFactory {
            return GsonConverterFactory(Gson())
        }

    }

    override fun requestBodyConverter(type: Type?, parameterAnnotations: Array<out Annotation>?, methodAnnotations: Array<out Annotation>?, retrofit: Retrofit?): Converter<*, RequestBody> {
        // The cast to TypeAdapter<Any> lets one converter class serve every declared type, while
        // the adapter still handles the real type.
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return GsonRequestBodyConverter<Any>(gson, adapter)
    }

    override fun responseBodyConverter(type: Type?, annotations: Array<out Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return GsonResponseBodyConverter<Any>(gson, adapter)
    }
}
