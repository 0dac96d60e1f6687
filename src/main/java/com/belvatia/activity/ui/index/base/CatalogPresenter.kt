/*
 * Presenter contract that forwards reload, activity results and teardown from the catalog
 * activity.
 */
package com.belvatia.activity.ui.index.base

import android.content.Intent
import com.belvatia.activity.ui.base.Startable

interface CatalogPresenter<in B, D>: Startable {
    fun reload()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun stop()
}
