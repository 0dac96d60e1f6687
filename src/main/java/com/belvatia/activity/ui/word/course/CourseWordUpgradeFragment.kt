/*
 * Shown in place of a question the app cannot display: bindQuestion turns the page into an error
 * state asking the user to update, and its retry button opens the app market. Completing it does
 * nothing.
 */
package com.belvatia.activity.ui.word.course

import android.view.View
import com.belvatia.activity.utils.AppInfoUtils
import com.belvatia.xxb.composition.R

class CourseWordUpgradeFragment : CourseWordBaseFragment() {
    override fun provideLayout(): Int {
        return R.layout.fragment_word_upgrade
    }

    override fun bindQuestion() {
        loadingLayout?.apply {
            setErrorImageRes(R.mipmap.ic_empty_books)
            setErrorText("内容有更新，快去下载新版吧～")
            setRetryClickListener(View.OnClickListener { AppInfoUtils.openMarket() })
        }
        showError()
    }

    override fun onCompleted() {

    }

    /**
     * Returning true turns on the multi-status loading layout that bindQuestion configures.
     */
    override fun enableMultiStatus(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
