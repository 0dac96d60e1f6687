/*
 * Builds a MainViewModel around the given lifecycle owner for any class asked of it, whatever
 * modelClass names.
 */
package com.belvatia.activity.ui.main

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class MainViewModelFactory(private val owner: LifecycleOwner) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return MainViewModel(owner) as T
    }
}
