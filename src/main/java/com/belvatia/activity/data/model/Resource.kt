/*
 * Wraps a value of type T together with an optional ApiException or coroutine
 * CancellationException; the companion factories build the success, failure and cancel cases,
 * which the extension helpers then branch on.
 */
package com.belvatia.activity.data.model

import com.belvatia.activity.http.exception.ApiException
import java.util.concurrent.CancellationException

class Resource<T>(
        var value: T?
) {

    private var isSuccess = false
    var coroutineException: CancellationException? = null
    var exception: ApiException? = null

    companion object {

        /**
         * Generate a success Resource.
         */
        fun <T> success(value: T) = Resource(value)

        /**
         * Generate a failure Resource.
         */
        fun <T> failure(exception: ApiException) = Resource<T>(null).also {
            it.exception = exception
        }

        /**
         * Generate a cancel Resource.
         */
        fun <T> coroutineCancel(exception: CancellationException) = Resource<T>(null).also {
            it.coroutineException=exception
        }
    }


    /**
     * Success means only that no ApiException is set, so a cancelled Resource with a null value
     * still returns true here.
     */
    fun isSuccess()= this.exception==null

    fun setSuccess(success: Boolean) {
        isSuccess = success
    }
}
