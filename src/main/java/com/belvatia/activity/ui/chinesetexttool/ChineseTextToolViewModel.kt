/*
 * Holds the state shared by the lesson fragment and its pages: the lesson data, the parent
 * listener, the page count and a finished flag per page. It also holds the LiveData streams used
 * to signal page finishes, audio completion and the current page.
 */
package com.belvatia.activity.ui.chinesetexttool

import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belvatia.activity.data.model.course.ChineseTextBean

class ChineseTextToolViewModel : ViewModel() {
    lateinit var pageData: ChineseTextBean.Data

    lateinit var parentListener: IChineseTextToolStatusListener

    var contentMixId: String = ""

    var currentPageLiveData = MutableLiveData<Int>()
    val lastPageLiveData = MutableLiveData<Int>()

    var pageCount :Int = 0

    /**
     * Keys run from 0 to pageCount-1. Each value turns true once that page has been finished.
     */
    var finishPageMap = SparseArray<Boolean>()

    var audioFinishLiveData = MutableLiveData<Boolean>()
    var scrollPageLiveData = MutableLiveData<Int>()
    var finishLiveData = MutableLiveData<Boolean>()

    /**
     * Reset all pages to false.
     */
    fun resetFinishPageMap() {

        finishPageMap.clear()

        // Must be called after pageCount is set. With a count of 0 the map stays empty.
        val count = pageCount

        if (count == 0) {
            return
        }

        for (index in 0 until count) {
            finishPageMap.put(index, false)
        }
    }

    /**
     * Check if all pages has been finished.
     *
     * @return whether all pages have been finished.
     */
    fun isAllPagesFinished(): Boolean {
        // An empty map counts as not finished, even though no page is unfinished.
        if (finishPageMap.size() == 0) return false

        var counter = 0

        repeat(finishPageMap.size()) {

            // The loop counter is used as a key, which works because resetFinishPageMap fills
            // consecutive keys from 0.
            val page: Boolean = finishPageMap[it]

            if (page) {
                counter++
            }
        }

        return counter == finishPageMap.size()
    }

}
