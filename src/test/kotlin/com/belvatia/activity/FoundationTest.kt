/*
 * Checks request signing by sending requests through AuthInterceptor in a local OkHttpClient whose
 * last interceptor records the request and answers 200 itself, so nothing goes over the network.
 * It also checks that an account saved through AccountUtils reads back with its fields. The
 * @Before step sets the user id and login token on the app instance, and the signed requests are
 * expected to carry these as uid and login_token.
 */
package com.belvatia.activity

import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.model.entity.Account
import com.belvatia.activity.interceptor.AuthInterceptor
import com.belvatia.activity.utils.AppKeys
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules every job rests on: requests to the app's host are signed, and the account is kept in the database. */
@RunWith(RobolectricTestRunner::class)
class FoundationTest {

    @Before
    fun signIn() {
        TestBackend.point()
        AppLike.instance.userId = "42"
        AppLike.instance.loginToken = "login-token"
    }

    /** Sends the request through the app's AuthInterceptor and returns what would go on the wire. */
    private fun sent(request: Request): Request {
        var seen: Request? = null
        val client = OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor.Builder().addExcludedHost("app.example").addExcludedPath("pay/sign_rsa2.json").build())
            .addInterceptor { chain ->
                seen = chain.request()
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, "{}")).build()
            }
            .build()
        // The response is closed at once; only the recorded request matters.
        client.newCall(request).execute().close()
        return seen!!
    }

    @Test
    fun getToTheAppHostIsSignedWithKeyTokenAndUser() {
        val url = sent(Request.Builder().url("https://app.example/api/app_client/home/x?a=1").build()).url()
        val key = url.queryParameter("key")!!
        // The token must be the MD5 of the app key followed by the key parameter the interceptor
        // added.
        assertEquals((AppKeys.getAppKey() + key).md5(), url.queryParameter("token"))
        assertEquals("42", url.queryParameter("uid"))
        assertEquals("login-token", url.queryParameter("login_token"))
        // The request's own query parameter must survive the signing.
        assertEquals("1", url.queryParameter("a"))
    }

    @Test
    fun formPostToTheAppHostKeepsItsFieldsAndIsSigned() {
        val body = FormBody.Builder().add("phone", "138").build()
        val request = sent(Request.Builder().url("https://app.example/user/phone_login").post(body).build())
        val buffer = Buffer().also { request.body()!!.writeTo(it) }
        // The written body is split on & and then on the first =; values are not URL-decoded,
        // which the plain values here do not need.
        val fields = buffer.readUtf8().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        assertEquals("138", fields["phone"])
        assertEquals("42", fields["uid"])
        assertEquals((AppKeys.getAppKey() + fields["key"]).md5(), fields["token"])
    }

    @Test
    fun otherHostsAndExcludedPathsAreLeftAlone() {
        // Neither a request to another host nor one to the excluded path may gain a key parameter.
        assertNull(sent(Request.Builder().url("https://cdn.other.example/a.png").build()).url().queryParameter("key"))
        assertNull(sent(Request.Builder().url("https://app.example/pay/sign_rsa2.json").build()).url().queryParameter("key"))
    }

    @Test
    fun savedAccountReadsBackFromTheDatabase() {
        val account = Account().apply {
            userId = "42"
            loginToken = "login-token"
            phone = "13800000000"
            gradeInt = 3
        }
        AccountUtils.get().saveAccount(account, false)
        val back = AccountUtils.get().getAccount()!!
        assertEquals("42", back.userId)
        assertEquals("13800000000", back.phone)
        assertEquals(3, back.gradeInt)
    }
}
