/*
 * Marker type for the value that getHeaderConfig returns, with no members.
 */
package com.belvatia.activity.ui.index.base

interface CatalogHeader
