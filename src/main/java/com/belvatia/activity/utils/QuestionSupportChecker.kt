/*
 * Checks whether a question's type is in a fixed list of supported types; when it is not, it shows
 * a dialog asking the user to upgrade, and both buttons close the current activity.
 */
package com.belvatia.activity.utils

import android.app.Activity
import android.view.View
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.ui.setting.SettingActivity
import com.belvatia.activity.widget.dialog.MessageDialog

/**
 * 题目支持检查
 */
object QuestionSupportChecker {

    fun isQuestionSupported(activity: Activity?, question: NewQuestionListBean.Question): Boolean {
        // With a null or finishing activity the check is skipped and the question counts as
        // supported.
        if (activity != null && !activity.isFinishing) {
            //需要支持的题型
            val showQuestionTypeArray = arrayOf(1, 5, 13, 6, 2, 3, 4, 9, 7, 11, 14, 19)
            var support = false
            // For example, a question of type 8 matches nothing, so the dialog opens and false is
            // returned.
            for (type in showQuestionTypeArray) {
                if (type == question.type) {
                    support = true
                    break
                }
            }
            if (!support) {
                showUpgradeDialog(activity)
                return false
            }
        }
        return true
    }

    /**
     * 弹出升级提示弹框
     */
    private fun showUpgradeDialog(activity: Activity) {
        val dialog = MessageDialog(activity)
        dialog.setMessage("软件升级提示\n课程内容有更新，请升级到最新版本使用。")
        // Cancel only closes the activity that asked for the check.
        dialog.setLeftButton("取消", object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity.finish()
            }
        })
        // Confirm opens the settings screen before closing the current activity.
        dialog.setRightButton("确定", object : View.OnClickListener {
            override fun onClick(v: View?) {
                SettingActivity.start(activity)
                activity.finish()
            }
        })
        dialog.show()
    }
}
