/*
 * Shows a two-button hint dialog whose texts and listener come from an ItemHintData stored in the
 * arguments under "data". ItemHintData and ClickListener each write a non-zero int marker before
 * their content, and their creators return null when that marker reads zero. initView reads the
 * data once, fills the title, content and both button texts, and makes each button dismiss the
 * dialog and then call the matching listener method.
 */
package com.belvatia.activity.widget

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.belvatia.activity.widget.dialog.XXBBaseDialog
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.dialog_vip_item_hint.view.*

/**
 * Vip状态说明弹窗
 */
class VipItemHintDialog : XXBBaseDialog() {

    companion object

    // Carries the four texts and an optional listener; every field may be null and is shown
    // exactly as given.
    class ItemHintData : Parcelable {
        var title: String? = null
        var content: String? = null
        var negativeText: String? = null
        var positiveText: String? = null
        var listener: ClickListener? = null

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A non-zero marker, then the four texts. The listener is code and does not travel.
            parcel.writeInt(1)
            parcel.writeString(title)
            parcel.writeString(content)
            parcel.writeString(negativeText)
            parcel.writeString(positiveText)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ItemHintData> {
                override fun createFromParcel(parcel: Parcel): ItemHintData? {
                    // A zero marker reads back as null. Otherwise the texts come back on a new
                    // instance, with no listener.
                    return if (parcel.readInt() != 0)
                        ItemHintData().apply {
                            title = parcel.readString()
                            content = parcel.readString()
                            negativeText = parcel.readString()
                            positiveText = parcel.readString()
                        }
                    else null
                }

                override fun newArray(size: Int): Array<ItemHintData?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    // Base for click handlers, with no-op defaults that subclasses override.
    open class ClickListener : Parcelable {
        open fun onNegativeClick() { }

        open fun onPositiveClick() { }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Only the marker is written, so a listener rebuilt from a parcel is a plain ClickListener
         * whose methods do nothing, whatever subclass was written.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ClickListener> {
                override fun createFromParcel(parcel: Parcel): ClickListener? {
                    return if (parcel.readInt() != 0)
                        ClickListener()
                    else null
                }

                override fun newArray(size: Int): Array<ClickListener?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.dialog_vip_item_hint

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // If the arguments or the "data" entry are missing, nothing below runs, so the layout
        // keeps its own texts and neither button gets a click handler.
        val itemHint = arguments?.getParcelable<ItemHintData>("data")
        itemHint?.let {
            view.vip_item_hint_title_tv.text = it.title
            view.vip_item_hint_content_tv.text = it.content
            view.vip_item_hint_negative_tv.text = it.negativeText
            view.vip_item_hint_positive_tv.text = it.positiveText
            // The dialog is dismissed before the listener runs, and the state-loss variant lets
            // this happen even after state was saved; a null listener just closes the dialog.
            view.vip_item_hint_negative_tv.setOnClickListener { _ ->
                dismissAllowingStateLoss()
                it.listener?.onNegativeClick()
            }
            view.vip_item_hint_positive_tv.setOnClickListener { _ ->
                dismissAllowingStateLoss()
                it.listener?.onPositiveClick()
            }
        }
    }
}
