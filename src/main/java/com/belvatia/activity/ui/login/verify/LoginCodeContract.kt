/*
 * Declares what the verification-code login presenter must do beyond starting.
 */
package com.belvatia.activity.ui.login.verify

import com.belvatia.activity.ui.base.Startable

interface LoginCodeContract: Startable {
    fun requestCode(voice: Boolean = false)
}
