/*
 * Keeps the current grade, volume, type and subject, fills them from the activity's intent in
 * start, and fetches the book list from CommonRepository. A non-empty list is shown. An empty list
 * or error code 20001 shows one of two empty messages, chosen by whether grade is 7. Tab changes
 * update grade and volume and fetch again without the loading page. Picking a book returns its
 * fields through finishWithResult. Requests cast view to SwitchBookActivity, so the view must be
 * that activity.
 */
package com.belvatia.activity.ui.switchbook

import android.content.Context
import android.content.Intent
import com.belvatia.activity.data.model.tools.SwitchBookData
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.utils.NetworkUtils

class SwitchBookPresenterImpl(private val context: Context?,private val view:SwitchBookView):SwitchBookPresenter{

    // 当前选中的 grade / volume
    private var grade: Int = 1
    /**
     * Both default to 1. start overwrites them from the "grade" and "volume" extras, and
     * updateSelection changes them later.
     */
    private var volume: Int = 1

    // 固定参数
    private var type: Int = 1
    /**
     * Set only in start. type chooses the request arguments, and subject is sent only when type is
     * 12.
     */
    private var subject: Int = 1

    /**
     * showLoading is true for the first load and retry, false for tab changes, which show no loading
     * page and, on other errors, no error page.
     */
    private fun requestBooks(showLoading: Boolean) {
        // With a context and no network, the view shows the network message and no request is
        // sent. A null context skips this check.
        if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
            view.showNetworkUnavailable()
            return
        }
        // The result list is named errList. An empty list at grade 7 shows the preschool message,
        // and any other grade shows the per-grade message.
        val onSuccess: (List<SwitchBookData>) -> Unit = { errList ->
            if (errList.isNullOrEmpty()) {
                if (grade == 7) {
                    view.showNoUnifiedBooks()
                } else {
                    view.showNoBooksForGrade()
                }
            } else {
                view.showBooks(errList)
                // showContent follows showBooks so the loaded list replaces the loading page.
                view.showContent()
            }
        }
        val onError: (exception: ApiException) -> Unit = { exception ->
            if (exception.code == 20001) {
                if (grade == 7) {
                    view.showNoUnifiedBooks()
                } else {
                    view.showNoBooksForGrade()
                }
            } else {
                // Other errors show the error page only on first load or retry. A failed tab
                // change keeps the current list.
                if (showLoading) {
                    view.showError()
                }
            }

        }
        if (showLoading) {
            view.showContentLoading()
        }
        // type picks the first two arguments: 1→(1,1), 2→(2,2), 3→(3,3), 4→(3,4), 5→(3,5),
        // 10→(1,10), 12→(subject,12). Any other type sends no request.
        when (type) {
            1 -> CommonRepository.instance.getSwitchBookList(
                view as SwitchBookActivity,
                1, 1, grade, volume,
                success = onSuccess, error = onError
            )
            2 -> CommonRepository.instance.getSwitchBookList(
                view as SwitchBookActivity,
                2, 2, grade, volume,
                success = onSuccess, error = onError
            )
            3 -> CommonRepository.instance.getSwitchBookList(
                view as SwitchBookActivity,
                3, 3, grade, volume,
                success = onSuccess, error = onError
            )
            4 -> CommonRepository.instance.getSwitchBookList(
                view as SwitchBookActivity,
                3, 4, grade, volume,
                success = onSuccess, error = onError
            )
            5 -> CommonRepository.instance.getSwitchBookList(
                view as SwitchBookActivity,
                3, 5, grade, volume,
                success = onSuccess, error = onError
            )
            10 -> CommonRepository.instance.getSwitchBookList(
                view as SwitchBookActivity,
                1,
                10, grade, volume,
                success = onSuccess, error = onError
            )
            // For example, subject 2 with grade 3 and volume 1 sends (2, 12, 3, 1).
            12 -> CommonRepository.instance.getSwitchBookList(
                view as SwitchBookActivity, subject, 12, grade, volume,
                success = onSuccess, error = onError
            )
        }
    }

    override fun start() {

        (view as? SwitchBookActivity)?.let {
            grade = it.intent?.getIntExtra("grade", 1) ?: 1
            volume = it.intent?.getIntExtra("volume", 1) ?: 1
            type = it.intent?.getIntExtra("type", 1) ?: 1
            subject = it.intent?.getIntExtra("subject", 1) ?: 1
        }

        if(type == 12){
            // Subject 1 gives 语文, 2 gives 数学, and anything else gives 英语, so subject 3 produces
            // the title 切换英语课本.
            val title = when(subject) {
                1 -> "语文"
                2 -> "数学"
                else -> "英语"
            }
            view.setToolbarTitle("切换${title}课本")
        } else {
            view.setToolbarTitle("切换课本")
        }

        // The tab gets a null type and receives volume as its term.
        view.setupTab(type = null, grade = grade, term = volume)
        // Creates the adapter before any response can reach showBooks.
        view.initRecyclerView()
    }

    override fun loadBooks() {
        requestBooks(true)
    }

    override fun selectBook(data: SwitchBookData?) {
        // A null item, such as one from an invalid position, closes nothing.
        data?.let {
            val resultData = Intent().apply {
                putExtra("grade", data.grade)
                putExtra("edition", data.edition)
                putExtra("term", data.term)
                putExtra("id", data.id)
            }
            view.finishWithResult(resultData)
        }
    }

    override fun updateSelection(type: Int, grade: Int, term: Int) {
        this.grade = grade
        this.volume = term
        // Only grade and volume change; type and subject stay as read in start.
        requestBooks(false)
    }
}
