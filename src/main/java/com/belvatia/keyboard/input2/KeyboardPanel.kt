/*
 * Wires a formula-editing keyboard panel to the shared FormulaStateManager singleton: each key
 * inserts a formula widget or a Character, deletes, or moves, and edits then push the manager's
 * whole LaTeX to the caller's listener. The constructor runs setup in a fixed order: it registers
 * the root EditBlank, hooks the child-status callback, loads the initial LaTeX and activates the
 * blank, and only then collects the key views and binds their click handlers. The number and
 * letter panels share one root view and are switched by visibility. Letter case is tracked in
 * upperCase and applied by rewriting the letter key labels. setContent reuses the same panel for
 * new content and a new listener.
 */
package com.belvatia.keyboard.input2

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.belvatia.keyboard.KeyboardHelper
import com.belvatia.keyboard.R
import com.belvatia.keyboard.core.FormulaStateManager
import com.belvatia.keyboard.widget.Character
import com.belvatia.keyboard.widget.CubeFormula
import com.belvatia.keyboard.widget.DegreeFormula
import com.belvatia.keyboard.widget.EditBlank
import com.belvatia.keyboard.widget.FractionFormula
import com.belvatia.keyboard.widget.HackyHorizontalScrollView
import com.belvatia.keyboard.widget.LeftParentheisFormula
import com.belvatia.keyboard.widget.MixedNumberFormula
import com.belvatia.keyboard.widget.PercentFormula
import com.belvatia.keyboard.widget.PiFormula
import com.belvatia.keyboard.widget.RightParentheisFormula
import com.belvatia.keyboard.widget.SquareFormula

/**
 * Holds the root view used for every lookup, plus the current content and result callback;
 * setContent replaces both vars.
 */
class KeyboardPanel(
    private val root: View,
    private var content: String,
    private var listener: (String) -> Unit
) {
    /**
     * Starts false, but construction applies no lower-case labels, so the letter keys show the
     * layout's own text until the case key is first tapped.
     */
    private var upperCase = false
    private val letterViews = arrayListOf<TextView>()
    /**
     * Indexed in parallel with letterViews: index 0 labels the a key and index 25 the z key. Both
     * arrays need exactly 26 entries in collectLetterViews' order, or forEachIndexed in the case
     * methods would mislabel keys or throw.
     */
    private val upperLetters = arrayOf(
        "A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"
    )
    private val lowerLetters = arrayOf(
        "a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"
    )
    /**
     * Holds the digit keys 0 through 9 and the decimal point, filled by collectNumberViews; each
     * key's label becomes the inserted text.
     */
    private val numberViews = arrayListOf<TextView>()

    /**
     * Called after every insert or backspace, so the listener always receives the whole formula as
     * LaTeX rather than just the key pressed; case and panel switches do not call it.
     */
    private fun notifyResult(){
        listener.invoke(FormulaStateManager.instance.toLatex())
    }

    init {
        // Tapping the input area makes the root blank active again
        root.findViewById<HackyHorizontalScrollView>(R.id.input_container_sv).clickListener = {
            root.findViewById<EditBlank>(R.id.edit_blank).let {
                FormulaStateManager.instance.setActiveBlank(it)
            }
        }
        // The number panel is shown first; toggleKeyboard reads its visibility to decide which
        // panel to show next.
        root.findViewById<LinearLayout>(R.id.letters_keyboard_ll).isVisible = false
        root.findViewById<LinearLayout>(R.id.numbers_keyboard_cl).isVisible = true
        root.findViewById<ImageView>(R.id.input_left_iv).setOnClickListener {
            FormulaStateManager.instance.moveRight()
        }
        root.findViewById<ImageView>(R.id.input_right_iv).setOnClickListener {
            FormulaStateManager.instance.moveLeft()
        }
        root.findViewById<TextView>(R.id.input_confirm_tv).setOnClickListener {
            KeyboardHelper.instance.dismiss()
        }
        // editBlank is assigned before the status callback is registered and before the blank is
        // inserted, so the manager already knows its root blank when those steps run.
        FormulaStateManager.instance.editBlank = root.findViewById(R.id.edit_blank)
        // Enables the cursor arrows and the confirm key only while the formula has children; with
        // an empty formula all three are disabled and the arrows show their unavailable icons.
        FormulaStateManager.instance.updateChildrenStatus { hasChild ->
            root.findViewById<ImageView>(R.id.input_left_iv).setImageResource(
                if (hasChild) R.drawable.keyboard_ic_input_left_available else R.drawable.keyboard_ic_input_left_unavailable
            )
            root.findViewById<ImageView>(R.id.input_right_iv).setImageResource(
                if (hasChild) R.drawable.keyboard_ic_input_right_available else R.drawable.keyboard_ic_input_right_unavailable
            )
            root.findViewById<ImageView>(R.id.input_left_iv).isClickable = hasChild
            root.findViewById<ImageView>(R.id.input_right_iv).isClickable = hasChild
            root.findViewById<TextView>(R.id.input_confirm_tv).isEnabled = hasChild
        }
        // The root blank itself is inserted before setLatex loads content into the structure;
        // performClick afterwards makes that blank active for the first key press.
        FormulaStateManager.instance.insertFormula(root.findViewById<EditBlank>(R.id.edit_blank))
        FormulaStateManager.instance.setLatex(content)
        root.findViewById<EditBlank>(R.id.edit_blank).performClick()
        // Views must be collected before bindControls, because the letter and number bindings
        // iterate these lists; reversing the order would leave every letter and digit key without
        // a click handler.
        collectLetterViews(root)
        collectNumberViews(root)
        bindControls()
    }

    private fun bindControls() {
        // The abc key swaps between the two panels; letter_back_tv does the same from the letter
        // side.
        root.findViewById<TextView>(R.id.abc_iv).setOnClickListener {
            toggleKeyboard()
        }
        bindLetterControls()
        bindNumberControls()
    }

    private fun bindLetterControls() {
        root.findViewById<TextView>(R.id.letter_back_tv).setOnClickListener {
            toggleKeyboard()
        }
        root.findViewById<FrameLayout>(R.id.letter_case_ll).setOnClickListener {
            // Flips the stored case and relabels all 26 letter keys; no LaTeX is sent because the
            // formula is unchanged.
            setUpperCase(!upperCase)
        }
        root.findViewById<FrameLayout>(R.id.letters_delete_iv).setOnClickListener {
            // Backspace goes through the manager, and the result is re-sent so the listener
            // receives the shortened LaTeX.
            FormulaStateManager.instance.bsp()
            notifyResult()
        }
        root.findViewById<TextView>(R.id.left_parentheis_tv).setOnClickListener {
            FormulaStateManager.instance.insertFormula(LeftParentheisFormula(root.context))
            notifyResult()
        }
        root.findViewById<TextView>(R.id.right_parentheis_tv).setOnClickListener {
            FormulaStateManager.instance.insertFormula(RightParentheisFormula(root.context))
            notifyResult()
        }
        // Reads the key's current label at click time, so after a case change the same listener
        // inserts the upper- or lower-case letter; trim drops padding, so a label " b " inserts
        // "b".
        val insertListener = View.OnClickListener { v ->
            val tv = v as TextView
            insertText(v.context, tv.text.trim().toString())
        }
        // Square brackets are inserted as plain Character text, unlike parentheses, which get
        // their own formula widgets.
        root.findViewById<TextView>(R.id.left_square_brackets_tv).setOnClickListener(insertListener)
        root.findViewById<TextView>(R.id.right_square_brackets_tv).setOnClickListener(insertListener)
        letterViews.forEach { it.setOnClickListener(insertListener) }
    }

    private fun bindNumberControls() {
        // Each structural key creates a fresh formula widget with the root context and inserts it
        // at the active blank before notifying.
        root.findViewById<FrameLayout>(R.id.fraction_iv).setOnClickListener {
            FormulaStateManager.instance.insertFormula(FractionFormula(root.context)); notifyResult()
        }
        root.findViewById<FrameLayout>(R.id.mixed_fraction_iv).setOnClickListener {
            FormulaStateManager.instance.insertFormula(MixedNumberFormula(root.context)); notifyResult()
        }
        root.findViewById<FrameLayout>(R.id.square_iv).setOnClickListener {
            FormulaStateManager.instance.insertFormula(SquareFormula(root.context)); notifyResult()
        }
        root.findViewById<FrameLayout>(R.id.cube_iv).setOnClickListener {
            FormulaStateManager.instance.insertFormula(CubeFormula(root.context)); notifyResult()
        }
        root.findViewById<FrameLayout>(R.id.number_degree_iv).setOnClickListener {
            FormulaStateManager.instance.insertFormula(DegreeFormula(root.context)); notifyResult()
        }
        root.findViewById<FrameLayout>(R.id.number_percent_iv).setOnClickListener {
            FormulaStateManager.instance.insertFormula(PercentFormula(root.context)); notifyResult()
        }
        root.findViewById<TextView>(R.id.plus_iv).setOnClickListener {
            // Plus and minus have no widget class of their own and are inserted as Characters
            // carrying the sign.
            FormulaStateManager.instance.insertFormula(Character(root.context).apply { setText("+") })
            notifyResult()
        }
        root.findViewById<TextView>(R.id.minus_iv).setOnClickListener {
            FormulaStateManager.instance.insertFormula(Character(root.context).apply { setText("-") })
            notifyResult()
        }
        root.findViewById<FrameLayout>(R.id.number_pi_iv).setOnClickListener {
            FormulaStateManager.instance.insertFormula(PiFormula(root.context)); notifyResult()
        }
        root.findViewById<FrameLayout>(R.id.number_delete_iv).setOnClickListener {
            FormulaStateManager.instance.bsp()
            notifyResult()
        }
        // Reads labels the same way as the letter listener, so the 7 key inserts a Character with
        // text "7".
        val insertText = View.OnClickListener { v ->
            val tv = v as TextView
            insertText(v.context, tv.text.trim().toString())
        }
        numberViews.forEach { it.setOnClickListener(insertText) }
    }

    /**
     * Sets the case key's label and top icon for upper case, then writes upperLetters into the
     * letter keys by position.
     */
    private fun applyUpperCase() {
        root.findViewById<TextView>(R.id.letter_case_tv).apply {
            text = "大写开"
            val icUp = ContextCompat.getDrawable(root.context, R.drawable.keyboard_ic_up_case)
            root.findViewById<TextView>(R.id.letter_case_tv)
                .setCompoundDrawablesWithIntrinsicBounds(null, icUp, null, null)
            letterViews.forEachIndexed { index, tv -> tv.text = upperLetters[index] }
        }
    }

    /**
     * Mirror of applyUpperCase, using the lower-case icon and lowerLetters.
     */
    private fun applyLowerCase() {
        root.findViewById<TextView>(R.id.letter_case_tv).apply {
            text = "大写关"
            val icLow = ContextCompat.getDrawable(root.context, R.drawable.keyboard_ic_low_case)
            root.findViewById<TextView>(R.id.letter_case_tv)
                .setCompoundDrawablesWithIntrinsicBounds(null, icLow, null, null)
            letterViews.forEachIndexed { index, tv -> tv.text = lowerLetters[index] }
        }
    }

    /**
     * Single entry point for case changes, keeping upperCase in step with the labels shown.
     */
    private fun setUpperCase(upper: Boolean) {
        upperCase = upper
        if (upper) applyUpperCase() else applyLowerCase()
    }

    /**
     * Reuses the panel for another field: replaces content and listener, reloads the manager from
     * the LaTeX and reactivates the root blank. The new listener is not called here; it first
     * hears from the panel on the next edit.
     */
    fun setContent(content: String, listener: (String) -> Unit) {
        this.content = content
        this.listener = listener
        FormulaStateManager.instance.setLatex(content)
        root.findViewById<EditBlank>(R.id.edit_blank).performClick()
    }

    /**
     * Order matters: position i must be the letter key whose labels are upperLetters[i] and
     * lowerLetters[i].
     */
    private fun collectLetterViews(root: View) {
        letterViews.apply {
            add(root.findViewById(R.id.letter_a_tv))
            add(root.findViewById(R.id.letter_b_tv))
            add(root.findViewById(R.id.letter_c_tv))
            add(root.findViewById(R.id.letter_d_tv))
            add(root.findViewById(R.id.letter_e_tv))
            add(root.findViewById(R.id.letter_f_tv))
            add(root.findViewById(R.id.letter_g_tv))
            add(root.findViewById(R.id.letter_h_tv))
            add(root.findViewById(R.id.letter_i_tv))
            add(root.findViewById(R.id.letter_j_tv))
            add(root.findViewById(R.id.letter_k_tv))
            add(root.findViewById(R.id.letter_l_tv))
            add(root.findViewById(R.id.letter_m_tv))
            add(root.findViewById(R.id.letter_n_tv))
            add(root.findViewById(R.id.letter_o_tv))
            add(root.findViewById(R.id.letter_p_tv))
            add(root.findViewById(R.id.letter_q_tv))
            add(root.findViewById(R.id.letter_r_tv))
            add(root.findViewById(R.id.letter_s_tv))
            add(root.findViewById(R.id.letter_t_tv))
            add(root.findViewById(R.id.letter_u_tv))
            add(root.findViewById(R.id.letter_v_tv))
            add(root.findViewById(R.id.letter_w_tv))
            add(root.findViewById(R.id.letter_x_tv))
            add(root.findViewById(R.id.letter_y_tv))
            add(root.findViewById(R.id.letter_z_tv))
        }
    }

    /**
     * Order here only affects binding, since each key inserts its own label rather than an indexed
     * value.
     */
    private fun collectNumberViews(root: View) {
        numberViews.apply {
            add(root.findViewById(R.id.number_0_tv))
            add(root.findViewById(R.id.number_1_tv))
            add(root.findViewById(R.id.number_2_tv))
            add(root.findViewById(R.id.number_3_tv))
            add(root.findViewById(R.id.number_4_tv))
            add(root.findViewById(R.id.number_5_tv))
            add(root.findViewById(R.id.number_6_tv))
            add(root.findViewById(R.id.number_7_tv))
            add(root.findViewById(R.id.number_8_tv))
            add(root.findViewById(R.id.number_9_tv))
            add(root.findViewById(R.id.number_dot_tv))
        }
    }

    /**
     * Decides from the number panel alone: if it is showing, letters are shown and numbers hidden,
     * otherwise the reverse, which keeps the two panels mutually exclusive. From the initial
     * state, the first tap opens the letters.
     */
    private fun toggleKeyboard() {
        root.findViewById<LinearLayout>(R.id.numbers_keyboard_cl).let {
            if (it.isVisible) {
                root.findViewById<LinearLayout>(R.id.numbers_keyboard_cl).isVisible = false
                root.findViewById<LinearLayout>(R.id.letters_keyboard_ll).isVisible = true
            } else {
                root.findViewById<LinearLayout>(R.id.numbers_keyboard_cl).isVisible = true
                root.findViewById<LinearLayout>(R.id.letters_keyboard_ll).isVisible = false
            }
        }
    }

    /**
     * Shared path for every text key: wraps the text in a new Character, inserts it at the
     * manager's active position and sends the updated LaTeX.
     */
    private fun insertText(context: Context, text: String) {
        FormulaStateManager.instance.insertFormula(Character(context).apply { setText(text) })
        notifyResult()
    }
}
