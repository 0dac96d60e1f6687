/*
 * Displays one arithmetic skill section taken from the launching intent. The parcelable data and a
 * section index are read once in onCreate, and the chosen section's four content fields fill four
 * text views. The share button assembles a URI from the data's id and the chosen section's chapter
 * and section.
 */
package com.belvatia.activity.ui.arithmetic

import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.belvatia.activity.R
import com.belvatia.activity.data.model.tools.ArithmeticData
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.widget.ShadowButton

class ArithmeticSkillActivity: BaseActivity() {

    companion object {
        private const val EXTRA_ARITHMETIC_DATA = "book"
        private const val EXTRA_ARITHMETIC_INDEX = "index"
    }

    private var arithmeticData: ArithmeticData? = null
    /**
     * Position in the data's section list, defaulting to 0 when the extra is absent. Every lookup
     * below uses it, so it must be a valid index into that list.
     */
    private var index: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("口算技巧页")
        arithmeticData = intent?.getParcelableExtra<ArithmeticData>(EXTRA_ARITHMETIC_DATA) as ArithmeticData
        index = intent?.getIntExtra(EXTRA_ARITHMETIC_INDEX, 0) ?: 0
        findViewById<ShadowButton>(R.id.btn_arithmetic_share_method).setOnClickListener {
            // The share link is built but not used further.
            arithmeticData?.run {
                Uri.parse("https://app.example/share/dev/3.14/answerShare.html")
                        .buildUpon()
                        .appendQueryParameter("id", "$id")
                        .appendQueryParameter("chapter", section?.get(index)?.chapter)
                        .appendQueryParameter("section", section?.get(index)?.section)
                        .build()
            }
        }
        findViewById<ShadowButton>(R.id.btn_arithmetic_begin_study).setOnClickListener { arithmeticData?.run { } }
        // Nothing is filled in when the data or its section list is null, so the text views keep
        // whatever the layout gives them.
        arithmeticData?.section?.get(index)?.run {
            findViewById<TextView>(R.id.tv_arithmetic_skill_method_introduction).text = content1
            findViewById<TextView>(R.id.tv_arithmetic_skill_teacher_guide).text = content2
            findViewById<TextView>(R.id.tv_arithmetic_skill_example_question).text = content3
            findViewById<TextView>(R.id.tv_arithmetic_skill_example_answer).text = content4
        }
    }

    override fun provideLayout(): Int = com.belvatia.xxb.composition.R.layout.activity_arithmetic_skill
}
