/*
 * Base ViewModel that gives each screen model a PageState and a message LiveData.
 */
package com.belvatia.activity.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {

    val state = PageState()

    val message = MutableLiveData<String>()
}
