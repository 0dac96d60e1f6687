/*
 * Shows a top-anchored guide overlay built from a PopData parcelable stored under "pop". It loads
 * the guide image, sets the button label and stretches the background to the full screen height.
 * Two tap targets navigate to the pop's appPath and close the dialog. If "pop" is absent, nothing
 * is bound. When the view is destroyed, an optional WhenDismiss stored under "dismiss" gets its
 * onDismiss called.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.R.id
import com.belvatia.activity.data.model.course.LearnPagePopBean
import com.belvatia.activity.extensions.jumpToPath
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.activity.widget.CommonShapeButton
import com.belvatia.xxb.composition.R

class LiveClassClickGuideDialog : XXBBaseDialog() {
    override fun getGravity(): Int {
        return Gravity.TOP
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_live_class_click_guide
    }

    override fun initView(view: View, bundle: Bundle?) {
        arguments?.getParcelable<LearnPagePopBean.PopData>("pop")?.let {
            val url = it.image
            XXBImageLoader.instance.displayImageNoHolder(
                context,
                url,
                requireView().findViewById<ImageView>(R.id.guide_live_class_iv)
            )
            val tv = requireView().findViewById<TextView>(R.id.guide_live_class_check_tv)
            tv.text = it.button_text
            val bg = requireView().findViewById<ConstraintLayout>(R.id.guide_tab_bg)
            // Posting defers the change until after the current layout pass, when the parent has
            // attached layoutParams; if they are still null, the height is simply not set.
            bg.post {
                val params = bg.layoutParams
                params?.height = ScreenUtils.getScreenHeight()
            }
            // Both the tab button and the check text run the same action. A null appPath skips
            // navigation, and a detached fragment (null activity) skips it too, but the dialog is
            // still dismissed in either case.
            requireView().findViewById<CommonShapeButton>(R.id.guide_tab_tv).setOnClickListener { _ ->
                activity?.let { activity ->
                    it.appPath?.jumpToPath(activity)
                }
                dismissAllowingStateLoss()
            }
            tv.setOnClickListener { _ ->
                activity?.let { activity ->
                    it.appPath?.jumpToPath(activity)
                }
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {

    }

    /**
     * WhenDismiss is a parcelable callback hook. It writes the single marker int 1, and
     * createFromParcel rebuilds it when the marker is nonzero or returns null for 0. Only the base
     * class is recreated, so if the Bundle is actually parceled, a subclass comes back as a plain
     * WhenDismiss.
     */
    open class WhenDismiss() : Parcelable {

        open fun onDismiss() {

        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<WhenDismiss> {
            override fun createFromParcel(parcel: Parcel): WhenDismiss? {
                val temp = parcel.readInt()
                return if (temp != 0) {
                    WhenDismiss()
                } else {
                    null
                }
            }

            override fun newArray(size: Int): Array<WhenDismiss?> {
                return arrayOfNulls(size)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This runs after super.onDestroyView on every view teardown, not only on a user-initiated
        // dismissal.
        arguments?.getParcelable<WhenDismiss>("dismiss")?.let {
            it.onDismiss()
        }
    }
}
