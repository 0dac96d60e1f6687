/*
 * Lets a component take a nullable Listener; Listener itself declares nothing.
 */
package com.belvatia.activity.ui.base

interface Listenable {

    fun setListener(listener: Listener?)

    interface Listener
}
