/*
 * Shows the exam's name, question count and time in minutes, all read from the intent that start
 * builds. Tapping the begin view launches SubjectExamActivity with the same id, time, count and
 * subject, then finishes this screen.
 */
package com.belvatia.activity.ui.subject.exam

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.belvatia.activity.R
import com.belvatia.activity.ui.base.BaseActivity

class SubjectExamStartActivity : BaseActivity() {

    companion object {
        /**
         * A null context makes the call return without starting anything; the extra keys set here
         * are the ones onCreate reads back.
         */
        fun start(context: Context?, id: Int, time: Int, count: Int, name: String, subject: Int) {
            if (context == null) return
            val intent = Intent(context, SubjectExamStartActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("time", time)
            intent.putExtra("count", count)
            intent.putExtra("name", name)
            intent.putExtra("subject", subject)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("同步教辅考试开始页")
        // Missing extras fall back to an id of -1, a time and count of 0, and a subject of 1.
        val id = intent.getIntExtra("id", -1)
        val time = intent.getIntExtra("time", 0)
        val count = intent.getIntExtra("count", 0)
        val name: String = intent.getStringExtra("name")
        val subject = intent.getIntExtra("subject", 1)

        setToolbarTitle(name)
        val examName = findViewById<TextView>(R.id.examName)
        examName.text = "$name 试卷"
        val questionCount = findViewById<TextView>(R.id.questionCount)
        questionCount.text = count.toString()
        val examTimeTv = findViewById<TextView>(R.id.examTimeTv)
        // Integer division by 60 drops any remainder, so a time of 90 shows as 1 and any value
        // under 60 shows as 0.
        examTimeTv.text = (time / 60).toString()
        findViewById<TextView>(R.id.begin).setOnClickListener {
            // The second argument is passed as null. finish() removes this page from the back
            // stack, so leaving the exam does not return here.
            SubjectExamActivity.launch(this, id, null, time, count, subject = subject)
            finish()
        }
    }

    override fun provideLayout(): Int {
        return com.belvatia.xxb.composition.R.layout.activity_subject_exam_start
    }
}
