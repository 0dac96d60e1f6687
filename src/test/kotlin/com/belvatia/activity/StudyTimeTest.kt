/*
 * Checks SyncTimeHelper's study-time recording against the local backend. The test times a stretch
 * on module 4, item 101. It then reads the LEARN_TASK_TIME rows through the DAO session and asks
 * the helper to upload them, expecting the uploaded rows to be deleted locally.
 */
package com.belvatia.activity

import com.belvatia.activity.data.db.DaoManager
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.utils.SyncTimeHelper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Study time: stretches of use are kept in LEARN_TASK_TIME and uploaded to the backend once. */
@RunWith(RobolectricTestRunner::class)
class StudyTimeTest {

    @Before
    fun setUp() {
        TestBackend.point()
        AppKvStore.setLaunchPrivacyAlerted(true)
        // Uploading needs a signed-in user, so setUp logs one in through the app's own login API.
        TestBackend.signIn("13800000001")
    }

    @Test
    fun aShortStretchIsDroppedAndARecordedOneUploadsOnce() {
        val times = DaoManager.instance.getSession()!!.learnTaskTimeDao
        val helper = SyncTimeHelper.singleton
        helper.setModule(4)

        // A stretch of one second of looper time leaves no row behind.
        helper.startRecording(101)
        idle(1000)
        helper.stopRecording(101)
        idle(500)
        assertEquals(0L, times.count())

        helper.startRecording(101)
        idle(5000)
        helper.stopRecording(101)
        // The row is written asynchronously, so the test polls for it.
        waitUntil { times.count() == 1L }
        assertEquals(1L, times.count())
        // Five seconds of looper time are stored as a length of 5.
        assertEquals(5L, times.loadAll()[0].length)

        // After the upload for module 4, its rows are removed, so the count returns to 0.
        helper.syncTime(4)
        waitUntil { times.count() == 0L }
        assertEquals(0L, times.count())
    }
}
