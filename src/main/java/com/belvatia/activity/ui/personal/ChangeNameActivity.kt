/*
 * Lets the user edit their display name. A caller opens it for a result with the current name; the
 * field is pre-filled, and on save the input is checked, the nickname is uploaded through the user
 * repository, and on success the local account is updated and the new name is returned under the
 * "name" extra before the screen closes.
 */
package com.belvatia.activity.ui.personal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.model.scholar.TaskType
import com.belvatia.activity.http.repository.TaskRepository
import com.belvatia.activity.http.repository.UserRepository
import com.belvatia.activity.mainScope
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.StringUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.activity_change_name.*
import kotlinx.coroutines.launch

class ChangeNameActivity: BaseActivity() {

    companion object {

        /**
         * Does nothing when activity is null; the caller gets the new name back in
         * onActivityResult under the given request code.
         */
        fun start(activity: Activity?, oldName: String, request: Int) {
            if (activity != null) {
                val intent = Intent(activity, ChangeNameActivity::class.java)
                intent.putExtra("name", oldName)
                activity.startActivityForResult(intent, request)
            }
        }

    }

    override fun provideLayout():Int{
        return R.layout.activity_change_name
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle("修改姓名页")
        setToolbarTitle("修改昵称")

        val name = intent?.getStringExtra("name")
        if (name != null) {
            et_name.setText(name)
            // Puts the cursor after the pre-filled text.
            et_name.setSelection(name.length)
        }

        sb_save.setOnClickListener {
            val newName = et_name.text.toString()
            // Only a truly empty string is rejected; a name made of spaces passes this check.
            if (TextUtils.isEmpty(newName)) {
                toast("姓名不能为空哦")
                return@setOnClickListener
            }

            // the name may take at most 10 display units
            if (StringUtils.getDisplayWidth(newName) > 10) {
                toast("姓名过长")
                return@setOnClickListener
            }

            mainScope().launch {
                showLoading()
                val userRepository = UserRepository.instance
                val res = userRepository.uploadUserInfo(nickname = newName)
                if (res.isSuccess()) {
                    // A successful response with a null value sets no result and leaves the screen
                    // open.
                    res.value?.let {
                        // Both callbacks are empty, so the task's outcome has no effect on the
                        // rename.
                        TaskRepository.instance.finishTask(this@ChangeNameActivity, TaskType.MODIFY_USERNAME.id,
                                {},{})
                        AccountUtils.get().updateUserName(newName)
                        toast("修改成功")
                        val intent = Intent()
                        intent.putExtra("name",newName)
                        setResult(RESULT_OK,intent)
                        finish()
                    }
                }
                // Checked apart from the success branch, so any error message is shown before the
                // loading view is hidden.
                res.exception?.let {
                    toast(it.msg)
                }
                hideLoading()
            }
        }
    }

    /**
     * Resizes the window when the soft keyboard opens.
     */
    override fun softInputMode(): Int {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    }
}
