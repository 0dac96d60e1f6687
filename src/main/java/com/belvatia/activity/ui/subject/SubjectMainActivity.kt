/*
 * Opens a full-screen page, with no toolbar and no light status bar, whose only content is
 * SubjectMainFragment, placed into fl_container when the activity is created.
 */
package com.belvatia.activity.ui.subject

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.xxb.composition.R

/**
 * Hosts the course-book catalogue (SubjectMainFragment); the intent's "subject" extra (1 Chinese,
 * 2 maths, 3 English) is handed on as the fragment's argument.
 */
class SubjectMainActivity : BaseActivity() {

    companion object {
        /**
         * A null context starts nothing.
         */
        fun start(context: Context?, subject: Int) {
            context?.let {
                val intent = Intent(it, SubjectMainActivity::class.java)
                intent.putExtra("subject", subject)
                it.startActivity(intent)
            }
        }
    }

    override fun enableToolbar(): Boolean = false

    override fun enableLightStatusBar(): Boolean = false

    override fun provideLayout(): Int = R.layout.activity_subject_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("同步教辅目录页")
        // The whole extras bundle becomes the arguments, so any other extra on the intent reaches
        // the fragment as well.
        val fragment = SubjectMainFragment().apply { arguments = intent.extras }
        // Replace rather than add leaves only this fragment in fl_container, even when onCreate
        // runs again after the activity is recreated.
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()
    }
}
