/*
 * One slot in a sorting exercise: a text view above an underline, styled by one of six display
 * states from the companion. setSingleChar records the state in currentShowType, picks the text
 * (blank for UNSORT), applies the state's colors and visibility, then overrides these for a single
 * space and for the last item, and finally sets width, padding and text size. The order matters
 * because later steps overwrite the visibility and width set by earlier ones. position is left for
 * the owner to assign, and showContent reads back whatever text is shown.
 */
package com.belvatia.activity.ui.word.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_word_study_sort_item.view.*

class WordStudySortItemView(context: Context) : LinearLayout(context) {

    var currentShowType = UNSORT
    // Stays -1 until the owner sets it.
    var position = -1

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_word_study_sort_item, this)
    }

    fun setSingleChar(singleChar: String, type: Int, isLastItem: Boolean = false,
                      isComposition: Boolean = true, isOneLineSentence: Boolean) {
        currentShowType = type
        // An UNSORT slot shows no character, so it looks like a blank underline.
        val content = if (type == UNSORT) "" else singleChar
        when (type) {
            SPELLED -> {
                item_title_tv.setTextColor(Color.parseColor("#00DEAB"))
                item_title_tv.visibility = View.VISIBLE
                item_line.visibility = View.INVISIBLE
                // SPELLED is green in composition mode and the dark color otherwise.
                if (!isComposition) {
                    item_title_tv.setTextColor(Color.parseColor("#2B333A"))
                }
            }
            // No color is set here, so the text keeps whatever color an earlier call gave it.
            UNSORT -> {
                item_line.visibility = View.VISIBLE
                item_title_tv.visibility = View.VISIBLE
            }
            IN_SELECTION -> {
                item_title_tv.setTextColor(Color.parseColor("#2B333A"))
                item_title_tv.visibility = View.VISIBLE
                item_line.visibility = View.VISIBLE
            }
            IN_UNSORT -> {
                // The same dark color with ARGB alpha 0x14, so the letter looks faint.
                item_title_tv.setTextColor(Color.parseColor("#142B333A"))
                item_title_tv.visibility = View.VISIBLE
                item_line.visibility = View.VISIBLE
            }
            SELECTED -> {
                item_title_tv.setTextColor(Color.parseColor("#2B333A"))
                item_title_tv.visibility = View.VISIBLE
                item_line.visibility = View.INVISIBLE
            }
            IN_ERROR -> {
                item_title_tv.setTextColor(Color.parseColor("#FF7C64"))
                item_title_tv.visibility = View.VISIBLE
                item_line.visibility = View.INVISIBLE
            }
        }

        // A single space hides both the title and the line
        if (singleChar == " ") {
            // Whatever type was passed, a space is recorded as UNSORT, and that is what callers
            // read from currentShowType.
            currentShowType = UNSORT
            item_title_tv.visibility = View.INVISIBLE
            item_line.visibility = View.INVISIBLE
        }

        // A space keeps its text even though its state is UNSORT, so showContent returns " " for
        // it.
        val showContent = if (singleChar == " ") singleChar else content

        // The last item never shows its underline, whatever its state.
        if (isLastItem) {
            item_line.visibility = View.GONE
        }

        item_title_tv.text = showContent
        // Empty text gets a fixed 16dp width so a blank slot still has room for its underline.
        if (showContent.isEmpty()) {
            item_title_tv.layoutParams = item_title_tv.layoutParams.apply { width = DimensionUtils.dpToPx(16f) }
        } else {
            item_title_tv.layoutParams = item_title_tv.layoutParams.apply { width = ViewGroup.LayoutParams.WRAP_CONTENT }
        }

        // The last item is set to wrap content even when empty, which undoes the 16dp width, and
        // has no end padding. Other slots get a 1dp gap in one-line sentences and 4.5dp otherwise.
        if (isLastItem) {
            item_title_tv.layoutParams = item_title_tv.layoutParams.apply { width = ViewGroup.LayoutParams.WRAP_CONTENT }
            item_cl.setPadding(0, 0, 0, 0)
        } else if (isOneLineSentence) {
            item_cl.setPadding(0, 0, DimensionUtils.dpToPx(1f), 0)
        } else {
            item_cl.setPadding(0, 0, DimensionUtils.dpToPx(4.5f), 0)
        }

        // The float overload of setTextSize uses sp units.
        item_title_tv.setTextSize(if (isOneLineSentence) 24f else 28f)
    }

    // Read from the view, so it is "" for UNSORT slots other than a space.
    val showContent: String get() = item_title_tv.text.toString()

    // These values are used only as type codes; a type outside this set skips the state styling.
    companion object {
        const val SPELLED = 0
        const val IN_ERROR = 1
        const val IN_UNSORT = 2
        const val UNSORT = 3
        const val IN_SELECTION = 4
        const val SELECTED = 5
    }
}
