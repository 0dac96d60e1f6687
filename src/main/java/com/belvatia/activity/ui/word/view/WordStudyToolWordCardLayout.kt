/*
 * Fills an inflated word-explanation card from a WordInfo: headword, bracketed phonetic,
 * part-of-speech and meaning lines, styled example sentences and an optional picture. setData
 * stores the word that the pronunciation button and getExp read, and the listener that the
 * continue button calls. In example sentences, containsWordInSentence decides whether the word
 * occurs and findWordOffset locates it so it can be bolded and enlarged. Each translation is
 * shrunk and greyed.
 */
package com.belvatia.activity.ui.word.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.WordStudyToolBean.WordInfo
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.ui.word.wordstudytool.listener.ExplainCloseListener
import com.belvatia.activity.widget.ObservableScrollView
import java.util.regex.Pattern

class WordStudyToolWordCardLayout(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {
    private var currentWord: WordInfo? = null

    /**
     * Set only in setData; until then the continue button does nothing.
     */
    private var cardListener: ExplainCloseListener? = null

    init {
        LayoutInflater.from(context)
            .inflate(com.belvatia.xxb.composition.R.layout.layout_word_study_word_explain, this)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        findViewById<TextView>(com.belvatia.activity.R.id.continue_tv).let {
            it.setOnClickListener {
                cardListener?.onExplainClosed()
            }
        }
        findViewById<WordAudioView>(com.belvatia.activity.R.id.explain_auto_iv).let {
            it.setOnClickListener {
                playPronunciation()
            }
        }

    }

    private fun getExp(): SpannableStringBuilder {
        val stringBuilder = SpannableStringBuilder("")
        // With no meanings, an empty builder is returned and the example text stays empty.
        if (currentWord?.meaningList == null) {
            return stringBuilder
        }
        for (item in currentWord?.meaningList!!) {
            // Meanings without an example sentence add nothing to the block.
            if (item.sentence == null || item.sentence == "") {
                continue
            }
            val builder = StringBuffer()
            builder.append(item.sentence).append("\n").append(item.sentenceTrans).append("\n\n")
            val spannableString = SpannableString(builder)
            //主题粗体
            if (item.sentence!!.isNotEmpty() && containsWordInSentence(
                    currentWord?.word!!,
                    item.sentence ?: ""
                )
            ) {
                // When findWordOffset returns -1 the styling is skipped and the word stays plain.
                findWordOffset(item.sentence ?: "").takeIf { offset -> offset >= 0 }
                    ?.let { offset ->
                        val styleSpan = StyleSpan(Typeface.DEFAULT_BOLD.style)
                        spannableString.setSpan(
                            styleSpan,
                            offset,
                            offset + currentWord?.word?.length!!,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        //单词字号放大
                        spannableString.setSpan(
                            RelativeSizeSpan(1.067f),
                            offset, offset + currentWord?.word?.length!!,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
            }
            //翻译版设置小一字号
            spannableString.setSpan(
                RelativeSizeSpan(
                    0.8667f
                ), item.sentence!!.length, builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            //翻译版设置灰色
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#A9AFB3")),
                item.sentence!!.length,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            stringBuilder.append(spannableString)
        }
        return stringBuilder
    }

    private fun getTransContent(): String {
        var strBuffer = StringBuffer()
        // meaningList must be non-null here because of the !!.
        for (item in currentWord?.meaningList!!) {
            val part = if (item.partOfSpeech.isNullOrEmpty()) "" else item.partOfSpeech
            val mean = if (item.meaning.isNullOrEmpty()) "" else item.meaning
            strBuffer.append(part)
            strBuffer.append(mean)
            // A newline follows an entry only when it has both a part of speech and a meaning;
            // ("n.", "book") gives "n.book\n", while a meaning alone runs into the next entry on
            // the same line.
            if (!part.isNullOrEmpty() && (!mean.isNullOrEmpty()))
                strBuffer.append("\n")

        }
        return strBuffer.toString()
    }

    /**
     * 滚动置顶
     */
    fun scrollToTop() {
        findViewById<ObservableScrollView>(R.id.os_ll)?.scrollTo(0, 0)
    }

    /**
     * 播放发音
     */
    fun playPronunciation() {
        currentWord?.apply {
            findViewById<WordAudioView>(R.id.explain_auto_iv).playAudio(
                this.phoneticUKAudio ?: "",
                this.phoneticUSAudio ?: ""
            )
        }
    }

    fun setData(data: WordInfo?, listener: ExplainCloseListener) {
        cardListener = listener
        currentWord = data
        //图片先隐藏
        findViewById<ImageView>(R.id.explain_iv).visibility = View.GONE
        data?.let {
            findViewById<TextView>(R.id.explain_title_tv).let { textview ->
                textview.text = data.word
            }
            findViewById<TextView>(R.id.explain_art_tv).let { tv ->
                tv.text = if (data.phoneticUK.isNullOrEmpty()) {
                    if (data.phoneticUS.isNullOrEmpty()) ""
                    else "[${data.phoneticUS}]"
                } else "[${data.phoneticUK}]"
            }
            findViewById<TextView>(R.id.explain_tran_tv).let { tv ->
                tv.text = getTransContent()
            }
            if (currentWord?.meaningList == null || currentWord?.meaningList!!.isEmpty()) {
                findViewById<TextView>(R.id.example_tv).visibility = View.GONE
                findViewById<TextView>(R.id.tmp_tv).visibility = View.GONE
            }
            findViewById<TextView>(R.id.example_tv).let { tv ->
                tv.text = getExp()
            }
            //图片不为空显示
            val pictureUrl = if (currentWord?.real_figure.isNullOrEmpty()) {
                currentWord?.pictogram
            } else currentWord?.real_figure
            findViewById<ImageView>(R.id.explain_iv).let {
                it.visibility = if (pictureUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
                XXBImageLoader.instance.displayRoundImage(
                    context, pictureUrl,
                    it, 10f
                )
            }

        }
    }

    private fun containsWordInSentence(str1: String, str2: String): Boolean {
        if (str2.isNotEmpty() && str1.isNotEmpty()) {
            if (str1 == str2) {
                return true
            }
            val list = str2.split(str1)
            if (list.size > 1) {
                return true
            }
        }
        return false
    }


    private fun findWordOffset(str: String): Int {
        if (str.isEmpty()) return -1

        // The word followed by a space at the very start gives offset 0.
        if (str.startsWith("${currentWord?.word!!} ")) return 0

        // Splitting on a space plus the word finds only matches that follow a space.
        val list = str.split(" " + currentWord?.word!!)
        if (list.size > 1) {
            val newTextOffset = currentWord?.word!!.count()
            var updateOffset = -1
            for (i in list.indices) {
                val item = list[i]
                if (i == 0) {
                    updateOffset = str.indexOf(item)
                } else {
                    // An empty piece means the split text ended the sentence; the result is the
                    // last offset plus the previous piece's length.
                    if (item.isEmpty()) return updateOffset + list[i - 1].count()
                    val first = item[0].toString()
                    // A piece that starts with a letter means the match was the front of a longer
                    // word such as "runner", so the search goes on.
                    val isLetter = Pattern.compile("[a-zA-Z]").matcher(first).matches()
                    if (!isLetter) {
                        return str.indexOf(item) - newTextOffset
                    } else {
                        updateOffset = str.indexOf(item)
                    }
                }
            }
        }
        // Reached when the word never follows a space or every match runs on into letters.
        return -1

    }


    fun stopAudio() {
        findViewById<WordAudioView>(R.id.explain_auto_iv)?.release()
    }
}
