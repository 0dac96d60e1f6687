/*
 * A slide-in FrameLayout panel that lets the user start the casting service, search for devices
 * and pick one to connect to. bind() stores a LelinkViewModel and a dismiss callback and observes
 * the view model's connected, browseState and serviceInfo LiveData, so the panel's layouts follow
 * the view model's state. The click handlers call back into that same view model, which closes the
 * loop. show() and hide() slide the inner container and toggle visibility, and the shown flag
 * makes repeated calls do nothing. Until bind() runs, and again after detach, viewModel is null,
 * so button taps only change the layout.
 */
package com.belvatia.activity.lelink

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.showToast
import com.belvatia.xxb.composition.R
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import kotlinx.android.synthetic.main.dialog_video_to_screen_help.view.*

class LelinkServicePanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    // Called before hiding when the panel is closed by the backdrop or the close icon, but not by
    // the cancel button.
    private var dismissCallback: (() -> Unit)? = null
    // All handlers reach this through safe calls, so a tap before bind or after detach starts no
    // SDK work.
    private var viewModel: LelinkViewModel? = null
    // Starts empty, and its contents are only ever swapped as a whole through replaceData.
    private val deviceAdapter = LelinkDeviceAdapter(ArrayList())

    // Holds the target state of the slide rather than the finished state, because it flips before
    // the animation starts, so hide() right after show() is accepted mid-slide.
    var shown = false
        get() = field
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.dialog_video_to_screen_help, this)
        // Must run after inflate, because the synthetic view properties look up their views inside
        // this already-populated panel.
        initViews()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dismissCallback = null
        viewModel = null
    }

    private fun initViews() {
        screen_searching_pb?.visibility = View.GONE
        screen_research_iv?.visibility = View.GONE
        screen_title_tv?.text = "乐播投屏由第三方服务"
        screen_device_rv?.isNestedScrollingEnabled = false
        screen_device_rv?.layoutManager = LinearLayoutManager(this.context)
        screen_device_rv?.adapter = deviceAdapter
        // A tap on the backdrop outside the card dismisses the panel the same way the close icon
        // does.
        lelink_service_root_fl?.setOnClickListener {
            dismissCallback?.invoke()
            hide()
        }
        screen_close_iv?.setOnClickListener {
            dismissCallback?.invoke()
            hide()
        }
        // The title and the re-search icon both switch to the searching view first and then ask
        // the view model to browse again.
        screen_title_tv?.setOnClickListener {
            showSearchingDevicesView()
            viewModel?.startBrowse()
        }
        screen_research_iv?.setOnClickListener {
            showSearchingDevicesView()
            viewModel?.startBrowse()
        }
        // The result arrives through the connected observer set up in bind: true starts browsing
        // and false hides the panel.
        screen_continue_tv?.setOnClickListener {
            showLoadingLayout()
            viewModel?.initialize()
        }
        screen_cancel_tv?.setOnClickListener {
            hide()
        }
    }

    // Shows the searching container and hides the content and loading containers.
    private fun showSearchingLayout() {
        screen_searching_sv?.visibility = View.VISIBLE
        screen_content_cl?.visibility = View.GONE
        screen_loading_ll?.visibility = View.GONE
    }

    // Used after a failed search: the error layout becomes the empty view and the list is cleared
    // so that it applies.
    private fun showDeviceLayout() {
        screen_searching_pb?.visibility = View.GONE
        screen_research_iv?.visibility = View.VISIBLE
        screen_device_rv?.visibility = View.VISIBLE
        screen_searching_find_tv?.visibility = View.GONE
        deviceAdapter.setEmptyView(R.layout.layout_video_lelink_error, screen_device_rv)
        deviceAdapter.replaceData(mutableListOf())
    }

    private fun showLoadingLayout() {
        screen_content_cl?.visibility = View.GONE
        screen_searching_sv?.visibility = View.GONE
        screen_loading_ll?.visibility = View.VISIBLE
    }

    private fun showSearchingDevicesView() {
        screen_research_iv?.visibility = View.GONE
        screen_searching_pb?.visibility = View.VISIBLE
        screen_title_tv?.text = "搜索投屏设备"
        screen_device_rv?.visibility = View.GONE
        screen_searching_find_tv?.visibility = View.VISIBLE
    }

    // Wraps each info in an unbound LelinkDevice; null input yields an empty list, which leaves
    // the "empty" layout as the empty view.
    private fun updateDeviceList(devices: List<LelinkServiceInfo>?) {
        screen_searching_pb?.visibility = View.GONE
        screen_research_iv?.visibility = View.VISIBLE
        screen_device_rv?.visibility = View.VISIBLE
        screen_searching_find_tv?.visibility = View.GONE
        mutableListOf<LelinkDevice>().apply {
            devices?.forEach {
                this.add(LelinkDevice(false, it))
            }
        }.let {
            // The tapped item is the only one marked as binding and the only one passed to
            // connectDevice. For example, with three devices and a tap at position 1, item 1
            // becomes true and connects while items 0 and 2 become false.
            deviceAdapter.setOnItemClickListener { _, _, position ->
                deviceAdapter.data.forEach { info ->
                    if (info == deviceAdapter.getItem(position)) {
                        viewModel?.connectDevice(info)
                        info.binding = true
                    } else {
                        info.binding = false
                    }
                    deviceAdapter.notifyDataSetChanged()
                }
            }
            deviceAdapter.setEmptyView(R.layout.layout_video_lelink_empty, screen_device_rv)
            deviceAdapter.replaceData(it)
        }
    }

    // Observers follow the owner's lifecycle, so they stop delivering once the owner is destroyed.
    fun bind(owner: LifecycleOwner, vm: LelinkViewModel, callback: (() -> Unit)?) {
        dismissCallback = callback
        viewModel = vm
        vm.connected.observe(owner, Observer {
            if (it) {
                vm.startBrowse()
            } else {
                hide()
            }
        })
        // FINISHED draws the list; FAILED shows the message or a fallback text and then the
        // re-search layout.
        vm.browseState.observe(owner, Observer {
            when (it.status) {
                LelinkViewModel.SEARCH_STATE_START -> {
                    showSearchingLayout()
                }
                LelinkViewModel.SEARCH_STATE_SEARCHING -> {
                    showSearchingDevicesView()
                }
                LelinkViewModel.SEARCH_STATE_FINISHED -> {
                    updateDeviceList(it.devices)
                }
                LelinkViewModel.SEARCH_STATE_FAILED -> {
                    context.showToast(it.message ?: "未知错误")
                    showDeviceLayout()
                }
            }
        })
        // A posted service means a connection was made, so every binding flag is cleared and the
        // panel closes.
        vm.serviceInfo.observe(owner, Observer {
            deviceAdapter.data.forEach { device ->
                device.binding = false
                deviceAdapter.notifyDataSetChanged()
            }
            hide()
        })
    }

    // Does nothing if already hidden; otherwise slides the card 300dp to the right and sets the
    // panel GONE when the slide ends.
    fun hide() {
        if (!shown) return
        shown = false
        lelink_service_cl?.animate()
                ?.translationX(300.dpToPx())
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        this@LelinkServicePanel.visibility = View.GONE
                    }
                })?.start()
    }

    // The panel becomes visible at the start of the animation so that the slide back to zero
    // offset can be seen.
    fun show() {
        if (shown) return
        shown = true
        lelink_service_cl?.animate()
                ?.translationX(0f)
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator?) {
                        this@LelinkServicePanel.visibility = View.VISIBLE
                    }
                })?.start()
    }
}
