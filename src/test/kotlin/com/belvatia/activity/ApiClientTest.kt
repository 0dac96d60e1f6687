/*
 * Runs under Robolectric and checks that a service made by ApiClient reaches the test backend,
 * which then holds an SMS code for the phone.
 */
package com.belvatia.activity

import android.util.Base64
import com.belvatia.activity.api.CommonApi
import com.belvatia.activity.net.ApiClient
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's ApiClient reaches the backend stand-in through the debug-host setting, with its interceptors. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    @Before
    fun setUp() {
        TestBackend.point()
    }

    @Test
    fun aRequestReachesTheBackendThroughTheSetting() {
        val phone = "13800000009"
        val api = ApiClient.getInstance().createService(CommonApi::class.java)
        // The phone is sent Base64-encoded, and blockingFirst waits for the first answer before
        // the asserts.
        val answer = api.sendSmsCode(Base64.encodeToString(phone.toByteArray(), Base64.DEFAULT), null, 0).blockingFirst()
        assertTrue(answer.status)
        assertNotNull(TestBackend.server.lastSmsCode(phone))
    }
}
