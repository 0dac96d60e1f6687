package com.belvatia.activity

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.ui.dictation.second.DictationSecondActivity
import com.belvatia.activity.ui.dictation.second.DictationSecondAdapter
import com.belvatia.xxb.composition.R
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Dictation, started by its activity's intent as the chapter screen starts it: the chapter's steps from the backend. */
@RunWith(RobolectricTestRunner::class)
class DictationTest {

    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
    }

    @Test
    fun aChapterShowsItsDictationStepsWithTheirWords() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DictationSecondActivity::class.java)
            .putExtra("sectionId", 1011).putExtra("sectionTitle", "1 天地人")
        val page = Robolectric.buildActivity(DictationSecondActivity::class.java, intent).setup().get()
        val steps = page.findViewById<RecyclerView>(R.id.stepRv)
        waitUntil { (steps.adapter?.itemCount ?: 0) > 0 }
        val adapter = steps.adapter as DictationSecondAdapter
        assertTrue(adapter.data.isNotEmpty())
        assertTrue(adapter.data.toString(), adapter.data.any { it.toString().contains("人") || it.toString().contains("大") })
    }
}
