package com.belvatia.activity.ui.subject

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.AppLike
import com.belvatia.activity.ioScope
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.showToast
import com.belvatia.activity.data.model.course.CourseStructureBean
import com.belvatia.activity.data.model.tools.SubjectCateBean
import com.belvatia.activity.data.model.tools.SubjectClassWrapper
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.notify.LoginNotifyBean
import com.belvatia.activity.extensions.mainScope
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.http.repository.SubjectRepository
import com.belvatia.activity.ui.subject.clazz.SubjectClassActivity
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.activity.utils.SyncTimeHelper
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Presenter that keeps the chosen subject, book and filter values, loads the unit and section list
 * and the course-switch structure, and pushes both to the view; every use of view as a fragment or
 * lifecycle owner casts it to SubjectMainFragment.
 */
class SubjectMainPresenter(private val context: Context?,
                           private val view: SubjectView
) : SubjectPresenter {

    /**
     * Read from the fragment arguments in start(); 1, 2 and 3 each pick a subject name and sync
     * module, and any other value is handled like 1.
     */
    private var subject: Int = 1

    private var subjectName = "语文"

    /**
     * -1 means no book is chosen, so loadData asks for classes by the volume, grade and semester
     * filters instead of by book id.
     */
    private var bookId: Int = -1

    private var semester: Int? = null

    /**
     * -1 means nothing is stored for the subject; start() then replaces it with the app-wide
     * grade.
     */
    private var volume = -1

    private var grade: Int? = null

    private var classList: List<SubjectClassWrapper>? = null

    /**
     * Recounted on each load inside the mapping lambda, e.g. sections [finished, 0, 0] give
     * finishedCount 1 and sectionCount 3.
     */
    private var finishedCount = 0

    private var sectionCount = 0

    private var selectedClassIds: ArrayList<Int>? = null

    private var bookInfo: SubjectCateBean.BookInfo? = null

    /**
     * Cached after the first success; fetchSwitchCourseData requests it only while this is null.
     */
    private var courseStructure: CourseStructureBean? = null

    /**
     * Runs after every class-list result, so the switch structure is fetched even when the list is
     * empty, and refreshData can use it later.
     */
    private fun fetchSwitchCourseData() {
        if (courseStructure == null) {
            (view as SubjectMainFragment).mainScope().launch {
                val resource = SubjectRepository.instance.getSubjectSwitchInfo(subject)
                if (resource.isSuccess()) {
                    val result = resource.value
                    if (result != null) {
                        courseStructure = result
                        // Content is drawn only once both the structure and a non-empty class list
                        // exist; otherwise the empty or error page stays.
                        if (!classList.isNullOrEmpty()) {
                            renderContent()
                        }
                    }
                }
                // Checked separately from isSuccess, so any attached exception shows the error
                // page.
                resource.exception?.let {
                    view.showError()
                }
            }
        } else {
            if (!classList.isNullOrEmpty()) {
                renderContent()
            }
        }
    }

    private fun renderContent() {
        updateToolbarTitle()
        view.showSubjectInfo(bookInfo?.cover ?: "", bookInfo?.edition ?: "", bookInfo?.title
                ?: "")
        // The non-null assertion holds because each caller first checks that classList is not
        // empty.
        view.showSubjectClasses(classList!!)
        view.showContent()
    }

    private fun updateToolbarTitle() {
        view.setToolbarTitle(bookInfo?.title.toString())
    }

    override fun loadData() {
        // Without a context nothing loads and no view state changes.
        context ?: return
        if (!NetworkUtils.isNetworkAvailable(context)) {
            view.showNetworkUnavailable()
            return
        }
        view.showContentLoading()
        // Mapping run by the repository on the raw data: it resets the counters, keeps the book
        // info, stores the book id for this subject, then flattens the units, e.g. unit A with
        // sections s1 and s2 becomes [A, s1, s2].
        val result: ((SubjectCateBean.Data) -> List<SubjectClassWrapper>) = {
            finishedCount = 0
            sectionCount = 0
            selectedClassIds = it.taskInfo
            bookInfo = it.bookInfo
            bookId = it.bookInfo.bookId
            AppKvStore.setSubjectBook(subjectName, bookId)
            val list = arrayListOf<SubjectClassWrapper>()
            if (!it.units.isNullOrEmpty()) {
                it.units?.forEach { unit ->
                    list.add(SubjectClassWrapper(unit = unit.unit))
                    unit.sections.forEach { section ->
                        list.add(SubjectClassWrapper(clazz = section.title, page = section.subTitle, clazzId = section.id, finishType = section.finished, latestRecord = section.latestRecord, isRecommend = !AppKvStore.isSubjectCourseGuessLearnShown(subjectName) && section.isRecommend))
                        if (section.finished != 0) {
                            finishedCount++
                        }
                        sectionCount++
                    }
                }
            }
            list
        }
        // The mapped list goes to ClassListCallback, which stores it on this presenter.
        val callback: ((List<SubjectClassWrapper>) -> Unit) = ClassListCallback(context, this)
        val error: ((ApiException) -> Unit) = {
            classList = null
            // Error 10008 is shown as an empty page instead of an error
            if (it.code == 10008) {
                view.showEmpty()
                fetchSwitchCourseData()
            } else {
                view.showError()
            }
        }
        if (bookId != -1) {
            SubjectRepository.instance.loadSubjectClasses(view as SubjectMainFragment, subject, bookId, result, callback, error)
        } else {
            SubjectRepository.instance.loadFilteredSubjectClasses(view as SubjectMainFragment, subject, volume, grade, semester, result, callback, error)
        }
    }

    override fun refreshData() {
        courseStructure?.let {
            view.showCourseStructure(it, semester
                    ?: -1, volume, grade
                    ?: -1)
        }
    }

    /**
     * Reloads after a login event; it is only delivered between register in start() and unregister
     * in stop().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginNotify(notify: LoginNotifyBean) {
        loadData()
    }

    override fun start() {
        val fragment: Fragment? = view as? SubjectMainFragment
        if (fragment != null) {
            // Falls back to 1 when the arguments are null or hold no subject key.
            subject = fragment.arguments?.getInt("subject", 1) ?: 1
        }
        subjectName = when (subject) {
            1 -> {
                SyncTimeHelper.singleton.setModule(101)
                "语文"
            }
            2 -> {
                SyncTimeHelper.singleton.setModule(102)
                "数学"
            }
            3 -> {
                SyncTimeHelper.singleton.setModule(103)
                "英语"
            }
            else -> {
                SyncTimeHelper.singleton.setModule(101)
                "语文"
            }
        }
        context?.let {
            bookId = AppKvStore.getSubjectBook(subjectName)
            // Stored edition goes to semester, grade to volume and term to grade;
            // switchGradeTermEdition writes them back with the same pairing.
            semester = AppKvStore.getSubjectEdition(subjectName)
            volume = AppKvStore.getSubjectGrade(subjectName)
            grade = AppKvStore.getSubjectTerm(subjectName)
        }
        // Nothing stored for this subject yet: fall back to the app-wide value
        if (volume == -1) {
            // Visitors use the temporary grade rather than the account grade.
            volume = if (AppLike.instance.isVisitor) AppLike.instance.tempGrade else AppLike.instance.grade
        }
        // Must be paired with stop(); otherwise the presenter stays registered after the fragment
        // stops.
        EventBus.getDefault().register(this)
        CommonRepository.instance.reportEvent("H_E_SyncBookListExposure")
    }

    override fun stop() {
        EventBus.getDefault().unregister(this)
    }

    override fun resume() {}

    override fun switchGradeTermEdition(edition: Int, volume: Int, grade: Int) {
        // Clearing the book id makes loadData use the new filters, which are also saved per
        // subject so the next start() restores them.
        bookId = -1
        semester = edition
        this.volume = volume
        this.grade = grade
        AppKvStore.setSubjectEdition(subjectName, edition)
        AppKvStore.setSubjectGrade(subjectName, volume)
        AppKvStore.setSubjectTerm(subjectName, grade)
        loadData()
    }

    override fun selectSubjectClass(clazz: SubjectClassWrapper) {
        // Rows with clazzId -1 are not opened.
        if (clazz.clazzId != -1) {
            SubjectClassActivity.launch(context, subject, bookId, clazz.clazzId, clazz.clazz
                    ?: "", clazz.page ?: "")
            if (!AppKvStore.isSubjectCourseGuessLearnShown(subjectName)) {
                // The first class opened for a subject marks the hint shown, clears the
                // recommended flags on the cached rows in a background coroutine and calls
                // showEmptyView.
                AppKvStore.setSubjectCourseGuessLearnShown(subjectName, true)

                (view as SubjectMainFragment).mainScope().launch {
                    (view as LifecycleOwner).ioScope().launch {
                        classList?.forEach {
                            if (it.isRecommend) {
                                it.isRecommend = false
                            }
                        }
                    }
                    view.showEmptyView()
                }
            }
        }
    }

    /**
     * Stores a non-empty list on the presenter; an empty list clears it, shows the empty page and
     * a toast; either way it then calls fetchSwitchCourseData.
     */
    private class ClassListCallback(private val context: Context, private val presenter: SubjectMainPresenter) : (List<SubjectClassWrapper>) -> Unit {

        override fun invoke(classList: List<SubjectClassWrapper>) {
            if (classList.isNotEmpty()) {
                presenter.classList = classList
            } else {
                presenter.classList = null
                presenter.view.showEmpty()
                showToast(context, "无当前已选课本")
            }
            presenter.fetchSwitchCourseData()
        }
    }
}
