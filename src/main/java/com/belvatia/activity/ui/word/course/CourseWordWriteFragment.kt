/*
 * Runs a spell-the-word exercise: it shows the word's picture, hides one or two of its letters as
 * blanks, and offers those letters plus one filler letter as tiles in a single-row grid. Tapping
 * an enabled tile fills the next blank in WordFillView and disables that tile, while the delete
 * button erases the last filled letter and re-enables its tile. WordFillView reports progress
 * through its callback, which toggles the delete button and, once the word is complete, grades it
 * and enables submit. onCompleted then hides the input, shows the result, submits a score of 3 or
 * 0 and moves on after a short delay.
 */
package com.belvatia.activity.ui.word.course

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.course.CourseWordBean2
import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.mainScope
import com.belvatia.activity.widget.WordFillView
import com.belvatia.xxb.composition.R
import java.util.Random
import kotlinx.android.synthetic.main.fragment_course_word_write.*
import kotlinx.android.synthetic.main.layout_course_word_write_letter_item.view.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CourseWordWriteFragment : CourseWordBaseFragment() {

    /**
     * Set by the fill callback each time the word is completed and read by onCompleted, so it
     * holds the grade of the last completed spelling.
     */
    private var correct = false

    private val letterAdapter = LetterAdapter(mutableListOf())
    /**
     * Pieces of the word in order, with "#$#" marking each blank; handed to WordFillView once the
     * layout is measured.
     */
    private val wordParts = mutableListOf<String>()
    /**
     * Tile models: the hidden letters in word order, then the filler letter last.
     */
    private val letterItems = mutableListOf<LetterAdapter.LetterItem>()

    override fun provideLayout(): Int {
        return R.layout.fragment_course_word_write
    }


    /**
     * Builds the puzzle and wires the tiles, the delete button and the fill callback; nothing is
     * set up if question is null.
     */
    override fun bindQuestion() {
        question?.let {
            XXBImageLoader.instance.displayImage(context, it.wordImage, word_pic_iv)
            prepareLetters(it)

            delete_letter_iv.setOnClickListener {
                val erased = word_fill_view.eraseLastLetter()
                // Every tile whose letter equals the erased one is enabled again, so it can be
                // picked once more.
                letterItems.forEach { item ->
                    if (item.letter == erased) item.enable = true
                    letterAdapter.notifyDataSetChanged()
                }
            }
            // One column per tile keeps all tiles on a single row; this must run after
            // prepareLetters so the count includes the filler.
            letters_rv.layoutManager = GridLayoutManager(context, letterItems.size)
            letters_rv.isNestedScrollingEnabled = false
            letters_rv.adapter = letterAdapter
            letterAdapter.setOnItemClickListener { _, _, position ->
                letterAdapter.getItem(position)?.let { item ->
                    if (!item.enable) return@setOnItemClickListener
                    // The tile is disabled only when fillBlank reports that the letter was
                    // accepted.
                    if (word_fill_view.fillBlank(item.letter)) {
                        item.enable = false
                        letterAdapter.notifyDataSetChanged()
                    }
                }
            }
            letterAdapter.replaceData(letterItems)
            right_answer_tv.text = it.word
            word_fill_view.callback = (object : WordFillView.WordFillCallback {
                override fun onFillResult(state: Int, content: String?) {
                    // State 0 hides the delete button and every other state shows it; only state 2
                    // is graded.
                    if (state == 0) {
                        delete_letter_iv.visibility = View.GONE
                    } else {
                        delete_letter_iv.visibility = View.VISIBLE
                    }
                    if (state == 2) {
                        // The filled content must match the whole word exactly, case included.
                        correct = content == question?.word
                        if (correct) {
                            user_write_result_iv.setImageResource(R.drawable.ic_course_word_user_result_right)
                            user_write_result_tv.setTextColor(Color.parseColor("#0AC74B"))
                        } else {
                            user_write_result_iv.setImageResource(R.drawable.ic_course_word_user_result_wrong)
                            user_write_result_tv.setTextColor(Color.parseColor("#FF5964"))
                        }
                        user_write_result_tv.text = content
                        // Submit stays enabled only while the word is complete; any other state
                        // turns it off again.
                        viewModel?.enableSubmit()
                    } else {
                        viewModel?.disableSubmit()
                    }
                }
            })
        }
    }

    /**
     * Swaps the input views for the graded spelling; the right answer text is shown only after a
     * wrong spelling.
     */
    override fun onCompleted() {
        answered = true
        word_fill_view.visibility = View.GONE
        delete_letter_iv.visibility = View.GONE
        letters_rv.visibility = View.GONE
        user_write_result_tv.visibility = View.VISIBLE
        user_write_result_iv.visibility = View.VISIBLE
        right_answer_tv.visibility = if (correct) View.GONE else View.VISIBLE
        question?.let {
            // A correct spelling scores 3 and a wrong one 0.
            viewModel?.submitAnswer(it, correct, if (correct) 3 else 0)
        }
        mainScope().launch {
            // A wrong answer stays on screen for 1000 ms instead of 500 ms while the right word is
            // shown.
            delay(if (correct) 500L else 1000L)
            viewModel?.showNext()
        }
    }

    class LetterAdapter(data: MutableList<LetterItem>) : BaseQuickAdapter<LetterAdapter.LetterItem, BaseViewHolder>(
        R.layout.layout_course_word_write_letter_item, data) {
        override fun convert(helper: BaseViewHolder, item: LetterItem?) {
            // A null item shows an empty letter and stays enabled.
            helper.itemView.letter_tv.setLetter(item?.letter ?: "")
            helper.itemView.letter_tv.isEnabled = item?.enable ?: true
        }

        //enable: the letter has not been filled in yet and can still be picked
        data class LetterItem(val letter: String, var enable: Boolean) {
            /**
             * Prints as Item(...) instead of the data class default LetterItem(...).
             */
            override fun toString(): String {
                return "Item(letter=$letter, enable=$enable)"
            }
        }
    }


    /**
     * Case-insensitive check against a, e, i, o and u only; y does not count, and longer strings
     * never match.
     */
    private fun isVowel(str: String): Boolean {
        return str.equals("a", ignoreCase = true) ||
                str.equals("e", ignoreCase = true) ||
                str.equals("i", ignoreCase = true) ||
                str.equals("o", ignoreCase = true) ||
                str.equals("u", ignoreCase = true)
    }

    /**
     * Picks the letters to hide by vowel count and length; the word must be non-empty, since an
     * empty word reaches nextInt(0), which throws.
     */
    private fun prepareLetters(question: CourseWordBean2.WordQuestion) {
        val random = Random()
        val vowels = extractVowels(question.word)
        // With exactly one vowel, that vowel is the only blank, e.g. "cat" gives parts ["c",
        // "#$#", "t"] and tile "a".
        if (vowels.size == 1) {
            val pos = question.word.indexOf(vowels.first())
            // A leading vowel needs no prefix part, e.g. "ink" gives ["#$#", "nk"].
            if (pos == 0) {
                wordParts.add("#$#")
                letterItems.add(LetterAdapter.LetterItem(vowels.first().toString(), true))
                wordParts.add(question.word.substring(1 + pos))
            } else if (pos == question.word.length - 1) {
                wordParts.add(question.word.substring(0, pos))
                wordParts.add("#$#")
                letterItems.add(LetterAdapter.LetterItem(vowels.first().toString(), true))
            } else {
                wordParts.add(question.word.substring(0, pos))
                wordParts.add("#$#")
                letterItems.add(LetterAdapter.LetterItem(vowels.first().toString(), true))
                wordParts.add(question.word.substring(1 + pos))
            }
        } else if (question.word.length > 3) {
            var first: Int
            var second: Int
            do {
                // first is drawn from 0 to length-2 and kept only if it is a letter with some
                // different letter after it, so a distinct second letter exists.
                first = random.nextInt(question.word.length - 1)
                val c = question.word[first].toLowerCase()
                if (c in 'a'..'z' && (first + 1 until question.word.length).any {
                        question.word[it].toLowerCase() in 'a'..'z' && question.word[it] != question.word[first]
                    }) break
            } while (true)
            do {
                // second lies between first and the last index, keeping the blanks in word order,
                // and must be a letter unlike the first.
                second = first + random.nextInt(question.word.length - first)
                val c = question.word[second].toLowerCase()
                if (c in 'a'..'z' && first != second && question.word[first] != question.word[second]) break
            } while (true)
            // E.g. "bread" with first=1 and second=3 gives parts ["b", "#$#", "e", "#$#", "d"] and
            // tiles r, a; first=0 adds an empty prefix part.
            wordParts.add(question.word.substring(0, first))
            letterItems.add(LetterAdapter.LetterItem(question.word.substring(first, first + 1), true))
            wordParts.add("#$#")
            if (first + 1 < second) wordParts.add(question.word.substring(first + 1, second))
            letterItems.add(LetterAdapter.LetterItem(question.word.substring(second, second + 1), true))
            wordParts.add("#$#")
            if (second + 1 < question.word.length) wordParts.add(question.word.substring(second + 1))
        } else {
            // Words of three letters or fewer without exactly one vowel get one random blank, and
            // prefix or suffix may be empty, e.g. "my" with pos=1 gives ["m", "#$#", ""].
            val pos = random.nextInt(question.word.length)
            wordParts.add(question.word.substring(0, pos))
            letterItems.add(LetterAdapter.LetterItem(question.word.substring(pos, pos + 1), true))
            wordParts.add("#$#")
            if (pos < question.word.length) wordParts.add(question.word.substring(pos + 1))
        }
        val chars = letterItems.map { it.letter }
        // The filler is added after the hidden letters, so it is always the last tile.
        val fillLetter = generateFillerLetter(chars)
        letterItems.add(LetterAdapter.LetterItem(fillLetter, true))
        // Posting waits until parent_cl has been laid out so its width is measured; the fill view
        // gets that width minus 80dp.
        parent_cl.post {
            word_fill_view.setContent(wordParts, parent_cl.width - 80.dpToPx())
        }
    }

    /**
     * Keeps every vowel, duplicates included, in word order, e.g. "bread" gives [e, a].
     */
    private fun extractVowels(str: String): List<Char> {
        return str.toCharArray()
            .filter { it.equals('a', ignoreCase = true) ||
                    it.equals('e', ignoreCase = true) ||
                    it.equals('i', ignoreCase = true) ||
                    it.equals('o', ignoreCase = true) ||
                    it.equals('u', ignoreCase = true) }
            .toList()
    }

    private fun generateFillerLetter(fillerLetters: List<String>): String {
        // A lone vowel tile gets another vowel as its decoy; otherwise random lowercase letters
        // are drawn until one is not already a tile.
        return if (fillerLetters.size == 1 && isVowel(fillerLetters[0])) {
            randomVowelExcept(fillerLetters[0])
        } else {
            val random = Random()
            var c: Char
            do {
                c = (random.nextInt(26) + 'a'.toInt()).toChar()
            } while (fillerLetters.contains(c.toString()))
            c.toString()
        }
    }

    private fun randomVowelExcept(vowel: String): String {
        val vowels = arrayListOf("a", "e", "i", "o", "u")
        // Removing the lowercase form leaves four choices when the input is a vowel.
        vowels.remove(vowel.toLowerCase())
        val random = Random()
        val pos = random.nextInt(vowels.size)
        return vowels[pos]
    }

    companion object {
        /**
         * Stores the question as a Parcelable under the key "question" in the fragment arguments.
         */
        fun newInstance(question: CourseWordBean2.WordQuestion): CourseWordWriteFragment {
            return CourseWordWriteFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("question", question)
                }
            }
        }
    }

    /**
     * Only defers to the base class; no extra view cleanup happens here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
