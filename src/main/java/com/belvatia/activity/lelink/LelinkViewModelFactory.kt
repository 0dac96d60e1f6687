/*
 * Builds a LelinkViewModel from the given context and casts it to the requested type.
 */
package com.belvatia.activity.lelink

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LelinkViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return LelinkViewModel(context).run { this as T}
    }
}
