/*
 * Binds a list of dictation steps into two alternating row layouts, chosen by each item's side
 * value, and forwards every step-icon tap to the supplied listener as an adapter position. Each
 * row shows a label for the step's sub-type, a numbered or locked icon, and either a star strip or
 * a learn-here marker, depending on availability and star count. A caller marks one position
 * through setSelectedPosition. The next bind of that row posts the one-argument star call after a
 * delay and clears the mark, while every other bind uses the three-argument form at once.
 */
package com.belvatia.activity.ui.dictation.second

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.belvatia.activity.R
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.ui.dictation.second.DictationSecondAdapter.DictationStepWrapper.Companion.LEFT
import com.belvatia.activity.ui.dictation.second.DictationSecondAdapter.DictationStepWrapper.Companion.RIGHT
import com.belvatia.activity.ui.dictation.second.DictationSecondAdapter.DictationStepWrapper.Companion.SUB_TYPE_LISTEN
import com.belvatia.activity.ui.dictation.second.DictationSecondAdapter.DictationStepWrapper.Companion.SUB_TYPE_READ
import com.belvatia.activity.ui.dictation.second.DictationSecondAdapter.DictationStepWrapper.Companion.SUB_TYPE_WRITE
import com.belvatia.activity.widget.ArithmeticStars
import com.belvatia.activity.widget.BounceImageBtn

class DictationSecondAdapter(
    list: List<DictationStepWrapper>,
    private val stepListener: OnStepClickListener
) : BaseMultiItemQuickAdapter<DictationSecondAdapter.DictationStepWrapper, BaseViewHolder>(list) {

    /**
     * Position whose stars are lit after a delay on its next bind; -1 means none. The mark is
     * consumed inside convert, so each selection triggers only one delayed bind.
     */
    private var selectedPosition = -1

    /**
     * Only view types 1 and 2 get layouts. An item whose side is any other value has no registered
     * layout and no matching branch in convert, so none of its views are set.
     */
    init {
        addItemType(LEFT, R.layout.layout_dictation_second_left_item)
        addItemType(RIGHT, R.layout.layout_dictation_second_right_item)
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Rebinds every row rather than just the chosen one, because convert compares the mark
        // against each holder's position.
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: DictationStepWrapper?) {
        when (helper.itemViewType) {
            LEFT -> {
                helper.itemView.apply {
                    // A null item or an unknown sub-type yields an empty label. The label is set
                    // even for rows that are then drawn as locked.
                    val name = when (item?.subType) {
                        SUB_TYPE_WRITE -> "我会写"
                        SUB_TYPE_READ -> "我会认"
                        SUB_TYPE_LISTEN -> "词语"
                        else -> ""
                    }
                    findViewById<TextView>(R.id.leftStepName).text = name
                    if (item != null && item.available) {
                        val star = item.star
                        if (star > 0) {
                            // Example: after setSelectedPosition(3), the bind of position 3 posts
                            // setLightStars 500 ms later and resets the mark to -1, so a later
                            // rebind of position 3 takes the else branch.
                            if (selectedPosition == helper.adapterPosition) {
                                findViewById<ArithmeticStars>(R.id.leftStars).postDelayed({
                                    // The view is looked up again when the delay ends, and
                                    // item.star is read from this item at that moment.
                                    findViewById<ArithmeticStars>(R.id.leftStars).setLightStars(item.star)
                                }, 500)
                                selectedPosition = -1
                            } else {
                                findViewById<ArithmeticStars>(R.id.leftStars).setLightStars(
                                    item.star, false, false
                                )
                            }
                            findViewById<FrameLayout>(R.id.leftStarsFl).setBackgroundResource(R.drawable.bg_dictation_main_stars)
                            findViewById<ArithmeticStars>(R.id.leftStars).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.leftLearnHere).visibility = View.INVISIBLE
                        } else {
                            findViewById<FrameLayout>(R.id.leftStarsFl).background = null
                            findViewById<ArithmeticStars>(R.id.leftStars).visibility = View.INVISIBLE
                            // On left rows, an available step with no stars always shows the
                            // learn-here marker, whatever item.learnHere holds.
                            findViewById<ImageView>(R.id.leftLearnHere).visibility = View.VISIBLE
                        }
                        //图片
                        val drawable =
                            when (item.index) {
                                0 -> R.mipmap.ic_dictation_second_step_one
                                1 -> R.mipmap.ic_dictation_second_step_two
                                2 -> R.mipmap.ic_dictation_second_step_three
                                else -> R.mipmap.ic_dictation_second_step_one
                            }
                        findViewById<BounceImageBtn>(R.id.leftStepIv).setImageResource(drawable)
                        // The position is read when the tap happens, not at bind time, so it
                        // follows any moves made after binding.
                        findViewById<BounceImageBtn>(R.id.leftStepIv).setAction {
                            stepListener.onStepClick(
                                helper.adapterPosition
                            )
                        }
                    } else {
                        // Unavailable or null items show the locked icon with the stars and marker
                        // hidden, yet taps still reach the listener, which then decides what a
                        // locked tap does.
                        findViewById<FrameLayout>(R.id.leftStarsFl).background = null
                        findViewById<BounceImageBtn>(R.id.leftStepIv).setImageResource(R.mipmap.ic_dictation_second_step_locked)
                        findViewById<ArithmeticStars>(R.id.leftStars).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.leftLearnHere).visibility = View.INVISIBLE
                        findViewById<BounceImageBtn>(R.id.leftStepIv).setAction {
                            stepListener.onStepClick(
                                helper.adapterPosition
                            )
                        }
                    }
                }
            }
            // Mirrors the left branch against the right layout's ids, except that a starless
            // available step shows the learn-here marker only when item.learnHere is set.
            RIGHT -> {
                helper.itemView.apply {
                    val name = when (item?.subType) {
                        SUB_TYPE_WRITE -> "我会写"
                        SUB_TYPE_READ -> "我会认"
                        SUB_TYPE_LISTEN -> "词语"
                        else -> ""
                    }
                    findViewById<TextView>(R.id.rightStepName).text = name
                    if (item != null && item.available) {
                        if (item.star > 0) {
                            if (selectedPosition == helper.adapterPosition) {
                                findViewById<ArithmeticStars>(R.id.rightStars).postDelayed({
                                    findViewById<ArithmeticStars>(R.id.rightStars)?.apply {
                                        setLightStars(item.star)
                                    }
                                }, 500)
                                selectedPosition = -1
                            } else {
                                findViewById<ArithmeticStars>(R.id.rightStars).setLightStars(item.star, false, false)
                            }
                            findViewById<FrameLayout>(R.id.rightStarsFl).setBackgroundResource(R.drawable.bg_dictation_main_stars)
                            findViewById<ArithmeticStars>(R.id.rightStars).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.rightLearnHere).visibility = View.INVISIBLE
                        } else {
                            findViewById<FrameLayout>(R.id.rightStarsFl).background = null
                            findViewById<ArithmeticStars>(R.id.rightStars).visibility = View.INVISIBLE
                            findViewById<ImageView>(R.id.rightLearnHere).visibility =
                                if (item.learnHere) View.VISIBLE else View.INVISIBLE
                        }
                        //图片
                        val drawable =
                            when (item.index) {
                                0 -> R.mipmap.ic_dictation_second_step_one
                                1 -> R.mipmap.ic_dictation_second_step_two
                                2 -> R.mipmap.ic_dictation_second_step_three
                                else -> R.mipmap.ic_dictation_second_step_one
                            }
                        findViewById<BounceImageBtn>(R.id.rightStepIv).setImageResource(drawable)
                        findViewById<BounceImageBtn>(R.id.rightStepIv).setAction {
                            stepListener.onStepClick(
                                helper.adapterPosition
                            )
                        }
                    } else {
                        findViewById<FrameLayout>(R.id.rightStarsFl).background = null
                        findViewById<BounceImageBtn>(R.id.rightStepIv).setImageResource(R.mipmap.ic_dictation_second_step_locked)
                        findViewById<ArithmeticStars>(R.id.rightStars).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.rightLearnHere).visibility = View.INVISIBLE
                        findViewById<BounceImageBtn>(R.id.rightStepIv).setAction {
                            stepListener.onStepClick(
                                helper.adapterPosition
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the adapter position of a tapped step icon, for locked and unlocked steps alike.
     */
    interface OnStepClickListener {

        fun onStepClick(position: Int)
    }

    /**
     * One step row. subType picks the label, star drives the star strip when above zero, available
     * and learnHere choose between icon, stars and marker, side picks the layout, and index picks
     * the icon.
     */
    data class DictationStepWrapper(
        var subType: Int,
        var list: List<DictationListBean.Word>,
        var star: Int,
        var available: Boolean,
        var side: Int,
        var index: Int,
        var learnHere: Boolean
    ) : MultiItemEntity {

        /**
         * The base adapter reads this to choose the row layout, so side must be LEFT or RIGHT.
         */
        override fun getItemType(): Int = side

        companion object {

            const val LEFT = 1

            const val RIGHT = 2

            /**
             * Sub-type codes that select the step label. The presenter also matches them against
             * the subType carried by section log events.
             */
            const val SUB_TYPE_WRITE = 1

            const val SUB_TYPE_READ = 2

            const val SUB_TYPE_LISTEN = 3
        }
    }
}
