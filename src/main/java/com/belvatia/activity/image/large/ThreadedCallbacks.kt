package com.belvatia.activity.image.large

import android.os.Handler
import android.os.Looper
import java.lang.reflect.Proxy

/**
 * Wraps a callbacks object so each call reaches it on the main thread: calls made there run at
 * once, calls from other threads are posted. Callback methods return nothing; Object's own
 * methods (equals, hashCode, toString) go straight to the target.
 */
object ThreadedCallbacks {

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun <T> create(type: Class<T>, target: T): T {
        val proxy = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            val arguments = args ?: emptyArray()
            if (method.declaringClass == Any::class.java) {
                return@newProxyInstance method.invoke(target, *arguments)
            }
            val call = Runnable { method.invoke(target, *arguments) }
            if (Looper.myLooper() == Looper.getMainLooper()) call.run() else mainHandler.post(call)
            null
        }
        @Suppress("UNCHECKED_CAST")
        return proxy as T
    }
}
