/*
 * Empty BaseMarker subtype with no members of its own.
 */
package com.belvatia.activity.ui.base

interface FeatureMarker : BaseMarker
