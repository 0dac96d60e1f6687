/*
 * Fragment that shows the "date" string from its arguments in the llc_c text view of its layout.
 * With no arguments or no such key, the text is set to null.
 */
package com.belvatia.activity.ui.questions.cloze

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.xxb.composition.R

class ClozeSingleItemFragment : BaseFragment() {

    companion object {

    }

    override fun provideLayout(): Int {
        return R.layout.fragment_cloze_single_item
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var date: String? = null
        arguments?.apply {
            date = getString("date")
        }
        this.view?.findViewById<TextView>(com.belvatia.activity.R.id.llc_c)?.text = date
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
