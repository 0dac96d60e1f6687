/*
 * Single start entry point for a component that can be started.
 */
package com.belvatia.activity.ui.base

interface Startable {

    fun start()
}
