/*
 * Contract for a listener that shows and hides a loading indicator.
 */
package com.belvatia.activity.ui.main.contract

interface MainListener {
    fun showLoading()
    fun hideLoading()
}
