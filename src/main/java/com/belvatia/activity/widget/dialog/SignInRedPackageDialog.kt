/*
 * Shows a sign-in dialog. Tapping its receive button calls the scholarship repository on the main
 * scope. On success it plays a sound, slides up the reward info with a styled amount and fills a
 * four-column grid of check-in days; on failure it toasts an error and closes. A Callback read
 * from the arguments under "callback" gets true after success or false after failure. The back key
 * and outside touches do not close the dialog, so after success the close button dismisses it.
 * Analytics events mark the show, the tap and the success.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.model.scholar.SignAndReceiveBean
import com.belvatia.activity.extensions.playByRxPlayer
import com.belvatia.activity.extensions.setColor
import com.belvatia.activity.extensions.setSize
import com.belvatia.activity.extensions.toSpannable
import com.belvatia.activity.extensions.varyTranslationY
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.http.repository.ScholarRepository
import com.belvatia.activity.mainScope
import com.belvatia.activity.showToast
import com.belvatia.activity.utils.DimensionUtils
import kotlinx.coroutines.launch
import org.json.JSONObject

class SignInRedPackageDialog: XXBBaseDialog() {
    /**
     * Assigned in initView when the grid is built; showSuccess writes to it, so that must not run
     * before initView.
     */
    lateinit var adapter: SignRedPackageAdapter

    override fun getLayoutId(): Int {
        return com.belvatia.xxb.composition.R.layout.dialog_sign_in_red_package
    }

    /**
     * Null when no callback argument was passed; every use goes through a safe call, so the result
     * is then not reported to anyone.
     */
    private var callback: Callback? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        callback = arguments?.getParcelable("callback")
        // Together with the key listener below, this leaves the dialog's own buttons as the way to
        // close it.
        setCanceledOnTouch(false)
        // Swallow the back key so the dialog can only be closed by its own buttons
        dialog?.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        requireView().findViewById<ImageView>(R.id.sign_in_receive_iv).setOnClickListener {
            SensorsTracker.track("a_click_signin_dialog_signin_btn")
            sign()
        }
        requireView().findViewById<ImageView>(R.id.sign_in_receive_success_close_iv).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Starts with an empty task list; rows appear once showSuccess replaces the data from a
        // successful response.
        requireView().findViewById<RecyclerView>(R.id.sign_in_receive_hint_rlv).apply {
            layoutManager = GridLayoutManager(this@SignInRedPackageDialog.context, 4)
            adapter = SignRedPackageAdapter(mutableListOf<SignAndReceiveBean.CheckInTask>()).also {
                this@SignInRedPackageDialog.adapter = it
            }
        }
        SensorsTracker.track("a_show_signin_dialog")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun sign() {
        mainScope().launch {
            // The progress bar is shown before the suspend call and hidden as soon as it returns,
            // whatever the outcome.
            requireView().findViewById<ProgressBar>(R.id.sign_in_receive_pb).apply {
                isVisible = true
            }
            val repo = ScholarRepository.instance
            repo.signAndReceiveScholarship().let {
                requireView().findViewById<ProgressBar>(R.id.sign_in_receive_pb).apply {
                    isVisible = false
                }
                if (it.isSuccess()) {
                    it.value?.let(this@SignInRedPackageDialog::showSuccess)
                }
                // The exception is checked separately from isSuccess, so a result that carries an
                // ApiException reaches showError.
                it.exception?.let(this@SignInRedPackageDialog::showError)
            }
        }
    }

    private fun showSuccess(bean: SignAndReceiveBean) {
        playByRxPlayer(com.belvatia.xxb.composition.R.raw.raw_sign_in_red_package_success)
        requireView().findViewById<ImageView>(R.id.sign_in_receive_iv).apply {
            isVisible = false
        }
        requireView().findViewById<ConstraintLayout>(R.id.sign_in_receive_success_cl).apply {
            isVisible = true
        }
        // Is passed a start of 0, an end of minus 130 dp and 700 ms, moving the reward panel
        // upward; the anticipate-overshoot interpolator makes it dip back first and pass the end
        // before settling.
        requireView().findViewById<ConstraintLayout>(R.id.sign_in_receive_success_info_cl).varyTranslationY(
            0f,
            -DimensionUtils.dpToPx(130f) * 1.0f,
            700L,
            AnticipateOvershootInterpolator()
        ).apply {
            start()
        }
        val priceText = "¥${bean.data.increaseScholarship}奖学金"
        val tv = requireView().findViewById<TextView>(R.id.sign_in_receive_success_info_price_tv)
        val price = priceText.toSpannable()
        // With increaseScholarship "0.5", priceText is "¥0.5奖学金" (7 chars). This call is given 1
        // and 4, the span of the amount after the ¥ sign. The next two calls are given 4, where
        // the three-character suffix starts.
        price.setSize(37, 1, 1 + bean.data.increaseScholarship.length)
        price.setSize(16, priceText.length - 3)
        price.setColor("#5E2B1B", priceText.length - 3)
        tv.text = price
        adapter.replaceData(bean.data.checkInTaskList)

        // The caller hears success before the analytics events fire; duration is sent as a string
        // under continuous_sign_in_days.
        callback?.onResult(true)
        JSONObject().apply {
            put("continuous_sign_in_days", bean.data.duration.toString())
        }.also {
            SensorsTracker.track("a_event_signin_success", it)
        }
        SensorsTracker.track("a_show_signin_success_dialog")
    }

    private fun showError(e: ApiException) {
        // Only error code 100607 with a non-empty message shows the server's own text; any other
        // failure gets the generic sign-in-failed toast.
        if (e.code == 100607 && e.msg.isNotEmpty()) {
            activity?.showToast(e.msg)
        } else {
            activity?.showToast("签到失败...")
        }

        // Failure ends the dialog, while success keeps it open so the reward can be seen.
        callback?.onResult(false)
        dismissAllowingStateLoss()
    }

    /**
     * Binds one check-in day per cell: the day and amount labels, a mask over days not yet
     * received, and a multiplier badge plus icon chosen by iconScholarshipTimes.
     */
    class SignRedPackageAdapter(list: MutableList<SignAndReceiveBean.CheckInTask>): BaseQuickAdapter<SignAndReceiveBean.CheckInTask, BaseViewHolder>(
        com.belvatia.xxb.composition.R.layout.layout_scholarship_sign_red_package_item, list) {
        override fun convert(helper: BaseViewHolder, item: SignAndReceiveBean.CheckInTask?) {
            item?.apply {
                helper.itemView.findViewById<TextView>(R.id.scholar_sign_red_package_day_tv).apply {
                    text = dateText
                }
                helper.itemView.findViewById<TextView>(R.id.scholar_sign_red_package_price_tv).apply {
                    text = scholarshipText
                }
                // iconStatus equal to 1 counts as received and hides the mask; any other value
                // shows it.
                val isReceived = iconStatus == 1
                // The cell at position 6, the seventh, is widened to 128 dp; no other position
                // changes the width here.
                if (helper.adapterPosition == 6) {
                    helper.itemView.layoutParams.width = DimensionUtils.dpToPx(128f)
                }
                helper.itemView.findViewById<View>(R.id.scholar_sign_red_package_mask).apply {
                    isVisible = !isReceived
                }
                // Values 2 and 3 show a two- or three-times badge with matching icons. Anything
                // else hides the badge with isInvisible, which keeps its space, and uses the
                // one-time icons.
                when(iconScholarshipTimes) {
                    2 -> {
                        helper.itemView.findViewById<ImageView>(R.id.scholar_sign_red_package_price_times_tv).apply {
                            isVisible = true
                            setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_sign_red_package_two_times)
                        }
                        helper.itemView.findViewById<ImageView>(R.id.scholar_sign_red_package_iv).apply {
                            setStatusImage(
                                isReceived,
                                com.belvatia.xxb.composition.R.mipmap.ic_sign_red_package_two_times_receive,
                                com.belvatia.xxb.composition.R.mipmap.ic_sign_red_package_two_times_unreceive)
                        }
                    }
                    3 -> {
                        helper.itemView.findViewById<ImageView>(R.id.scholar_sign_red_package_price_times_tv).apply {
                            isVisible = true
                            setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_sign_red_package_three_times)
                        }
                        helper.itemView.findViewById<ImageView>(R.id.scholar_sign_red_package_iv).apply {
                            setStatusImage(
                                isReceived,
                                com.belvatia.xxb.composition.R.mipmap.ic_sign_red_package_three_times_receive,
                                com.belvatia.xxb.composition.R.mipmap.ic_sign_red_package_three_times_unreceive)
                        }
                    }
                    else -> {
                        helper.itemView.findViewById<ImageView>(R.id.scholar_sign_red_package_price_times_tv).apply {
                            isInvisible = true
                        }
                        helper.itemView.findViewById<ImageView>(R.id.scholar_sign_red_package_iv).apply {
                            setStatusImage(
                                isReceived,
                                com.belvatia.xxb.composition.R.mipmap.ic_sign_red_package_one_times_receive,
                                com.belvatia.xxb.composition.R.mipmap.ic_sign_red_package_one_times_unreceive)
                        }
                    }
                }
            }
        }

        /**
         * Picks the received or unreceived drawable for the cell's icon.
         */
        private fun ImageView.setStatusImage(isReceived: Boolean, receiveImg: Int, unreceiveImg: Int) {
            if (isReceived) {
                setImageResource(receiveImg)
            } else {
                setImageResource(unreceiveImg)
            }
        }
    }

    companion object

    /**
     * Parcelable so it can travel in the dialog's arguments. Only a marker int of 1 is written,
     * and createFromParcel returns a new base Callback for a nonzero marker and null for zero.
     */
    open class Callback() : Parcelable {
        /**
         * The default does nothing; a subclass overrides it to react to the sign-in outcome.
         */
        open fun onResult(success: Boolean) {}

        companion object CREATOR: Parcelable.Creator<Callback> {
            override fun createFromParcel(parcel: Parcel): Callback? {
                return (parcel.readInt() != 0).let {
                    if (!it) {
                        null
                    } else {
                        Callback()
                    }
                }
            }

            override fun newArray(size: Int): Array<Callback?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }
}
