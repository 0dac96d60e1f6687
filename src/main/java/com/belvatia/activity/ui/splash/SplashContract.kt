/*
 * Marks the splash contract as something with a start step.
 */
package com.belvatia.activity.ui.splash

import com.belvatia.activity.ui.base.Startable

interface SplashContract : Startable {
}
