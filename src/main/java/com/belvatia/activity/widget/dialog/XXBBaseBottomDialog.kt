/*
 * Provides a base DialogFragment that shows a subclass's layout as a full-width sheet pinned to
 * the bottom of the screen. Subclasses supply the layout id and bind their views in initView,
 * which onViewCreated runs before the analytics hook. Each onStart reapplies the window size,
 * gravity and animation, and the animation changes after the first start. Showing goes through an
 * overridden show that adds the fragment in a transaction that tolerates state loss, reached from
 * showIn for an activity or showInFragment for a parent fragment.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.belvatia.xxb.composition.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

abstract class XXBBaseBottomDialog : DialogFragment() {
    private var dismissListener: XXBBaseDialog.OnDismissListener? = null
    // After the first start, the restore animation is used instead of the initial one
    private var restoreAnimation = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dismissListener?.onDismiss()
    }

    override fun onStart() {
        super.onStart()
        context?.let {
            val window = dialog?.window
            window?.decorView?.setPadding(0, 0, 0, 0)
            val attribute = window?.attributes

            if (attribute != null) {
                attribute.width = WindowManager.LayoutParams.MATCH_PARENT
                attribute.height = WindowManager.LayoutParams.MATCH_PARENT
                attribute.gravity = Gravity.BOTTOM
                // Writing the attributes back applies gravity BOTTOM, while the MATCH_PARENT size
                // set here is replaced by the setLayout call below.
                window?.attributes = attribute
                if (!restoreAnimation) {
                    window?.setWindowAnimations(R.style.BottomDialogAnim)
                } else {
                    window?.setWindowAnimations(R.style.BottomDialogAnim_Restore)
                }
                window?.setBackgroundDrawableResource(R.color.transparent)
            }

            val metrics = DisplayMetrics()
            // If activity is null the metrics are never filled, so the width passed below is 0.
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
            // Runs after the attributes are written, so the final size is screen width by content
            // height, which keeps the sheet only as tall as its layout.
            window?.setLayout(metrics.widthPixels, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        // Runs even when context is null, so a start without a context still switches every later
        // start to the restore animation.
        restoreAnimation = true
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView(view, savedInstanceState)
        SensorsDataAutoTrackHelper.onFragmentViewCreated(
                this,
                view,
                savedInstanceState
        )
    }

    /**
     * Only takes effect once the dialog exists; before that, dialog is null and the call does
     * nothing.
     */
    fun setCanceledOnTouch(canceledOnTouch: Boolean) {
        dialog?.setCanceledOnTouchOutside(canceledOnTouch)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Reflection writes false into the base class's private mDismissed and mShownByMe fields
        // before the add; if either field cannot be found, the stack trace is printed and the add
        // still runs.
        try {
            val dFC = Class.forName("androidx.fragment.app.DialogFragment")
            val mDismissed = dFC.getDeclaredField("mDismissed")
            mDismissed.isAccessible = true
            val mShownByMe = dFC.getDeclaredField("mShownByMe")
            mShownByMe.isAccessible = true
            mDismissed.set(this, false)
            mShownByMe.set(this, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val ft = manager.beginTransaction()
        ft.add(this, tag)
        // commitAllowingStateLoss does not throw when the manager has already saved its state, and
        // because the commit is asynchronous the dialog appears on a later frame.
        ft.commitAllowingStateLoss()
    }

    fun showIn(activity: FragmentActivity?) {
        // The tag is the activity's simple class name, and a null activity shows nothing.
        activity?.let { act ->
            show(act.supportFragmentManager, act.javaClass.simpleName)
        }
    }

    fun showInFragment(parent: Fragment) {
        // The parent's child manager ties the dialog to the parent fragment's lifecycle, and the
        // tag is this dialog's own simple class name.
        show(parent.childFragmentManager, this.javaClass.simpleName)
    }

    abstract fun initView(view: View, savedInstanceState: Bundle?)

    abstract fun getLayoutId(): Int

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
