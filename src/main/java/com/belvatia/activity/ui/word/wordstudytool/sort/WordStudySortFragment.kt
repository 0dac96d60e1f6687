/*
 * Shows the letter-sorting exercise: a word's meaning and audio, a five-column grid of shuffled
 * letter tiles, a word layout the tiles fill, and a sliding explanation panel. onViewCreated
 * builds and starts a WordSortPresenterImpl, which reads the words and listener from the arguments
 * and calls back through the WordSortView methods. Tapping a tile moves its letter into
 * sort_word_ll and removes the tile. The layout hands removed letters back as tiles, and when it
 * completes, the presenter advances to the next word.
 */
package com.belvatia.activity.ui.word.wordstudytool.sort

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.GridLayoutManager
import com.belvatia.activity.data.model.course.WordStudyToolBean
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.word.exercise.spell.SpellKeyboardAdapter
import com.belvatia.activity.ui.word.wordstudytool.listener.IWordStudyToolGroupListener
import com.belvatia.activity.ui.word.wordstudytool.listener.WordSortListener
import com.belvatia.activity.utils.StringUtils
import com.belvatia.xxb.composition.R
import java.util.Collections
import kotlinx.android.synthetic.main.fragment_word_study_tools_sort.*

class WordStudySortFragment : BaseFragment(), WordSortView {
    private var keyboardAdapter: SpellKeyboardAdapter? = null
    private var currentWord: WordStudyToolBean.WordInfo? = null
    // This is the backing list of letter tiles, and shuffleSpellChars refills it in place.
    private val wordList = mutableListOf<String>()
    private var presenter: WordSortPresenter? = null

    companion object {
        fun newInstance(
            data: ArrayList<WordStudyToolBean.WordInfo>,
            listener: IWordStudyToolGroupListener
        ): WordStudySortFragment {
            val fragment = WordStudySortFragment()
            val args = Bundle()
            args.putParcelableArrayList(
                "words",
                data
            )
            fragment.arguments = args
            // args is the same Bundle object as arguments, so the listener put after the
            // assignment still reaches the presenter.
            args.putParcelable("listener", listener)
            return fragment
        }
    }

    override fun provideLayout() = R.layout.fragment_word_study_tools_sort

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (WordSortPresenterImpl(context, this)
            .also { presenter = it }).apply {
            // start runs before the grid and adapter exist, so the first showWordInfo fills
            // wordList while keyboardAdapter is still null and its notify call is skipped.
            // presenter is already set by also, which the presenter!! calls in showWordInfo need.
            start()
        }
        // The letter tiles are laid out five per row.
        sort_recycler.layoutManager = GridLayoutManager(context, 5)
        keyboardAdapter = SpellKeyboardAdapter(wordList).apply {
            setOnItemClickListener { _, _, position ->
                keyboardAdapter?.run {
                    // Ignores positions outside the current tiles, such as -1.
                    if ((position >= 0) && (position < data.size)) {
                        getItem(position)?.let {
                            sort_word_ll.fillChar(it)
                        }
                        // The tapped letter leaves the grid once it is placed in the word layout.
                        data.removeAt(position)
                        notifyItemRemoved(position)
                    }
                }
            }
        }
        sort_recycler.adapter = keyboardAdapter
        sort_word_ll.setListener(object : WordSortListener {
            override fun onWordAdded(currentStr: String) {
                // Rebuilds the tiles from the string the word layout reports.
                shuffleSpellChars(currentStr)
            }

            override fun onWordRemoved(deleteStr: String) {
                keyboardAdapter?.run {
                    // A letter taken back out of the word returns as a new tile at the end of the
                    // grid.
                    data.add(deleteStr)
                    notifyItemInserted(data.size - 1)
                }
            }

            override fun onComplete() {
                // A completed word is removed by the presenter and the next one is drawn.
                presenter?.onWordDone()
            }
        })
        sort_audio_iv.setOnClickListener {
            currentWord?.run {
                sort_audio_iv.playAudio(phoneticUKAudio ?: "", phoneticUSAudio ?: "", true)
            }
        }

    }

    override fun setExplainVisible(visible: Boolean) {
        animateExplain(visible)
    }

    private fun animateExplain(visible: Boolean) {
        val start: Float
        val end: Float
        if (visible) {
            // Opening slides the panel down from one screen height above into place, and closing
            // reverses it; on a 1920-pixel-high screen, for example, the panel moves from -1920 to
            // 0.
            start = - resources.displayMetrics.heightPixels.toFloat()
            end = 0F
        } else {
            start = 0f
            end = - resources.displayMetrics.heightPixels.toFloat()
        }
        ObjectAnimator.ofFloat(word_sort_explain_contain, "translationY", start, end).apply {
            duration = 200
            interpolator = LinearInterpolator()
        }.also {
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // The panel is hidden only after it has slid off, and the word is pronounced
                    // only once the panel has fully arrived.
                    if (!visible) {
                        word_sort_explain_contain?.visibility = View.GONE
                    } else {
                        word_sort_explain_contain?.playPronunciation()
                    }
                }

                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    // Word audio is stopped and the panel is refreshed with the current word at
                    // the start of every slide, in either direction.
                    sort_audio_iv.stopPlayback(true)
                    word_sort_explain_contain.setData(currentWord, presenter!!)
                    word_sort_explain_contain?.visibility = View.VISIBLE
                    if (visible) {
                        // Opening always starts the explanation scrolled to the top.
                        word_sort_explain_contain?.scrollToTop()
                    }
                }
            })
            it.start()
        }
    }

    private fun shuffleSpellChars(word: String) {
        // Spaces are stripped before splitting, so "ice cream" yields eight tiles in random order;
        // a null split leaves the grid empty.
        val chars = StringUtils.splitChars(word.trim().replace(" ", ""))?.also {
            Collections.shuffle(it)
        }
        wordList.clear()
        chars?.also {
            wordList.addAll(it)
        }
        keyboardAdapter?.notifyDataSetChanged()
    }

    override fun showWordInfo(wordInfo: WordStudyToolBean.WordInfo) {
        currentWord = wordInfo
        sort_audio_iv.playAudio(wordInfo.phoneticUKAudio ?: "", wordInfo.phoneticUSAudio ?: "", true)
        // Only the first meaning is shown, with the part of speech joined straight on, so "n." and
        // "apple" give "n.apple".
        sort_pho_tv.text = wordInfo.meaningList[0].run {
            if (partOfSpeech.isNullOrEmpty()) {
                meaning
            } else {
                partOfSpeech + meaning
            }

        }
        // The word layout receives the target word first, and then the tiles are shuffled from the
        // same word.
        sort_word_ll.setData(wordInfo.word, presenter!!)
        shuffleSpellChars(wordInfo.word)
    }

    override fun resetSortLayout() {
        // Called when the explanation closes; the safe call skips it if the view is gone.
        sort_word_ll?.retry()
    }

    override fun reset() {
        // The presenter calls this just before showWordInfo, so audio from the previous word stops
        // before the next word is shown.
        sort_audio_iv.stopPlayback(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        sort_word_ll.emptyHook()
    }
}
