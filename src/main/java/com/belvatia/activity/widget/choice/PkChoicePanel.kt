/*
 * A vertical LinearLayout that keeps its own list of direct PkChoiceView children, updated as
 * views are added or removed, so that one choice can switch the bounce flag on all of its siblings
 * at once. Other child view types are laid out but ignored by the bounce methods.
 */
package com.belvatia.activity.widget.choice

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class PkChoicePanel(
        context: Context,
        attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    var choiceListener: ChoiceListener? = null
    private val choiceViews = ArrayList<PkChoiceView>()

    init {
        orientation = LinearLayout.VERTICAL
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        // Only direct children reach this hook, so nested PkChoiceViews are not tracked.
        if (child is PkChoiceView) choiceViews.add(child)
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        if (child is PkChoiceView) choiceViews.remove(child)
    }

    fun disableBounceExcept(view: PkChoiceView) {
        // The given view keeps its current flag; every other tracked choice is set to false.
        choiceViews.forEach { if (it != view) it.bounceEnable = false }
    }

    fun enableBounceExcept(view: PkChoiceView) {
        choiceViews.forEach { if (it != view) it.bounceEnable = true }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The listener reference is dropped here, so it must be set again after reattaching.
        choiceListener = null
    }

    interface ChoiceListener
}
