/*
 * Asks the user to confirm before giving up a wish-list gift, showing the gift's image from the
 * "gift" argument. Each button logs its own tracker event, sends request code 1 to the target
 * fragment (RESULT_OK to keep thinking, RESULT_CANCELED to give up) and then dismisses. The result
 * is sent before dismissing, while targetFragment is still attached.
 */
package com.belvatia.activity.widget.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.belvatia.activity.R
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.model.common.WishListBean
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.widget.CommonShapeButton
import com.makeramen.roundedimageview.RoundedImageView

class WishlistPreventDialog : XXBBaseDialog() {

  private var gift: WishListBean.Data? = null

  override fun getLayoutId(): Int {
    return com.belvatia.xxb.composition.R.layout.dialog_wishlist_prevent
  }

  override fun initView(view: View, savedInstanceState: Bundle?) {
    SensorsTracker.track("a_show_wishlist_pervent_new_dialog")
    // If the argument is missing, gift stays null, no image is loaded and the layout's own image
    // remains.
    gift = arguments?.getParcelable("gift")
    gift?.let {
      XXBImageLoader.instance.displayCircleImage(context,
        it.image, view.findViewById<RoundedImageView>(R.id.gift_iv), com.belvatia.xxb.composition.R.drawable.ic_wishlist_gift_holder)
    }
    view.findViewById<CommonShapeButton>(R.id.think_tv).setOnClickListener {
      SensorsTracker.track("a_click_wishlist_pervent_new_dialog_think_btn")
      targetFragment?.onActivityResult(1, Activity.RESULT_OK, null)
      dismissAllowingStateLoss()
    }
    view.findViewById<TextView>(R.id.giveup_tv).setOnClickListener {
      SensorsTracker.track("a_click_wishlist_pervent_new_dialog_giveup_btn")
      targetFragment?.onActivityResult(1, Activity.RESULT_CANCELED, null)
      dismissAllowingStateLoss()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object
}
