/*
 * Provides a base for Retrofit-backed repositories: each subclass names its API interface as the
 * type argument, and construction builds two services for it from ApiClient. Failures from RxJava
 * callbacks or coroutine calls become ApiException through handleError, which also logs out or
 * shows alerts on the current activity for certain server codes. callApiSafely wraps a suspending
 * call into a Resource, can sync the app's server clock from the response Date header, and maps
 * HTTP and network failures to fixed codes and messages.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.net.ApiClient
import com.belvatia.activity.utils.AppActivityManager
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import retrofit2.HttpException
import retrofit2.Response
import java.lang.reflect.ParameterizedType
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException

abstract class BaseRepository<T : Any> {

    /**
     * Both services are built during base-class construction via getApiClass, so a subclass
     * declared as CharacterRepository : BaseRepository<LiteracyApi> gets LiteracyApi services; an
     * indirect or still-generic subclass makes the cast fail at construction.
     */
    protected val api: T = ApiClient.getInstance().createService(getApiClass())

    protected val secondaryApi: T = ApiClient.getInstance().createSimpleService(getApiClass())

    /**
     * The when-branches only add side effects; error is invoked afterwards for every ApiException,
     * including codes not listed.
     */
    protected fun handleError(error: (ApiException) -> Unit, e: Throwable) {
        if (e is ApiException) {
            when (e.code) {
                10020 -> {
                    AppLike.instance.logout()
                    AppActivityManager.instance.currentBaseActivity?.showDeviceLimitAlert()
                }
                10005 -> {
                    AppActivityManager.instance.currentBaseActivity?.showApiTimeoutAlert()
                }
                10004 -> {
                    AppLike.instance.logout()
                    AppActivityManager.instance.currentBaseActivity?.showUserVerifyFailAlert()
                }
                10030 -> {
                    AppActivityManager.instance.currentBaseActivity?.showMessageAlert(e.msg)
                }
            }
            error(e)
        } else {
            // Non-API throwables start as code 10000 with the throwable's message; only
            // HttpException and UnknownHostException are rewritten to -1, so for example a
            // ConnectException reaches error as 10000.
            val apiException = ApiException(10000, e.localizedMessage)
            when (e) {
                is HttpException -> {
                    apiException.code = -1
                    apiException.msg = when (e.code()) {
                        404 -> "请求错误（code:404）"
                        500, 501, 502, 503, 504, 505 -> "服务器内部错误（code:${e.code()}）"
                        else -> "未知错误（code:${e.code()}）"
                    }
                }
                is UnknownHostException -> {
                    // Sets the client flag to true on an unresolvable host, matching the
                    // UnknownHostException catch in callApiSafely.
                    ApiClient.enabled = true
                    apiException.code = -1
                    apiException.msg = "请检查网络连接"
                }
            }
            error(apiException)
        }
    }

    // Resolves the API interface class from the subclass's type argument.
    private fun getApiClass(): Class<T> {
        @Suppress("UNCHECKED_CAST")
        return (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>
    }

    /**
     * This method's own T is the response body type, separate from the class's API type parameter.
     */
    protected suspend fun <T> callApiSafely(
        syncServerTime: Boolean = false,
        call: suspend () -> Response<T>
    ): Resource<T> {
        return try {
            val response: Response<T> = call()
            if (syncServerTime) {
                //update server time
                val serverDate = response.headers()["Date"]
                // Parses the RFC 1123 style Date header in GMT; a missing or malformed header
                // throws here and ends in the catch-all 10000 failure even when the response
                // itself succeeded.
                val formatter = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.UK)
                formatter.timeZone = TimeZone.getTimeZone("GMT+0")
                val serverTimeInMills = formatter.parse(serverDate).time
                // The Shanghai zone doesn't change the instant, so serverTime.millis equals the
                // parsed epoch millis.
                val serverTime = DateTime(serverTimeInMills, DateTimeZone.forID("Asia/Shanghai"))
                AppLike.instance.updateServerTime(serverTime.millis)
            }
            if (response.isSuccessful) {
                val body = response.body()
                if (body is BaseBean) {
                    when (body.status) {
                        true -> Resource(body)
                        else -> {
                            val apiException = ApiException(body.code, body.error)
                            // The empty callback means handleError is used only for its logout and
                            // alert side effects; the failure goes back to the caller as a
                            // Resource.
                            handleError({ }, apiException)
                            Resource.failure(apiException)
                        }
                    }
                } else {
                    // Bodies that aren't a BaseBean pass through unchecked, including a null body.
                    Resource(body)
                }
            } else {
                val msg = when (response.code()) {
                    404 -> "请求错误（code:404）"
                    500, 501, 502, 503, 504, 505 -> "服务器内部错误（code:${response.code()}）"
                    else -> "未知错误（code:${response.code()}）"
                }
                val apiException = ApiException(response.code(), msg)
                handleError({ }, apiException)
                Resource.failure(apiException)
            }
        } catch (e: SocketTimeoutException) {
            Resource.failure(ApiException(-1, "网络连接超时"))
        } catch (e: UnknownHostException) {
            ApiClient.enabled = true
            Resource.failure(ApiException(-1, "请检查网络连接"))
        } catch (e: CancellationException) {
            Resource.coroutineCancel(e)
        } catch (e: ConnectException) {
            Resource.failure(ApiException(-1, "请检查网络连接"))
        } catch (e: Throwable) {
            Resource.failure(ApiException(10000, "未知错误"))
        }
    }

}
