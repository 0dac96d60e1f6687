/*
 * Shows a word card with title, phonetic, example sentence, translation and picture, and reveals
 * more hints as the learner's errors grow. setData fills every field from a WordInfo and, in word
 * mode, plays the pronunciation right away through the embedded WordAudioView auto_iv.
 * setErrorCount then moves between the picture hint and the sentence hint, but only in word mode.
 * Each setData call runs setupListeners again, which hides the hint area, so every new word starts
 * without hints. stopAudio and releaseAudio just forward to the audio view.
 */
package com.belvatia.activity.ui.word.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.belvatia.activity.data.model.course.WordStudyToolBean
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_word_study_choice_explain.view.*

class WordStudyChoiceExplainLayout(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    // Null before the first setData; then the audio click does nothing and showTipState hides the
    // picture.
    private var wordInfo: WordStudyToolBean.WordInfo? = null

    // When false, setErrorCount ignores every call.
    private var wordMode = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_word_study_choice_explain, this)
        setupListeners()
    }

    private fun setupListeners() {
        tip_rl.visibility = View.GONE
        auto_iv.setOnClickListener { playWordAudio() }
        // Tapping marks the button selected and reveals cha_tv, whose text comes from the first
        // meaning's sentenceTrans.
        tran_tv.setOnClickListener {
            tran_tv.isSelected = true
            cha_tv.visibility = View.VISIBLE
        }
    }

    private fun playWordAudio() {
        wordInfo?.let {
            // Null audio fields become empty strings, so loadAndPlay's UK-then-US choice applies,
            // and a word with neither plays nothing.
            auto_iv.loadAndPlay(it.phoneticUKAudio ?: "", it.phoneticUSAudio ?: "")
        }
    }


    // First hint level: the tip area shows only the picture, and the sentence row tran_ll is
    // hidden.
    private fun showTipState() {
        tip_rl.visibility = View.VISIBLE
        tran_ll.visibility = View.GONE
        val wordInfoTmp = wordInfo
        if (null == wordInfoTmp) {
            word_iv.visibility = View.GONE
            return
        }

        // real_figure is preferred over pictogram, the same choice setData uses to load the image.
        val wordImageUrl = if (wordInfoTmp.real_figure.isNullOrEmpty()) wordInfoTmp.pictogram else wordInfoTmp.real_figure
        if (wordImageUrl.isNullOrEmpty()) {
            word_iv.visibility = View.GONE
            return
        } else {
            word_iv.visibility = View.VISIBLE
        }
    }

    // Second hint level: the picture and translation views are hidden, the sentence row appears
    // only if the first meaning has a sentence, and the translation button only if it has
    // sentenceTrans. cha_tv stays hidden until that button is tapped.
    private fun showTranslationState() {
        word_iv.visibility = View.GONE
        tran_tv.visibility = View.GONE
        cha_tv.visibility = View.GONE

        wordInfo?.let { wordInfoTmp ->
            tran_ll.visibility = if (wordInfoTmp.meaningList == null || wordInfoTmp.meaningList.isEmpty()) View.GONE else if (wordInfoTmp.meaningList[0].sentence.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (wordInfoTmp.meaningList?.firstOrNull()?.sentenceTrans.isNullOrEmpty()) tran_tv.visibility = View.GONE else tran_tv.visibility = View.VISIBLE
        }
        tip_rl.visibility = View.VISIBLE
    }

    fun stopAudio() {
        auto_iv.stopPlayback()
    }

    fun setData(data: WordStudyToolBean.WordInfo, isWordMode: Boolean) {
        setupListeners()
        wordInfo = data
        wordMode = isWordMode
        tran_tv.isSelected = false
        wordInfo?.let { wordInfoTmp ->

            val title = if (isWordMode) wordInfoTmp.word else if (wordInfoTmp.meaningList?.firstOrNull()?.partOfSpeech.isNullOrEmpty()) wordInfoTmp.meaningList?.firstOrNull()?.meaning else wordInfoTmp.meaningList[0].partOfSpeech + wordInfoTmp.meaningList[0].meaning

            word_tv.text = title
            // The UK phonetic is preferred and put in brackets, for example UK "ab" gives "[ab]";
            // the text is empty when neither phonetic is set.
            art_tv.text = if (wordInfoTmp.phoneticUK.isNullOrEmpty()) if (wordInfoTmp.phoneticUS.isNullOrEmpty()) "" else "[" + wordInfoTmp.phoneticUS + "]" else "[" + wordInfoTmp.phoneticUK + "]"

            if (isWordMode) {
                playWordAudio()
            }

            en_tv.text = wordInfoTmp.meaningList?.firstOrNull()?.sentence
            cha_tv.text = wordInfoTmp.meaningList?.firstOrNull()?.sentenceTrans

            val wordImageUrl = if (wordInfoTmp.real_figure.isNullOrEmpty()) wordInfoTmp.pictogram else wordInfoTmp.real_figure
            // Made visible even when the URL is empty; showTipState later hides it when there is
            // no URL.
            word_iv.visibility = View.VISIBLE
            XXBImageLoader.instance.displayRoundImage(context, wordImageUrl, word_iv, 10F)
        }
        // Outside word mode the hint rows stay hidden, and setErrorCount never shows them.
        if (!isWordMode) {
            ll.visibility = View.GONE
            tip_rl.visibility = View.GONE
        }
    }

    fun releaseAudio() {
        auto_iv.release()
    }


    fun setErrorCount(errorCount: Int) {
        if (!wordMode) {
            return
        }
        // Any count other than 1, 2 or 3 leaves the current hint state as it is.
        when (errorCount) {
            1 -> showTipState()
            2 -> {
                showTranslationState()
            }
            3 -> {
                showTranslationState()
            }
        }
    }
}
