/*
 * Runs a character-writing practice. b() feeds one CharacterWordDetail.Data into a
 * ChineseCharacterView. The nested PracticeStrokeListener then updates the stroke counter and
 * stroke name and plays each stroke's audio as the view reports progress. When the view reports
 * completion, the retry and done buttons are shown and the PracticeCallback is told. Detaching
 * drops both listeners and resets the shared RxExoAudio player.
 */
package com.belvatia.activity.widget.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.flyco.dialog.d.b.a_2
import com.belvatia.activity.R.id
import com.belvatia.activity.data.model.tools.CharacterWordDetail
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.widget.ChineseCharacterView
import com.belvatia.activity.widget.CommonShapeButton
import com.belvatia.xxb.composition.R

class CharacterPracticeDialog(context: Context) : a_2<CharacterPracticeDialog>(context) {

    private var wordData: CharacterWordDetail.Data? = null
    private var listener: PracticeCallback? = null

    override fun a(): View? {
        c(0.8f)
        return View.inflate(context, R.layout.dialog_practice_character, null)
    }

    override fun b() {
        // Back presses and outside taps can't cancel, so the user leaves through done or close.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        findViewById<CommonShapeButton>(id.done).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(id.close).setOnClickListener {
            dismiss()
        }
        // Retry restarts practice on the same view with false, unlike the true passed for the
        // first start.
        findViewById<CommonShapeButton>(id.retry).setOnClickListener {
            findViewById<ChineseCharacterView>(id.characterView).startPractice(false)
        }
        // wordData is read only here, so setWordData must be called before b() runs; with no data
        // the character view is left unconfigured.
        wordData?.let {
            findViewById<TextView>(id.practiseTitle).text = context.getString(R.string.character_practice_title, it.strokes.size)
            // The counter starts at 1, and the listener later shows the zero-based stroke index
            // plus one, so index 2 shows 3.
            findViewById<TextView>(id.strokeNumTv).text = context.getString(R.string.character_stroke_index, 1)
            findViewById<ChineseCharacterView>(id.characterView).apply {
                setStrokes(it.strokes)
                setMedians(it.medians)
                setOriMedians(it.oriMedians)
                setNeedShift(it.needShift)
                setStrokeListener(PracticeStrokeListener(it, this@CharacterPracticeDialog))
                startPractice(true)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the view's listener stops PracticeStrokeListener, which holds this dialog, from
        // being called after detach.
        findViewById<ChineseCharacterView>(id.characterView).setStrokeListener(null)
        listener = null
        RxExoAudio.singleton.reset()
    }

    fun setWordData(word: CharacterWordDetail.Data): CharacterPracticeDialog {
        wordData = word
        return this
    }

    fun setListener(listener: PracticeCallback): CharacterPracticeDialog  {
        this.listener = listener
        return this
    }

    fun setActionButtonsVisibility(visibility: Int) {
        findViewById<CommonShapeButton>(id.retry).visibility = visibility
        findViewById<CommonShapeButton>(id.done).visibility = visibility
    }

    interface PracticeCallback {
        fun onPracticeComplete()
    }

    class PracticeStrokeListener(private val data: CharacterWordDetail.Data,
                                 private val dialog: CharacterPracticeDialog) : ChineseCharacterView.StrokeListener {
        override fun onStrokeChanged(strokeIndex: Int) {
            dialog.findViewById<TextView>(id.strokeNumTv).text = dialog.context.getString(R.string.character_stroke_index, strokeIndex + 1)
            // Names and audios are looked up by the same index as strokes but may be shorter; for
            // example, stroke index 3 with only two audios shows its name but plays nothing.
            if (strokeIndex < data.strokeNames.size) {
                dialog.findViewById<TextView>(id.strokeTv).text = data.strokeNames[strokeIndex]
            }
            if (strokeIndex < data.audios.size) {
                // Emitted Float values and errors are discarded by the no-op consumers.
                RxExoAudio.singleton.play(AudioConfig.fromString(data.audios[strokeIndex].audio))
                        .subscribe(NoOpFloatConsumer, NoOpThrowableConsumer)
            }
        }

        override fun onComplete() {
            dialog.setActionButtonsVisibility(View.VISIBLE)
            dialog.listener?.onPracticeComplete()
        }
    }
}
