/*
 * Screen for one spelling exercise: newInstance packs the question into arguments, and
 * onViewCreated wires a 5-column letter keyboard to a PasswordView and builds the presenter, whose
 * first-appearance render fills both. Tapping a letter moves it from the keyboard into the
 * PasswordView, and deleting there appends it back at the keyboard's end. When the PasswordView
 * reports a result, the parent BaseWordExerciseFragment gets the sound and the submission, the
 * keyboard is muted and the next button enabled. onDestroyView resets the presenter's singleton
 * audio player.
 */
package com.belvatia.activity.ui.word.exercise.spell

import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.data.model.course.CourseWordBean.Question
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.ui.base.ResultReporter
import com.belvatia.activity.ui.word.WordPlaybackListener
import com.belvatia.activity.ui.word.exercise.base.BaseWordExerciseFragment
import com.belvatia.activity.ui.word.view.PasswordView
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.OperatorSoundUtils
import com.belvatia.activity.utils.ScrollVisibilityHelper
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.fragment_word_spell.*

class WordSpellFragment : BaseFragment(), SpellView, ResultReporter {

    companion object {
        /**
         * The keys "question" and "last" must match those SpellPresenterImpl.start reads.
         */
        fun newInstance(question: Question, last: Boolean): WordSpellFragment {
            return WordSpellFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("question", question)
                    putBoolean("last", last)
                }
            }
        }
    }

    override fun provideLayout() = R.layout.fragment_word_spell

    private var presenter: SpellPresenter? = null
    private var callback: ResultListener? = null
    private var keyboardAdapter: SpellKeyboardAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? BaseActivity)?.apply {
            ScrollVisibilityHelper.bindScrollListener(getShadow(), nsv_scroll_word_spell)
        }
        nsv_scroll_word_spell.isNestedScrollingEnabled = false

        rv_keyboard.layoutManager = GridLayoutManager(context, 5)
        rv_keyboard.itemAnimator = DefaultItemAnimator()
        rv_keyboard.addItemDecoration(SpaceItemDecoration())
        // Starts empty; showQuestion clears and refills it with the shuffled letters.
        keyboardAdapter = SpellKeyboardAdapter(ArrayList()).apply {
            setOnItemClickListener { _, _, position ->
                if (position in 0 until data.size) {
                    getItem(position)?.let { view_password.inputChar(it) }
                    data.removeAt(position)
                    notifyItemRemoved(position)
                }
            }
        }
        rv_keyboard.adapter = keyboardAdapter

        iv_play.setOnClickListener {
            presenter?.playAudio()
        }

        view_password.setPasswordListener(object : PasswordView.PasswordListener {
            override fun onResult(correct: Boolean) {
                val parentFragment = parentFragment as? BaseWordExerciseFragment
                if (correct) {
                    //显示正确动画
                    parentFragment?.showCongratulation(R.mipmap.ic_word_result_excelent)
                }
                // Wrong answers also reach the parent: a sound plays and the answer is submitted
                // either way, only the congratulation is limited to correct ones.
                parentFragment?.playSound(if (correct) OperatorSoundUtils.continuousRightSoundId else OperatorSoundUtils.continuousWrongSoundId)
                parentFragment?.submitAnswer(correct)
                presenter?.onAnswered(correct)
                // the keyboard no longer reacts once the word has been answered
                keyboardAdapter?.onItemClickListener = NoOpItemClickListener
                enableNextButton()
            }

            override fun onDelete(letter: String) {
                keyboardAdapter?.apply {
                    // A deleted letter goes to the end of the keyboard, not its original slot, so
                    // existing positions don't shift.
                    data.add(letter)
                    notifyItemInserted(data.size - 1)
                }
            }
        })
        // Taps on the disabled button show a prompt toast; this code enables it only in
        // enableNextButton, after a result.
        sb_next.setDisableClickListener(View.OnClickListener { context?.showToast("请完成答题哦～") })
        sb_next.setOnClickListener {
            (parentFragment as? BaseWordExerciseFragment)?.showNextQuestion()
        }
        // The presenter exists only from here on, so onFirstAppear or setResultListener calls
        // before this are no-ops on the presenter.
        presenter = SpellPresenterImpl(context, this)
        presenter!!.start()
        // A listener set before the view was created was only stored in callback; it is forwarded
        // now.
        callback?.let {
            presenter?.setCallback(it)
        }
    }

    override fun onFirstAppear() {
        presenter?.onFirstAppear()
    }

    override fun onInvisible() {
        super.onInvisible()
        presenter?.onInvisible()
    }

    // iv_play is null-checked since audio callbacks may arrive after the view is gone.
    override fun startAudioAnimation() {
        iv_play?.let {
            it.setImageResource(R.drawable.bg_word_anim_trumpet)
            val drawable = it.drawable
            if (drawable is AnimationDrawable) {
                drawable.start()
            }
        }
    }

    override fun stopAudioAnimation() {
        iv_play?.let {
            val drawable = it.drawable
            if (drawable is AnimationDrawable) {
                drawable.stop()
            }
            it.setImageResource(R.mipmap.ic_word_play_3)
        }
    }

    override fun hidePlayButton() {
        iv_play.visibility = View.GONE
    }

    // A non-empty image wins over the translation text; only one of iv_pic and tv_word is shown.
    override fun showQuestion(question: Question, letters: List<String>) {
        if (!TextUtils.isEmpty(question.word.img)) {
            XXBImageLoader.instance.displayImage(context, question.word.img, iv_pic)
            iv_pic?.visibility = View.VISIBLE
            tv_word?.visibility = View.GONE
        } else {
            tv_word?.apply {
                text = question.word.translate
                visibility = View.VISIBLE
            }
            iv_pic?.visibility = View.GONE
        }
        view_password.setOriginalWord(question.word.word)
        // The letters replace whatever the keyboard held, so re-rendering starts from the full
        // shuffled set.
        keyboardAdapter?.apply {
            data?.clear()
            addData(letters)
        }
        if (question.word.collected) {
            uncollectWord(null)
        } else {
            collectWord(null)
        }
    }

    fun collectWord(word: Long?) {
        word?.let { (parentFragment as? WordPlaybackListener)?.onWordEnd(it) }
    }

    fun uncollectWord(word: Long?) {
        word?.let { (parentFragment as? WordPlaybackListener)?.onWordStart(it) }
    }

    private fun enableNextButton() {
        val nextBtn = sb_next
        nextBtn?.setStatus(true)
    }

    override fun setNextText(text: String) {
        sb_next.setText(text)
    }

    // May run before or after onViewCreated; storing callback covers the case where presenter is
    // still null.
    override fun setResultListener(listener: ResultListener) {
        callback = listener
        presenter?.setCallback(listener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stopping the presenter resets the shared audio player, and the listeners are cleared so
        // the buttons and password view no longer call into this fragment.
        presenter?.stop()
        sb_next?.setDisableClickListener(null)
        sb_next?.setOnClickListener(null)
        iv_play?.setOnClickListener(null)
        view_password?.setPasswordListener(null)
    }

    class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val pos = parent.getChildAdapterPosition(view)
            val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
            // Items at or after row (itemCount / spanCount - 1) get no bottom gap; e.g. 10 letters
            // in 5 columns give row 1, so positions 5 to 9 lose it.
            val lastRowFirstPosition = (parent.adapter?.itemCount ?: 0) / spanCount - 1
            outRect.set(0, 0, DimensionUtils.dpToPx(2f), DimensionUtils.dpToPx(2f))
            // no bottom spacing on the last row
            if (pos >= lastRowFirstPosition * spanCount) {
                outRect.bottom = 0
            }
        }
    }
}
