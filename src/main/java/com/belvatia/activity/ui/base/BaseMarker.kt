/*
 * Empty common supertype that the marker and component interfaces here extend.
 */
package com.belvatia.activity.ui.base

interface BaseMarker
