/*
 * Base for question pages hosted inside a parent fragment. Each time it becomes visible it
 * registers itself with the parent as the completion callback. Once its view exists it reads the
 * "question" argument and takes the view model scoped to the parent, so all sibling pages share
 * one instance. Finally it calls the subclass to bind the question.
 */
package com.belvatia.activity.ui.word.course

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.belvatia.activity.data.model.course.CourseWordBean2
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.word.viewmodel.CourseWordViewModel

abstract class CourseWordBaseFragment : BaseFragment(), CourseWordCallback {

    protected var question: CourseWordBean2.WordQuestion? = null
        private set

    protected var viewModel: CourseWordViewModel? = null
        private set

    protected var answered = false

    override fun onSupportVisible() {
        super.onSupportVisible()
        (parentFragment as? CourseWordListener)?.setListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        question = arguments?.getParcelable("question")
        parentFragment?.let {
            // The parent is the ViewModelStoreOwner here. Without a parent, viewModel stays null
            // and every later viewModel?. call does nothing.
            viewModel = ViewModelProvider(it).get(CourseWordViewModel::class.java)
        }
        bindQuestion()
    }

    abstract fun bindQuestion()

}
