/*
 * Shows a right-edge side panel that walks a LelinkViewModel through initialising, browsing for
 * cast devices and connecting to one, then reports the outcome to the target fragment. The
 * continue button, or the auto_search argument, shows the loading panel and calls initialize().
 * The connected LiveData then either starts browsing or dismisses the dialog. The browseState
 * LiveData switches between the searching, result and error panels, and tapping a device calls
 * connectDevice(). Any serviceInfo emission marks the dialog connected and dismisses it, and
 * onDestroyView stops browsing and sends the device name, or a cancel, to the target fragment.
 */
package com.belvatia.activity.widget.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvatia.activity.R
import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.lelink.LelinkDevice
import com.belvatia.activity.lelink.LelinkDeviceAdapter
import com.belvatia.activity.lelink.LelinkViewModel
import com.belvatia.activity.lelink.LelinkViewModelFactory
import com.belvatia.activity.showToast
import com.belvatia.activity.widget.CommonShapeButton
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo

class VideoToScreenHelpDialog : XXBBaseDialog() {

    /**
     * Starts empty and is refilled as a whole by showDevices and showErrorState, never edited item
     * by item from outside.
     */
    private val deviceAdapter: LelinkDeviceAdapter = LelinkDeviceAdapter(mutableListOf<LelinkDevice>())
    /**
     * Set only by DeviceFoundObserver; onDestroyView reads it to choose between sending the device
     * name and sending RESULT_CANCELED.
     */
    private var connected = false
    /**
     * Stays null if onCreate had no context, and every use goes through ?., so button taps and
     * observers then do nothing.
     */
    private var viewModel: LelinkViewModel? = null
    private var autoSearch: Boolean = false

    override fun getWindowAnimations(): Int {
        return com.belvatia.xxb.composition.R.style.RightDialogAnim
    }

    override fun getGravity(): Int {
        return Gravity.END
    }

    override fun getLayoutId(): Int {
        return com.belvatia.xxb.composition.R.layout.dialog_video_to_screen_help
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate, which the fragment lifecycle runs before view creation, so initView
        // already sees the final value; a missing argument means false.
        autoSearch = arguments?.getBoolean(AUTO_SEARCH) ?: false
        context?.let {
            val factory = LelinkViewModelFactory(it)
            // The provider is scoped to this dialog fragment, and the observers use the fragment
            // (not its view) as lifecycle owner, so they can fire while the view is gone; they
            // reach views through dialog.view?. for that reason.
            val viewModel = ViewModelProvider(this, factory).get(LelinkViewModel::class.java)
            viewModel.connected.observe(this, SearchToggleObserver(it, this))
            viewModel.browseState.observe(this, StateObserver(it, this))
            viewModel.serviceInfo.observe(this, DeviceFoundObserver(it, this))
            this.viewModel = viewModel
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Browsing is stopped on every view teardown, so a search never outlives the panel.
        viewModel?.stopBrowse()
        if (connected) {
            // The name comes from the latest serviceInfo value, the same emission that set
            // connected; it is null if that info or its name is null.
            val deviceName = viewModel?.serviceInfo?.value?.name
            targetFragment?.onActivityResult(1, 1, Intent().apply {
                putExtra("tv_name", deviceName)
            })
        } else {
            targetFragment?.onActivityResult(1, Activity.RESULT_CANCELED, null)
        }
    }

    override fun onStart() {
        super.onStart()
        val window: Window? = dialog?.window
        // A transparent background with dimAmount 0 leaves the screen behind undimmed. Together
        // with Gravity.END and the right-side animation, this gives a panel 300dp wide and as tall
        // as the display.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val layoutParams = window?.attributes
        layoutParams?.dimAmount = 0.0f
        window?.attributes = layoutParams
        val displayMetrics = DisplayMetrics()
        // If activity is null the metrics stay unfilled, so heightPixels is 0.
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        window?.setLayout(com.belvatia.activity.utils.DimensionUtils.dpToPx(300f), displayMetrics.heightPixels)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The progress bar and retry icon stay hidden until a search state turns them on.
        view.findViewById<ProgressBar>(R.id.screen_searching_pb)?.visibility = View.GONE
        view.findViewById<ImageView>(R.id.screen_research_iv)?.visibility = View.GONE
        view.findViewById<TextView>(R.id.screen_title_tv)?.text = "乐播投屏由第三方服务"
        view.findViewById<RecyclerView>(R.id.screen_device_rv)?.isNestedScrollingEnabled = false
        view.findViewById<RecyclerView>(R.id.screen_device_rv)?.layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.screen_device_rv)?.adapter = deviceAdapter
        view.findViewById<ImageView>(R.id.screen_close_iv)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<ImageView>(R.id.screen_research_iv)?.setOnClickListener {
            showSearchingState()
            viewModel?.startBrowse()
        }
        view.findViewById<CommonShapeButton>(R.id.screen_continue_tv)?.setOnClickListener {
            showLoadingState()
            viewModel?.initialize()
        }
        view.findViewById<CommonShapeButton>(R.id.screen_cancel_tv)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Auto search takes the same path as the continue button and skips the intro content.
        if (autoSearch) {
            showLoadingState()
            viewModel?.initialize()
        }
    }

    private fun showLoadingState() {
        // This hides both the intro content and the search panel; StateObserver status 0 later
        // swaps loading back out for the search panel.
        view?.findViewById<ConstraintLayout>(R.id.screen_content_cl)?.visibility = View.GONE
        view?.findViewById<NestedScrollView>(R.id.screen_searching_sv)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.screen_loading_ll)?.visibility = View.VISIBLE
    }

    private fun showErrorState() {
        view?.findViewById<ProgressBar>(R.id.screen_searching_pb)?.visibility = View.GONE
        // The retry icon is shown so the user can call startBrowse again. Clearing the data after
        // setting the error layout makes the adapter display that layout as its empty view.
        view?.findViewById<ImageView>(R.id.screen_research_iv)?.visibility = View.VISIBLE
        view?.findViewById<RecyclerView>(R.id.screen_device_rv)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.screen_searching_find_tv)?.visibility = View.GONE
        deviceAdapter.setEmptyView(com.belvatia.xxb.composition.R.layout.layout_video_lelink_error, view?.findViewById<RecyclerView>(R.id.screen_device_rv))
        deviceAdapter.replaceData(mutableListOf<LelinkDevice>())
    }

    private fun showSearchingState() {
        view?.findViewById<ImageView>(R.id.screen_research_iv)?.visibility = View.GONE
        view?.findViewById<ProgressBar>(R.id.screen_searching_pb)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.screen_title_tv)?.text = "搜索投屏设备"
        view?.findViewById<RecyclerView>(R.id.screen_device_rv)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.screen_searching_find_tv)?.visibility = View.VISIBLE
    }

    private fun showDevices(list: List<LelinkServiceInfo>?) {
        view?.findViewById<ProgressBar>(R.id.screen_searching_pb)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.screen_research_iv)?.visibility = View.VISIBLE
        view?.findViewById<RecyclerView>(R.id.screen_device_rv)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.screen_searching_find_tv)?.visibility = View.GONE
        // Each found service is wrapped as unselected. A null list gives an empty list, which
        // shows the empty-result layout.
        val devices = mutableListOf<LelinkDevice>().also { devices ->
            list?.forEach {
                devices.add(LelinkDevice(false, it))
            }
        }
        // Gives single selection: the tapped entry gets connectDevice() and binding = true, and
        // all others are cleared. For example, with three devices and a tap at position 1,
        // connectDevice runs once and binding becomes false, true, false.
        deviceAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            deviceAdapter.data.forEach {
                if (it == deviceAdapter.getItem(position)) {
                    viewModel?.connectDevice(it)
                    it.binding = true
                } else {
                    it.binding = false
                }
                deviceAdapter.notifyDataSetChanged()
            }
        })
        // The empty view is set before replaceData, so a search with no results shows the empty
        // layout at once.
        deviceAdapter.setEmptyView(com.belvatia.xxb.composition.R.layout.layout_video_lelink_empty, view?.findViewById<RecyclerView>(R.id.screen_device_rv))
        deviceAdapter.replaceData(devices)
    }

    private class SearchToggleObserver(
        context: Context,
        private val dialog: VideoToScreenHelpDialog
    ) : Observer<Boolean> {

        /**
         * success is the result of initialize(). True starts browsing; false dismisses while
         * connected is still false, so the target fragment receives RESULT_CANCELED.
         */
        override fun onChanged(success: Boolean) {
            if (success) {
                dialog.viewModel?.apply {
                    startBrowse()
                }
            } else {
                dialog.dismissAllowingStateLoss()
            }
        }
    }

    private class StateObserver(
        private val context: Context,
        private val dialog: VideoToScreenHelpDialog
    ) : Observer<LelinkViewModel.BrowseState> {

        override fun onChanged(state: LelinkViewModel.BrowseState) {
            // 0: show the device panel, 1: searching, 2: search result, 3: error
            when (state.status) {
                0 -> {
                    dialog.view?.findViewById<NestedScrollView>(R.id.screen_searching_sv)?.visibility = View.VISIBLE
                    dialog.view?.findViewById<ConstraintLayout>(R.id.screen_content_cl)?.visibility = View.GONE
                    dialog.view?.findViewById<LinearLayout>(R.id.screen_loading_ll)?.visibility = View.GONE
                }
                1 -> {
                    dialog.showSearchingState()
                }
                2 -> {
                    dialog.showDevices(state.devices)
                }
                3 -> {
                    // Falls back to a fixed text when the state carries no message, then shows the
                    // retry layout.
                    showToast(context, state.message ?: "未知错误")
                    dialog.showErrorState()
                }
            }
        }
    }

    private class DeviceFoundObserver(
        context: Context,
        private val dialog: VideoToScreenHelpDialog
    ) : Observer<LelinkServiceInfo> {

        override fun onChanged(info: LelinkServiceInfo?) {
            // Any emission counts as connected, even a null info, so the result intent may then
            // carry a null name.
            dialog.connected = true
            dialog.dismissAllowingStateLoss()
        }
    }

    companion object {

        /**
         * Bundle key read in onCreate.
         */
        private const val AUTO_SEARCH: String = "auto_search"
    }
}
