/*
 * Pairs a package name with an activity class name and compares the pairs by value.
 */
package com.belvatia.activity.eye

data class AppPackage(
    val packageName: String,
    val className: String,
)
