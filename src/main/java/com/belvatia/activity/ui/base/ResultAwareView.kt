/*
 * A BaseMarker that accepts a nullable ResultCallback.
 */
package com.belvatia.activity.ui.base

interface ResultAwareView : BaseMarker {

    fun setResultCallback(callback: ResultCallback?)
}
