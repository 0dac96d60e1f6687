/*
 * Shows the detail page for one character and acts as the view for a presenter that drives the
 * screen. User actions (back, retry, previous or next word, video, writing, trumpet) are passed to
 * that presenter. The presenter calls back into the view to fill in pinyin, strokes, radical and
 * meanings, and to toggle buttons and loading states. When stroke data is present, a
 * stroke-animation view reports each drawn stroke, which darkens the matching stroke names and
 * tells the presenter about the first and last strokes. Otherwise a stroke GIF is shown. A
 * sync-time recorder runs only while the activity is resumed.
 */
package com.belvatia.activity.ui.index.character.stage

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belvatia.xxb.composition.R
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.data.model.tools.CharacterWordDetail
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.StringUtils
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.activity.widget.ChineseCharacterView
import com.belvatia.activity.widget.FlexibleGridView
import com.belvatia.activity.widget.LoadingLayout
import com.belvatia.activity.widget.dialog.CharacterPracticeDialog
import kotlinx.android.synthetic.main.activity_character_stage.*

class CharacterStageActivity : BaseActivity(), CharacterStageView {

    // Created at the end of onCreate; every call uses a safe call, so clicks or callbacks that
    // arrive while it is null are ignored.
    private var presenter: CharacterStageContract? = null

    override fun showPracticeStart() {
        // The plain let passes a null drawable through, and the type check turns any non-animation
        // drawable into null, so stop runs only on a frame animation; the static image is set
        // after stopping it.
        trumpet?.drawable.let { if (it is AnimationDrawable) it else null }?.stop()
        trumpet?.setImageResource(R.mipmap.ic_character_animation_trumpet_3)
    }

    override fun hideLoading2() {
        bottomBar.visibility = View.GONE
    }

    override fun showPracticeEnd() {
        // The resource is set first so that the drawable read on the next line is the new one
        // whose animation gets started.
        trumpet?.setImageResource(R.drawable.bg_character_stage_trumpet)
        trumpet?.drawable.let { if (it is AnimationDrawable) it else null }?.start()
    }

    override fun showStageSummary() {
        bottomBar.visibility = View.VISIBLE
    }

    override fun showWordAudio() {
        characterView?.setAnimating(false)
    }

    override fun hideWordAudio() {
        done.visibility = View.GONE
    }

    override fun showCorrectFeedback() {
        lastWord.visibility = View.GONE
    }

    override fun showWrongFeedback() {
        lastWord.visibility = View.VISIBLE
    }

    override fun showRetryPrompt() {
        done.visibility = View.VISIBLE
    }

    override fun getLoadingLayout(): LoadingLayout {
        return loadingLl
    }

    override fun hideNextWordBtn() {
        nextWord.visibility = View.GONE
    }

    // Back handling goes only to the presenter and super is not called, so the activity closes
    // only if the presenter finishes it.
    override fun onBackPressed() {
        presenter?.onBack()
    }

    override fun onClickBack() {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("识字详情页")
        setRetryClickListener(View.OnClickListener {
            presenter?.onRetry()
        })
        lastWord.setOnClickListener {
            // Detaches the stroke listener before switching words, so strokes from the old
            // character do not report first or last stroke to the presenter while the next one
            // loads.
            characterView?.setStrokeListener(null)
            presenter?.onLastWordClick()
        }
        nextWord.setOnClickListener {
            characterView?.setStrokeListener(null)
            presenter?.onNextWordClick()
        }
        wordVideo.setOnClickListener {
            presenter?.onWordVideoClick()
        }
        wordWrite.setOnClickListener {
            presenter?.onWriteClick()
        }
        trumpet.setOnClickListener {
            presenter?.onTrumpetClick()
        }

        // Created after all listeners are wired; start begins the presenter's work for this
        // screen.
        presenter = CharacterStagePresenter(this, this).apply { start() }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.stop()
    }

    override fun onPause() {
        super.onPause()
        // Paired with startRecording in onResume, so time is recorded only while the activity is
        // in the foreground.
        SyncTimeHelper.singleton.stopRecording(10)
        presenter?.onActivityPaused()
    }

    override fun onResume() {
        super.onResume()
        SyncTimeHelper.singleton.startRecording(10)
    }

    override fun provideLayout(): Int {
        return R.layout.activity_character_stage
    }

    override fun showContent() {
        loadingLl.showContent()
    }

    override fun showContentLoading() {
        loadingLl.showLoading()
    }

    override fun showEmpty() {
        loadingLl.showEmpty()
    }

    override fun showError() {
        loadingLl.showDefaultError()
    }

    override fun showNetworkUnavailable() {
        loadingLl.showNetworkError()
    }

    override fun showCharacterDetail(word: CharacterWordDetail.Data) {
        // Resets scrolling so each newly shown character starts at the top.
        scrollView.scrollTo(0, 0)
        pinyin.text = word.pinyin
        strokeTv.text = word.stroke
        radicalTv.text = word.radical
        strokeNum.text = word.strokeNum.toString()
        if (word.wordMeaning.isNullOrEmpty()) {
            meaningLl.visibility = View.GONE
        } else {
            meaningLl.visibility = View.VISIBLE
            // Only the data of the first meaning group is listed; any further groups are not
            // shown.
            showMeaningList(word.word, word.wordMeaning[0].data)
        }
        if (word.video.isEmpty()) {
            wordVideo.visibility = View.GONE
        } else {
            wordVideo.visibility = View.VISIBLE
        }
        // Falls back to the GIF when there are no strokes or when both median lists are missing;
        // the listener is cleared in that branch so no stale stroke callbacks remain.
        if (word.strokes.isNullOrEmpty() || (word.medians.isNullOrEmpty() && word.oriMedians.isNullOrEmpty())) {
            pinyinBg.setBackgroundResource(R.mipmap.bg_character_word_pinyin_old)
            gifIv.visibility = View.VISIBLE
            gifMask.visibility = View.VISIBLE
            characterView.visibility = View.GONE
            wordWrite.visibility = View.GONE
            XXBImageLoader.instance.displayImageNoHolder(this, word.strokeGif, gifIv)
            characterView.setStrokeListener(null)
        } else {
            pinyinBg.setBackgroundResource(R.mipmap.bg_character_word_pinyin)
            gifIv.visibility = View.GONE
            gifMask.visibility = View.GONE
            characterView.visibility = View.VISIBLE
            wordWrite.visibility = View.VISIBLE
            characterView.setStrokeListener(object : ChineseCharacterView.StrokeListener {
                // End index in stroke of the last name already darkened; the next name is searched
                // from here, so repeated names map to successive occurrences.
                private var offset = 0
                override fun onStrokeChanged(index: Int) {
                    // When there is a single stroke name, index 0 calls only onFirstStroke because
                    // of the else-if, and onLastStroke is not called.
                    if (index == 0) {
                        offset = 0
                        presenter?.onFirstStroke()
                    } else if (index == word.strokeNames.size - 1) {
                        presenter?.onLastStroke()
                    }
                    if (index < word.strokeNames.size) {
                        // 已写过的笔画名称标为深色
                        val spanText = SpannableString(word.stroke)
                        // Example: stroke "A,B,A" with names [A,B,A]: index 0 finds A at 0, giving
                        // offset 1; index 1 finds B at 2, giving 3; index 2 searches from 3, finds
                        // A at 4, giving 5.
                        offset = word.stroke.indexOf(word.strokeNames[index], offset) + word.strokeNames[index].length
                        // Colors everything from the start up to offset, so all earlier strokes
                        // stay darkened, not just the current one.
                        spanText.setSpan(ForegroundColorSpan(Color.parseColor("#343434")), 0, offset, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        strokeTv.text = spanText
                    }
                }

                override fun onComplete() {
                }

            })
            // The listener is attached before setAnimating(true), so strokes drawn by the starting
            // animation are reported.
            characterView.setNeedShift(word.needShift)
            characterView.setStrokes(word.strokes)
            characterView.setMedians(word.medians)
            characterView.setOriMedians(word.oriMedians)
            characterView.setAnimating(true)
        }
        structureTv.text = word.structure
        showContent()
    }

    override fun showCharacterPracticeDialog(word: CharacterWordDetail.Data, index: Int) {
        // Skips the dialog when the activity is finishing; otherwise the presenter is told the
        // screen is paused, as in onPause, before the dialog covers it.
        if (isFinishing) return
        presenter?.onActivityPaused()
        var onComplete: ((CharacterPracticeDialog) -> Unit)? = null
        CharacterPracticeDialog(this).apply {
            setListener(object : CharacterPracticeDialog.PracticeCallback {
                override fun onPracticeComplete() {
                    toast("真棒！笔顺全部写完啦～")
                    presenter?.onWriteComplete()
                    onComplete?.invoke(this@apply)
                }
            })
            setWordData(word)
            show()
        }
    }

    override fun showNextWordBtn(last: Boolean?) {
        // A null value is treated the same as false, so the arrow and next-word label are shown.
        if (last == true) {
            nextWord.setCompoundDrawables(null, null, null, null)
            nextWord.text = "完成"
        } else {
            val drawable = ContextCompat.getDrawable(this, R.mipmap.ic_character_stage_arrow_right)
            if (drawable != null) {
                // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                // intrinsic size or the arrow would not appear.
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                nextWord.setCompoundDrawables(null, null, drawable, null)
            }
            nextWord.text = "下一字"
        }
        nextWord.visibility = View.VISIBLE
    }

    private fun showMeaningList(word: String, meanings: List<CharacterWordDetail.MeaningData>) {
        meaningGv.setStyle(0)
        meaningGv.setColumnCount(1)
        meaningGv.setAdapter(object : FlexibleGridView.Adapter {
            override fun createView(parent: ViewGroup): View {
                // Inflated without a parent, so the item layout's root layout params are not
                // applied.
                return LayoutInflater.from(this@CharacterStageActivity).inflate(R.layout.layout_character_word_meaning_item, null)
            }

            override fun getCount(): Int {
                return meanings.size
            }

            override fun bindView(view: View, position: Int) {
                val index = view.findViewById<TextView>(R.id.index)
                val meaningTv = view.findViewById<TextView>(R.id.meaningTv)
                val exampleTv = view.findViewById<TextView>(R.id.exampleTv)

                val data = meanings[position]
                index.text = (position + 1).toString()
                meaningTv.text = data.meaning
                exampleTv.text = data.words
                // Runs after exampleTv's text is set to data.words, because the span is built from
                // the TextView's current text and its indices must line up with raw.
                highlightMatchingChars(exampleTv, data.words, word)
            }
        })
    }

    /**
     * 让某个字与目标字相等时，高亮显示。
     * @param raw 句子
     * @param target 目标字
     */
    private fun highlightMatchingChars(textView: TextView, raw: String, target: String) {
        // Returns early only when both strings are empty; if just one is empty, the loop runs and
        // simply finds no match.
        if (TextUtils.isEmpty(raw) && TextUtils.isEmpty(target)) {
            return
        }
        val rawArray = raw.toCharArray()
        val spanText = SpannableString(textView.text)
        for (index in rawArray.indices) {
            // Each single character is compared with the whole target, so a target longer than one
            // character never matches.
            if (TextUtils.equals(rawArray[index].toString(), target)) {
                StringUtils.applyColorSpan(spanText, Color.parseColor("#ffba00"), index, index + 1)
            }
        }
        textView.text = spanText
    }

    companion object {

        /**
         * A null context starts nothing; from defaults to -1, and the values are passed as extras
         * under these keys.
         */
        fun start3(context: Context?, index: Int, words: ArrayList<CharacterWord>, contentId: Int, from: Int = -1) {
            context?.let {
                val intent = Intent(it, CharacterStageActivity::class.java)
                intent.putExtra("index", index)
                intent.putParcelableArrayListExtra("words", words)
                intent.putExtra("contentId", contentId)
                intent.putExtra("from", from)
                it.startActivity(intent)
            }
        }

    }

}
