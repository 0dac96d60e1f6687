/*
 * Shows an exam intro card with the title, question count and time limit, all read from the
 * fragment arguments, and a start button that calls the listener's onConfirm. The arguments are
 * copied into fields in onViewCreated before bindViews runs, because bindViews reads only those
 * fields. The listener is passed through the bundle as a Parcelable.
 */
package com.belvatia.activity.ui.exam

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import com.belvatia.activity.R
import com.belvatia.activity.extensions.setSize
import com.belvatia.activity.extensions.toSpannable
import com.belvatia.activity.ui.base.BaseFragment

class ExamInfoTipFragment : BaseFragment() {

    companion object

    private var title: String? = null
    private var questionCount: String = ""
    /**
     * Counted in seconds and split into minutes and seconds, so 125 gives "2 分钟" and "5 秒"; the 0
     * default leaves both time views at their layout visibility.
     */
    private var limitTime: Int = 0
    private var listener: OnExamInfoTipListener? = null

    override fun provideLayout(): Int {
        return com.belvatia.xxb.composition.R.layout.fragment_exam_info_tip
    }

    private fun bindViews() {
        requireView().findViewById<TextView>(R.id.exam_to_start_tv)?.setOnClickListener { listener?.onConfirm() }

        requireView().findViewById<TextView>(R.id.exam_info_title_tv)?.text = title

        requireView().findViewById<TextView>(R.id.exam_info_count_tv)?.apply {
            val countSpannable = (questionCount + " 道").toSpannable()
            // Only the digit range is passed to setSize, so the " 道" suffix falls outside that
            // span.
            countSpannable.setSize(21, 0, questionCount.length)
            text = countSpannable
        }

        val minStr = "${(limitTime / 60).toString()} 分钟"
        val secStr = "${(limitTime % 60).toString()} 秒"
        // The minutes view is shown only for at least one full minute, so 45 shows only "45 秒" and
        // 120 shows only "2 分钟".
        if (limitTime / 60 > 0) {
            requireView().findViewById<TextView>(R.id.exam_info_time_min_tv)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.exam_info_time_min_tv)?.apply {
                val minSpannable = minStr.toSpannable()
                minSpannable.setSize(21, 0, (limitTime / 60).toString().length)
                text = minSpannable
            }
        }
        if (limitTime % 60 > 0) {
            requireView().findViewById<TextView>(R.id.exam_info_time_sec_tv)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.exam_info_time_sec_tv)?.apply {
                val secSpannable = secStr.toSpannable()
                secSpannable.setSize(21, 0, (limitTime % 60).toString().length)
                text = secSpannable
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.apply {
            title = getString("title")
            questionCount = getString("questionCount") ?: ""
            limitTime = getInt("limitTime")
            // If the arguments bundle is ever rebuilt from a parcel, this yields a fresh base
            // OnExamInfoTipListener, since only a flag is written, so a subclass's onConfirm is
            // not carried over.
            listener = getParcelable("listener")
        }
        bindViews()
    }

    /**
     * Open so callers can override onConfirm; its parcel form is a single int, and
     * createFromParcel returns a new base instance for a non-zero value and null for 0.
     */
    open class OnExamInfoTipListener() : Parcelable {

        open fun onConfirm() { }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<OnExamInfoTipListener> {
            override fun createFromParcel(parcel: Parcel): OnExamInfoTipListener? {
                return if (parcel.readInt() != 0) {
                    OnExamInfoTipListener()
                } else {
                    null
                }
            }

            override fun newArray(size: Int): Array<OnExamInfoTipListener?> {
                return arrayOfNulls(size)
            }
        }
    }
}
