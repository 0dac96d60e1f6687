/*
 * Reads a JSON response body as text, rewrites a top-level string status of success or fail into a
 * boolean, and then parses the result with the Gson adapter for the declared type.
 */
package com.belvatia.activity.gson.converter

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonToken
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter
import java.io.IOException

class GsonResponseBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T? {
        value.use {
            var ret = it.string()
            // Turn string status values into booleans before parsing
            val obj = JSONObject(ret).opt("status")
            if (obj == "success") {
                // A plain text replace, so it matches only the form with no spaces around the
                // colon, and it also changes any nested status field written the same way.
                ret = ret.replace("\"status\":\"success\"", "\"status\":true")
            } else if (obj == "fail") {
                ret = ret.replace("\"status\":\"fail\"", "\"status\":false")
            }
            val body = ResponseBody.create(MediaType.parse("text/html; charset=UTF-8"), ret)
            val jsonReader = gson.newJsonReader(body.charStream())
            val ret2 = adapter.read(jsonReader)
            // Content left after the first value fails the conversion. For example, two objects
            // back to back fail here.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            return ret2
        }
    }

}
