/*
 * A clickable option row that inflates layout_word_study_choice_item and exposes the title text.
 * setResult shows a right or wrong icon with a matching background, and clearResult hides the icon
 * and restores the normal background. The listener passed in is attached to the inner item_cl
 * container rather than to this view.
 */
package com.belvatia.activity.ui.word.view

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.xxb.composition.R

class WordStudyToolChoiceItemView(context: Context, listener: View.OnClickListener) : LinearLayout(context) {

    /**
     * Held so that bindClick can attach it after inflation.
     */
    private var clickListener: View.OnClickListener = listener
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_word_study_choice_item, this)
        bindClick()
    }

    private fun bindClick() {
       // Runs from init right after inflate, because item_cl exists only after the layout is
       // inflated.
       findViewById<ConstraintLayout>(R.id.item_cl).setOnClickListener(clickListener)
    }

    private var soundPool: SoundPool? = null

    @Suppress("DEPRECATION")
    private fun getSoundPool(): SoundPool {
        if (soundPool == null) {
            soundPool = if (Build.VERSION.SDK_INT >= 21) {
                val builder = SoundPool.Builder()
                builder.setMaxStreams(1)
                val attrBuilder = AudioAttributes.Builder()
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
                builder.setAudioAttributes(attrBuilder.build())
                builder.build()
            } else {
                SoundPool(1, AudioManager.STREAM_MUSIC, 5)
            }
        }
        return soundPool!!
    }


    fun clearResult() {
        // Hides the result icon and restores the normal background, undoing setResult.
        findViewById<ImageView>(R.id.item_result_iv).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.item_cl).setBackgroundResource(R.drawable.word_study_choice_item_bg_nor)
    }

    /**
     * Read fresh from the TextView on each access, so it always matches the latest setData.
     */
    val showContent: String
        get() = findViewById<TextView>(R.id.item_title_tv).text.toString()

    fun setData(title: String) {
        findViewById<TextView>(R.id.item_title_tv).text = title
    }

    fun setResult(result: Boolean) {
        if (result) {
            findViewById<ImageView>(R.id.item_result_iv).setBackgroundResource(R.mipmap.word_study_choice_right_icon)
            findViewById<ConstraintLayout>(R.id.item_cl).setBackgroundResource(R.drawable.word_study_choice_item_bg_right)
        } else {
            findViewById<ImageView>(R.id.item_result_iv).setBackgroundResource(R.mipmap.word_study_choice_error_icon)
            findViewById<ConstraintLayout>(R.id.item_cl).setBackgroundResource(R.drawable.word_study_choice_item_bg_error)
        }
        // The icon becomes visible only after its image and background are set for the result.
        findViewById<ImageView>(R.id.item_result_iv).visibility = View.VISIBLE
    }


}
