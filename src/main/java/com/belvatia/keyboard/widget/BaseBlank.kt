/*
 * Base view for an editable formula slot that lays out child formulas in a row, tracks a cursor
 * position among them and builds LaTeX by joining its children's output. `children` holds the
 * formulas in order and `index` is the cursor slot in that list, with -1 meaning no cursor. The
 * Cursor view goes into the view hierarchy but never into children. A blank may also own nested
 * sub-blanks in `blanks`. When the cursor runs off either end, or deletion reaches the start, the
 * call goes up through parentBlank, and the enclosing formula moves focus to a sibling sub-blank
 * or around itself, setting FormulaStateManager's active blank.
 */
package com.belvatia.keyboard.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.belvatia.keyboard.R
import com.belvatia.keyboard.core.Formula
import com.belvatia.keyboard.core.FormulaStateManager

abstract class BaseBlank @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Formula {

    /**
     * Sub-blanks registered through addBlank, in navigation order; they are not added to children.
     */
    private val blanks = arrayListOf<BaseBlank>()
    val children = arrayListOf<Formula>()

    /**
     * Set by attachTo; for a top-level blank it stays null and leaving either end does nothing.
     */
    protected var parentBlank : BaseBlank? = null

    // 当前焦点索引
    var index = -1

    init {
        gravity = Gravity.CENTER
    }

    override fun toLatex(): String {
        return children.map { it.toLatex() }.joinToString("")
    }

    override fun attachTo(parent: BaseBlank) {
        parentBlank = parent
    }

    override fun isEmpty(): Boolean {
        for (i in blanks.size - 1 downTo 0) {
            val blank = blanks[i]
            if (blank.isEmpty()) {
                return true
            }
        }

        children.lastOrNull()?.let {
            return when (it) {
                is BaseBlank -> it.isEmpty()
                is Character -> {
                    // When the last child is a Character, this also fires this view's click
                    // listener as a side effect before returning true.
                    performClick()
                    true
                }
                else -> false
            }
        }

        return false
    }

    /**
     * 光标左移一位：在开头时交给父公式处理，前一个元素是子公式时由子公式处理
     */
    override fun canMoveRight(): Boolean {
        if (index == 0) {
            parentBlank?.leaveLeftFrom(this)
            return true
        }
        // Position 0 was handled above, so index-1 here is the element just left of the cursor;
        // with no cursor (-1) the last child is used.
        val formula = if (index in 0 until children.size) {
            children[index - 1]
        }
        else {
            // With no children, a blank that has sub-blanks activates its last one; otherwise the
            // step is handed to the parent.
            children.lastOrNull() ?: run {
                if (blanks.isEmpty()) {
                    parentBlank?.leaveLeftFrom(this)
                }
                else {
                    // 子输入框
                    FormulaStateManager.instance.setActiveBlank(blanks.last())
                }
                return true
            }
        }

        // A nested formula takes the step itself, so the cursor enters it instead of jumping over
        // it.
        if (formula is BaseBlank) {
            formula.canMoveRight()
        }
        else {
            // removeCursor resets index to -1, so the old position is saved first; e.g. index 3
            // becomes 2 and the cursor view is reinserted at 2.
            val current = index
            removeCursor()
            index = current - 1
            addCursor(index)
            // 字符
        }
        return true
    }

    /**
     * 光标右移一位：在末尾时交给父公式处理，后一个元素是子公式时由子公式处理
     */
    override fun canMoveLeft(): Boolean {
        if (index == children.size) {
            parentBlank?.moveRightFrom(this)
            return true
        }
        // index equal to children.size returned above, so this reads the element just right of the
        // cursor; -1 takes the first child.
        val formula = if (index in 0..children.size) {
            children[index]
        } else {
            children.firstOrNull() ?: run {
                if (blanks.isEmpty()) {
                    parentBlank?.moveRightFrom(this)
                } else {
                    // 子输入框
                    FormulaStateManager.instance.setActiveBlank(blanks.first())
                    // touchStart places the cursor at position 0 of the newly active sub-blank.
                    blanks.first().touchStart()
                }
                return true
            }
        }

        if (formula is BaseBlank) {
            formula.canMoveLeft()
        } else {
            val current = index
            removeCursor()
            index = current + 1
            addCursor(index)
            // 字符
        }
        return true
    }

    open fun addFormula(formula: Formula) {
        // No cursor means append: with 3 children and index -1 the formula goes to slot 3 and
        // index becomes 4, just after it.
        if (index == -1) {
            index = children.size
        }
        if (formula is BaseBlank) {
            addView(formula, index)
        } else if (formula is Character) {
            addView(formula, index)
        }
        // Gives the child a back reference so it can call focusBefore, focusAfter or the leave
        // methods on this blank.
        formula.attachTo(this)
        children.add(index, formula)
        index++
    }

    fun focusAfter(formula: Formula) {
        val idx = children.indexOf(formula)

        if (idx >= children.size) return

        // This blank is made active before the cursor moves, so focus can jump here from a tapped
        // child.
        FormulaStateManager.instance.setActiveBlank(this)

        removeCursor()
        index = idx + 1
        addCursor(index)
    }

    fun focusBefore(formula: Formula) {
        val idx = children.indexOf(formula)
        if (idx < 0) return

        FormulaStateManager.instance.setActiveBlank(this)

        removeCursor()
        index = idx
        addCursor(idx)
    }

    /**
     * 删除光标前的元素，光标在开头时交给父公式处理
     */
    open fun delete() {
        // With index -1 there is no cursor, so nothing is deleted.
        if (index != -1 && index <= children.size) {
            if (index != 0 && children.isNotEmpty()) {
                val formula = children[index - 1]
                if (formula is BaseBlank) {
                    if (!formula.isEmpty()) {
                        removeChild(formula)
                    }
                } else {
                    removeChild(formula)
                }
                return
            }
            // At position 0 the delete is passed to the parent, which moves focus instead of
            // removing anything.
            parentBlank?.deleteFrom(this)
        }
    }

    /**
     * 在子输入框开头删除时，移到前一个输入框或父公式之后
     */
    open fun deleteFrom(self: Formula) : Boolean {
        // Called on the formula that owns sub-blanks, with one of them as self; an EditBlank is
        // not handled. For the first sub-blank, focus moves just after this formula in its
        // enclosing blank; for a later one, clicking the previous sub-blank activates it through
        // clickListener. Every path returns false.
        if (self !is EditBlank && self is BaseBlank) {
            when (val idx = blanks.indexOf(self)) {
                -1 -> { }
                0 -> {
                    // self.parentBlank is this formula, and its parentBlank is the blank that
                    // contains it.
                    val parent = self.parentBlank?.parentBlank ?: return false
                    parent.focusAfter(self.parentBlank!!)
                }
                else -> {
                    blanks[idx - 1].performClick()
                }
            }
        }
        return false
    }

    /**
     * 子输入框向左离开时，移到前一个输入框或父公式之前
     */
    open fun leaveLeftFrom(self: Formula) : Boolean {
        // Same routing as deleteFrom, but for the first sub-blank the cursor lands just before
        // this formula.
        if (self is BaseBlank) {
            when (val idx = blanks.indexOf(self)) {
                -1 -> { }
                0 -> {
                    val parent = self.parentBlank?.parentBlank ?: return false
                    parent.focusBefore(self.parentBlank!!)
                }
                else -> {
                    if (idx in 1 until blanks.size) {
                        blanks[idx - 1].performClick()
                    }
                }
            }
        }
        return false
    }

    /**
     * 子输入框向右离开时，移到后一个输入框或父公式之后
     */
    open fun moveRightFrom(self: Formula) : Boolean {
        if (self !is EditBlank && self is BaseBlank) {
            when (val idx = blanks.indexOf(self)) {
                // The last sub-blank hands focus to the enclosing blank just after this formula;
                // an earlier one activates the next sub-blank with its cursor at the start.
                blanks.size - 1 -> {
                    val parent = self.parentBlank?.parentBlank ?: return false
                    parent.focusAfter(self.parentBlank!!)
                }
                in 0 until blanks.size - 1 -> {
                    FormulaStateManager.instance.setActiveBlank(blanks[idx + 1])
                    blanks[idx + 1].touchStart()
                }
            }
        }
        return false
    }

    open fun addBlank(blank: BaseBlank) {
        blanks.add(blank)
        blank.attachTo(this)
        // The click listener makes a tapped sub-blank the active blank.
        blank.setOnClickListener(clickListener)
    }

    fun clear() {
        removeAllViews()
        children.clear()
        blanks.clear()
        index = -1
    }

    private fun removeChild(formula: Formula) {
        // Pre-decrement removes the view just before the cursor and leaves index on the freed
        // slot; e.g. index 2 removes view 1 and index becomes 1.
        removeViewAt(--index)
        children.remove(formula)
    }

    private fun removeCursor() {
        for (i in 0 until childCount) {
            // Matches by simple class name and removes only the first Cursor view found.
            if (getChildAt(i).javaClass.simpleName == Cursor::class.java.simpleName) {
                removeViewAt(i)
                break
            }
        }
        index = -1
    }

    private fun addCursor(idx: Int) {
        when (idx) {
            -1 -> {
                // -1 appends the cursor as the last view.
                addView(Cursor(context))
            }
            else -> {
                addView(Cursor(context), idx)
            }
        }
    }

    fun touchStart() {
        removeCursor()
        index = 0
        addCursor(0)
    }

    open fun updateBackground() {
        removeCursor()
        // The cursor is dropped; an empty blank then shows the placeholder background and a filled
        // one goes transparent.
        if (children.size == 0) {
            setBackgroundResource(R.drawable.keyboard_bg_blank)
        } else {
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    open fun deselect() {
        setBackgroundColor(Color.TRANSPARENT)
        if (index != -1) {
            removeCursor()
        }
        if (index == children.size) {
            return;
        }
        // The cursor is parked after the last child and appended as the final view.
        index = children.size
        addCursor(-1)
    }


    private val clickListener = View.OnClickListener { view ->
        if (view is BaseBlank) {
            FormulaStateManager.instance.setActiveBlank(view)
        }
    }

}
