/*
 * Single-choice word question page. bindQuestion loads the picture and fills the adapter with one
 * unset item per option. Taps select one option and enable submit in the shared view model. When
 * the parent calls onCompleted, the correct option is marked and the result is submitted. After a
 * short pause the view model is told to advance.
 */
package com.belvatia.activity.ui.word.course

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.CourseWordBean2
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.mainScope
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CourseWordChooseFragment : CourseWordBaseFragment() {

    private val adapter = CourseWordChooseAdapter(arrayListOf())

    /**
     * Flags the page as answered before anything else, so that later taps are ignored.
     */
    override fun onCompleted() {
        answered = true
        val question = this.question
        var isRight = false
        // Example: with answer 2 and option 2 picked, item 2 goes from 0x01 to 0x11 and the answer
        // is right. With option 1 picked instead, item 2 becomes 0x10 and item 1 stays 0x01, so
        // the answer is wrong. If nothing is picked the result is also wrong.
        adapter.data.forEachIndexed { index, item ->
            if (index == question?.answer) {
                // mark the correct option; 0x11 means it was also the selected one
                item.state = item.state or 0x10
                if (item.state == 0x11) {
                    isRight = true
                }
            }
        }
        adapter.setRevealed(true)
        if (question != null) {
            // A right answer sends 3 stars and a wrong one sends 0. The view model uses stars only
            // for type 5 questions.
            viewModel?.submitAnswer(question, isRight, if (isRight) 3 else 0)
        }
        // The 500 ms delay leaves the revealed result on screen before the next question is
        // posted.
        mainScope(this).launch {
            delay(500)
            viewModel?.showNext()
        }
    }

    override fun bindQuestion() {
        question?.let {
            XXBImageLoader.instance.displayImage(context, it.wordImage, view?.findViewById<RoundedImageView>(R.id.word_pic_iv))

            adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    if (answered) return
                    // Keeps the selection single: the tapped row gets 0x01 and every other row is
                    // cleared to 0.
                    adapter.data.forEachIndexed { index, item ->
                        if (position == index) {
                            item.state = 0x01
                        } else {
                            item.state = 0
                        }
                    }
                    adapter.notifyDataSetChanged()
                    viewModel?.enableSubmit()
                }
            })

            view?.findViewById<RecyclerView?>(R.id.word_choices_rv)?.layoutManager = LinearLayoutManager(context)
            view?.findViewById<RecyclerView?>(R.id.word_choices_rv)?.isNestedScrollingEnabled = false
            view?.findViewById<RecyclerView?>(R.id.word_choices_rv)?.adapter = adapter
            // With no options the list stays empty, but the listener and RecyclerView setup above
            // still take effect.
            if (it.options.isNullOrEmpty()) return
            val dataList = ArrayList<CourseWordChooseAdapter.ChooseItem>()
            it.options?.forEach { str ->
                dataList.add(CourseWordChooseAdapter.ChooseItem(str, 0))
            }
            adapter.replaceData(dataList)
        }
    }

    override fun provideLayout(): Int {
        return com.belvatia.xxb.composition.R.layout.fragment_course_word_choose
    }

    companion object {
        /**
         * The question is passed as a Parcelable argument under "question", which is the key the
         * base class reads in onViewCreated.
         */
        fun newInstance(question: CourseWordBean2.WordQuestion): CourseWordChooseFragment {
            val fragment = CourseWordChooseFragment()
            val args = Bundle()
            args.putParcelable("question", question)
            fragment.arguments = args
            return fragment
        }
    }
}
