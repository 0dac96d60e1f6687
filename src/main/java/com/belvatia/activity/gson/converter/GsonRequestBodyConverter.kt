/*
 * Serializes a value to UTF-8 JSON through a Gson TypeAdapter and wraps the bytes as an
 * application/json request body.
 */
package com.belvatia.activity.gson.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter
import java.io.OutputStreamWriter
import java.nio.charset.Charset

class GsonRequestBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {

    companion object {
        private val MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")
        private val CHARSET = Charset.forName("UTF-8")
    }

    override fun convert(value: T?): RequestBody {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), CHARSET)
        val gsonWriter = gson.newJsonWriter(writer)
        adapter.write(gsonWriter, value)
        // Closing the JsonWriter flushes the OutputStreamWriter into the buffer, so reading the
        // ByteString before this could give an empty or partial body.
        gsonWriter.close()
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString())
    }

}
