/*
 * Provides a base DialogFragment that shows a subclass's layout as an untitled, full-width dialog,
 * centered unless a subclass overrides the gravity. onCreate sets the no-title style and theme,
 * onCreateView inflates getLayoutId, onViewCreated calls initView, and every onStart sizes the
 * window to screen width and content height using the subclass's gravity and animation hooks. When
 * the view is destroyed, any Releasable registered through setReleasable is released before the
 * dismiss listener runs. Showing uses the same reflective show and state-loss-tolerant commit as
 * the bottom variant.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.belvatia.xxb.composition.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

abstract class XXBBaseDialog : DialogFragment() {
    private var releasable: Releasable? = null
    private var dismissListener: OnDismissListener? = null

    fun setReleasable(releasable: Releasable?) {
        this.releasable = releasable
    }

    fun isShowing(): Boolean {
        // Checks only the hidden flag, so it also returns true for a dialog that was never added.
        return !isHidden
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val style = DialogFragment.STYLE_NO_TITLE
        val theme = R.style.XXBDialogStyle
        // setStyle must run before the dialog is created, so it is called in onCreate.
        setStyle(style, theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on every view destruction, dismissal included; the Releasable is released first,
        // then the listener is notified.
        releasable?.release()
        dismissListener?.onDismiss()
    }

    override fun onStart() {
        super.onStart()
        context?.let {
            val window = dialog?.window
            window?.decorView?.setPadding(0, 0, 0, 0)
            val attribute = window?.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                // Gravity and animation come from the open hooks below, so subclasses change
                // placement and animation by overriding those hooks, not this method.
                gravity = getGravity()
                windowAnimations = getWindowAnimations()
            }
            window?.attributes = attribute
            window?.setBackgroundDrawableResource(R.color.transparent)

            val metrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
            // Applied after the attributes, so the final size is screen width by content height
            // rather than the MATCH_PARENT set above; a null activity leaves the width at 0.
            window?.setLayout(metrics.widthPixels, WindowManager.LayoutParams.WRAP_CONTENT)
        }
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

    fun setCanceledOnTouch(canceledOnTouch: Boolean) {
        dialog?.setCanceledOnTouchOutside(canceledOnTouch)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Works as in the bottom variant: it resets mDismissed and mShownByMe by reflection,
        // prints and ignores any failure, then adds the fragment and commits while allowing state
        // loss.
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
        ft.commitAllowingStateLoss()
    }

    /**
     * Subclasses may override this, and a null activity shows nothing.
     */
    open fun showIn(activity: FragmentActivity?) {
        activity?.let { act ->
            show(act.supportFragmentManager, act.javaClass.simpleName)
        }
    }

    abstract fun initView(view: View, savedInstanceState: Bundle?)

    open fun getWindowAnimations(): Int {
        // 0 sets no animation resource on the window.
        return 0
    }

    /**
     * Centered by default; bottom-anchored subclasses override this.
     */
    open fun getGravity() = Gravity.CENTER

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

    /**
     * Attaches cleanup work that runs when this dialog's view is destroyed.
     */
    interface Releasable {

        fun release()
    }

    interface OnDismissListener {

        fun onDismiss()
    }
}
