/*
 * Shows a top-anchored month calendar and reports the tapped day back to the caller. initView
 * reads three date strings and a Serializable listener from the arguments, and closes the dialog
 * at once if any date is null or empty. Otherwise it darkens the status bar font, pads the root by
 * the status bar height, and fills the title and MonthView. A date tap is passed to the listener
 * as a yyyy-MM-dd string, and then the dialog dismisses itself. onDestroyView unhooks the
 * MonthView callback and drops the listener.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.R.id
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.widget.calendar.DateSelectListener
import com.belvatia.activity.widget.calendar.MonthView
import com.belvatia.xxb.composition.R
import java.io.Serializable
import org.joda.time.DateTime

class LearningCalendarDialog : XXBBaseDialog() {

    companion object {

    }

    private var dateClickListener: OnDateClickListener? = null
    private var startDate: String? = null
    private var endDate: String? = null
    private var todayDate: String? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the MonthView callback means the anonymous DateSelectListener, which captures
        // this dialog, is no longer held by the view after teardown.
        requireView().findViewById<MonthView>(R.id.mv_month).setDateClickListener(null)
        dateClickListener = null
    }

    override fun getWindowAnimations(): Int {
        return R.style.LearningCalendarAnim
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_learning_calendar_pop
    }

    override fun getGravity(): Int {
        return Gravity.TOP

    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            startDate = it.getString("start")
            endDate = it.getString("end")
            todayDate = it.getString("today")
            // The listener reaches the dialog through the arguments, which is why
            // OnDateClickListener extends Serializable. If the key is missing, the value is null
            // and a date tap only dismisses the dialog.
            dateClickListener = it.getSerializable("listener") as OnDateClickListener?
        }

        // This check runs before any view setup, so an incomplete argument set never binds the
        // views. dismissAllowingStateLoss avoids an exception if the host state has already been
        // saved.
        if (startDate.isNullOrEmpty() || endDate.isNullOrEmpty() || todayDate.isNullOrEmpty()) {
            dismissAllowingStateLoss()
            return
        }

        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .init()

        val rootLl: LinearLayout = requireView().findViewById<LinearLayout>(R.id.root_ll)
        // Top padding is the status bar height ImmersionBar reports for this fragment; the bottom is a fixed
        // 10dp.
        rootLl.setPadding(0, ImmersionBar.getStatusBarHeight(this as Fragment), 0, (DimensionUtils.dpToPx(10f)))

        val dateTitleValue: String = "2020.09"

        val dateTitle: TextView = requireView().findViewById<TextView>(R.id.tv_title)
        dateTitle.text = dateTitleValue
        val dateString: String = "2020-09-27"

        requireView().findViewById<MonthView>(R.id.mv_month).setDate(DateTime.parse(dateString), null, ArrayList())
        requireView().findViewById<MonthView>(R.id.mv_month).setDateClickListener(object : DateSelectListener {
            override fun onDateSelected(dateTime: DateTime) {
                // Joda formats with the pattern, so a tap on 27 September 2020 delivers
                // "2020-09-27" before the dialog closes.
                dateClickListener?.onClickDate(dateTime.toString("yyyy-MM-dd"))
                dismissAllowingStateLoss()
            }
        })
    }

    /**
     * This is the contract callers implement to receive the picked date. Because the type is
     * Serializable, an implementation has to survive being stored in a Bundle.
     */
    interface OnDateClickListener : Serializable {
        fun onClickDate(dateValue: String)
    }
}
