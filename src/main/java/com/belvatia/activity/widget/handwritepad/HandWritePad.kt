/*
 * Wraps a HandWriteWord drawing area with two lists of the characters it recognizes: a horizontal
 * strip and a five-column grid that slides down over it. Each recognition result replaces both
 * adapters' data at once. A tap on a candidate in either list goes to wordClickListener as a
 * one-character string, and then the drawing, both lists and the grid are reset. The down arrow
 * toggles the grid, and refresh clears everything without reporting a word.
 */
package com.belvatia.activity.widget.handwritepad

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_hand_write_pad.view.*
import kotlinx.android.synthetic.main.layout_hand_write_pad_word_item.view.word

class HandWritePad constructor(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Both adapters are always given the same list, so the strip and the grid show the same
     * candidates.
     */
    private val horizontalAdapter: HorizontalWordAdapter = HorizontalWordAdapter(arrayListOf())
    private val wordAdapter: WordAdapter = WordAdapter(arrayListOf())

    var wordClickListener: OnWordClickListener? = null

    /**
     * Holds the drawing view's listener while the pad is detached, so onAttachedToWindow can put
     * it back.
     */
    private var savedRecognizeListener: HandWriteWord.OnRecognizeListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_hand_write_pad, this)

        horizontalRv.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = horizontalAdapter
        }
        // clearAll runs after the callback, so the listener gets the word before the pad is wiped.
        horizontalAdapter.setOnItemClickListener { _, _, position ->
            horizontalAdapter.getItem(position)?.run {
                wordClickListener?.onWordClick(this.toString())
                clearAll()
            }
        }

        wordsRv.run {
            layoutManager = GridLayoutManager(context, 5)
            adapter = wordAdapter
        }
        wordAdapter.setOnItemClickListener { _, _, position ->
            wordAdapter.getItem(position)?.run {
                wordClickListener?.onWordClick(this.toString())
                clearAll()
            }
        }

        // Posted because the height is known only after layout. Starting at minus the full height
        // hides the grid above its slot: a 300 px grid starts at -300, which toggleWordsPanel
        // reads as hidden.
        wordsRv.post {
            wordsRv.translationY = -wordsRv.height.toFloat()
        }

        handWrite.recognizeListener = object: HandWriteWord.OnRecognizeListener {
            override fun onRecognized(words: CharArray) {
                // Drops zero chars, which unused slots of a fresh 50-char result array hold, so
                // only real candidates reach the lists.
                val recognized = words.toList().filter { it.toString().isNotEmpty() && it != 0.toChar() }
                horizontalAdapter.replaceData(recognized)
                wordAdapter.replaceData(recognized)
                if (recognized.isNotEmpty()) {
                    down.visibility = View.VISIBLE
                } else {
                    down.visibility = View.INVISIBLE
                }
            }
        }

        down.setOnClickListener {
            toggleWordsPanel()
        }

        refresh.setOnClickListener {
            down.visibility = View.INVISIBLE
            horizontalAdapter.replaceData(arrayListOf())
            wordAdapter.replaceData(arrayListOf())
            handWrite.clear()
            hideWordsPanel()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        savedRecognizeListener?.let { handWrite.recognizeListener = it }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Keeps the earlier saved listener if the current one is already null, so a second detach
        // without a reattach does not lose it.
        savedRecognizeListener = handWrite.recognizeListener ?: savedRecognizeListener
        handWrite.recognizeListener = null
    }

    private fun clearAll() {
        down.visibility = View.INVISIBLE
        horizontalAdapter.replaceData(arrayListOf())
        wordAdapter.replaceData(arrayListOf())
        handWrite.clear()
        hideWordsPanel()
    }

    private fun toggleWordsPanel() {
        // Any negative offset counts as hidden, including one partway through a hide, so a tap
        // during the hide animation opens the grid again.
        if (wordsRv.translationY < 0f) {
            showWordsPanel()
        } else {
            hideWordsPanel()
        }
    }

    private fun showWordsPanel() {
        // Visibility changes at the start, so the grid is seen sliding in while the strip is
        // hidden. The arrow turns 180 degrees.
        wordsRv.animate().translationY(0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                wordsRv.visibility = View.VISIBLE
                horizontalRv.visibility = View.INVISIBLE
                animateArrowRotation(180f)
            }
        }).start()
    }

    private fun hideWordsPanel() {
        // Slides up by the grid's current height. The grid is set GONE and the strip restored only
        // when the animation ends, so the slide stays visible.
        wordsRv.animate().translationY(-wordsRv.height.toFloat()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animateArrowRotation(0f)
            }

            override fun onAnimationEnd(animation: Animator) {
                wordsRv.visibility = View.GONE
                horizontalRv.visibility = View.VISIBLE
            }
        }).start()
    }

    private fun animateArrowRotation(targetDegrees: Float) {
        down.animate().rotation(targetDegrees).start()
    }

    class HorizontalWordAdapter(words: List<Char>) : BaseQuickAdapter<Char, BaseViewHolder>(R.layout.layout_hand_write_pad_horizontal_word_item, words) {
        override fun convert(helper: BaseViewHolder, item: Char?) {
            helper.itemView.word.text = item?.toString()
        }
    }

    class WordAdapter(words: List<Char>) : BaseQuickAdapter<Char, BaseViewHolder>(R.layout.layout_hand_write_pad_word_item, words) {

        /**
         * Divides the screen width minus 30 dp across five columns, matching the grid's span
         * count. For example, on a 1080 px screen where 30 dp is 90 px, each item is (1080 - 90) /
         * 5 = 198 px.
         */
        private val itemWidth = (ScreenUtils.getScreenWidth() - DimensionUtils.dpToPx(30f)) / 5
        private val itemHeight = DimensionUtils.dpToPx(44f)

        override fun convert(helper: BaseViewHolder, item: Char?) {
            helper.itemView.run {
                // Size is set on every bind, so recycled views also get it.
                layoutParams.run {
                    width = itemWidth
                    height = itemHeight
                }
                word.text = item?.toString()
            }
        }
    }

    interface OnWordClickListener {
        fun onWordClick(word: String)
    }
}
