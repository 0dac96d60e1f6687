/*
 * Shows a test screen whose rich text view reports each tap to analytics through the shared
 * TrackingClickListener. The layout comes from the composition module's resources.
 */
package com.belvatia.activity.ui

import android.os.Bundle
import com.belvatia.activity.R
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.widget.richtext.RichTextView

class TestActivity : BaseActivity() {

    override fun provideLayout(): Int = com.belvatia.xxb.composition.R.layout.activity_test

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<RichTextView>(R.id.rich_tv).setOnClickListener(TrackingClickListener)
    }
}
