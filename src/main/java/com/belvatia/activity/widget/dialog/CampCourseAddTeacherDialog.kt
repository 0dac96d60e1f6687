/*
 * Shows a pop-up whose content comes from the LearnPagePopBean.PopData parcelable passed under the
 * "pop" argument. It binds that data to the layout's image and text views, then wires three
 * actions: copy the wechat id, route to the pop's url, or close. Both the routing action and the
 * close action dismiss the dialog.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.LearnPagePopBean
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.JumpUtils
import com.belvatia.activity.utils.StringUtils
import com.belvatia.activity.widget.CommonShapeButton

class CampCourseAddTeacherDialog : XXBBaseDialog() {

    /**
     * Stays null until initView reads the "pop" argument.
     */
    private var popData: LearnPagePopBean.PopData? = null

    companion object {}

    override fun getLayoutId(): Int {
        return com.belvatia.xxb.composition.R.layout.dialog_camp_add_teacher_hint
    }

    override fun initView(view: View, saveInstanceState: Bundle?) {
        arguments?.getString("url")
        popData = arguments?.getParcelable("pop")
        // If the "pop" argument is missing, no view is filled and no click listener is set, so
        // even the close icon does nothing.
        popData?.let { popData ->
            XXBImageLoader.instance.displayImage(view.context, popData.image, view.findViewById(R.id.add_teacher_pop_image_tv))
            val addTeacherTitle = view.findViewById<TextView>(R.id.add_teacher_pop_title_tv)
            addTeacherTitle.text = popData.title
            val addTeacherHint = view.findViewById<TextView>(R.id.add_teacher_pop_hint_tv)
            addTeacherHint.text = popData.content
            val addTeacherDesc = view.findViewById<TextView>(R.id.add_teacher_pop_desc_tv)
            addTeacherDesc.text = popData.desc
            val addTeacherInfo = view.findViewById<TextView>(R.id.add_teacher_pop_info_tv)
            // Kotlin templates print null as "null", so a missing name shows "null:" before the
            // id.
            addTeacherInfo.text = "${popData.name}:${popData.wechatId}"
            val addTeacherButton = view.findViewById<TextView>(R.id.add_teacher_pop_button_tv)
            addTeacherButton.text = popData.button_text
            // 复制
            view.findViewById<CommonShapeButton>(R.id.add_teacher_pop_copy_tv).setOnClickListener {
                (activity as? BaseActivity)?.let {
                    // A null id shows the expired toast instead of copying. The toast only appears
                    // when the host activity is a BaseActivity.
                    if (popData.wechatId == null) {
                        it.toast("已失效")
                    } else {
                        StringUtils.copyToClipboard(it, popData.wechatId)
                        it.toast("复制成功")
                    }
                }
            }
            // 打开链接
            view.findViewById<TextView>(R.id.add_teacher_pop_button_tv).setOnClickListener {
                // A null url is passed on as an empty string. The dialog closes after routing,
                // allowing state loss so a dismiss after the host saved its state does not throw.
                JumpUtils.route(activity as? BaseActivity, popData.url ?: "")
                dismissAllowingStateLoss()
            }
            view.findViewById<ImageView>(R.id.hint_pop_close_iv).setOnClickListener {
                // 关闭弹窗
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
