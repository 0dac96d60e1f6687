/*
 * Builds HomeFragmentViewModel with the LifecycleOwner its loaders need, returning that view model
 * cast to T for any requested modelClass.
 */
package com.belvatia.activity.home

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class HomeViewModelFactory(private val owner: LifecycleOwner) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return HomeFragmentViewModel(owner) as T
    }
}
