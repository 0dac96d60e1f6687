/*
 * Runs three kinds of login (one-key token, phone with code, device id) and sends each server
 * result through proceedLogin, which either saves the session or rejects it. A saved login records
 * analytics, then a coroutine uploads any editions chosen before login; only after that coroutine
 * completes are the sticky LoginNotifyBean and the success callback posted to the main thread.
 * V6Store carries the visitor editions, the temporary course stage and the need-to-choose flag
 * between guest use and login. The two suspend methods wrap secondaryApi calls in callApiSafely.
 */
package com.belvatia.activity.http.repository

import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics.AnalyticsHelper
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.api.LoginApi
import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.observeOnUI
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.common.LoginBean
import com.belvatia.activity.data.model.common.LoginData
import com.belvatia.activity.data.model.common.PostResultBean
import com.belvatia.activity.data.model.guide.ChooseGuideInfo
import com.belvatia.activity.data.source.LocalDataSource
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.data.store.V6Store
import com.belvatia.activity.phoneCheck
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.notify.LoginNotifyBean
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class LoginRepository : BaseRepository<LoginApi>() {

    companion object {
        /**
         * One shared repository, created on first use of instance.
         */
        val instance by lazy { LoginRepository() }
    }

    fun loginWithToken(
        token: String,
        success: () -> Unit,
        error: (ApiException) -> Unit
    ) {
        // No unvalid callback is passed here, so a rejected token login only reports the failed
        // sign-in and calls neither success nor error.
        api.oneKeyLogin(token, AppLike.instance.deviceModel, AppLike.instance.channel.orEmpty()).applyUISchedulers().subscribe({
            proceedLogin(
                it,
                loginType = "phone",
                success = success,
                error = error
            )
        }, { handleError(error, it) })
    }

    fun loginWithCode(lifecycleOwner: LifecycleOwner, grate: Int?, phone: String, code: String, b2bType: Boolean?, success: () -> Unit, invalid: (LoginData?, String?, String?, String?, String?, String?) -> Unit, error: (ApiException) -> Unit) {


        // Phone and code go out Base64-encoded; b2bType of null or false is sent as 0 and only
        // true as 1.
        api.phoneLogin("phone", AppLike.instance.channel.orEmpty(), AppLike.instance.deviceModel, "", "", grate, Base64.encodeToString(phone.toByteArray(), Base64.DEFAULT), Base64.encodeToString(code.toByteArray(), Base64.DEFAULT), if (b2bType == true) 1 else 0, "", "", "", "", "", "").observeOnUI(lifecycleOwner).subscribe({
            proceedLogin(
                it,
                loginType = "phone",
                success = success,
                unvalid = invalid,
                error = error
            )
        }, { handleError(error, it) })
    }


    fun loginDevice(lifecycleOwner: LifecycleOwner, success: () -> Unit, invalid: (LoginData?, String?, String?, String?, String?, String?) -> Unit, error: (ApiException) -> Unit) {
        val deviceId = AppLike.instance.androidId
        // A null androidId is sent as an empty string, but proceedLogin still receives the raw
        // value as uid, so a missing id fails the uid check.
        api.thirdLogin("device", AppLike.instance.channel.orEmpty(), AppLike.instance.deviceModel, "", "", "", "", "", "", "", deviceId.orEmpty(), "", "").observeOnUI(lifecycleOwner).subscribe({
            proceedLogin(
                it,
                loginType = "device",
                uid = deviceId,
                success = success,
                unvalid = invalid,
                error = error
            )
        }, { handleError(error, it) })
    }

    private fun proceedLogin(
        result: LoginBean,
        success: () -> Unit,
        loginType: String,
        uid: String? = null,
        accessToken: String? = null,
        phone: String? = null,
        deviceId: String? = null,
        unvalid: ((LoginData?, String?, String?, String?, String?, String?) -> Unit)? = null,
        error: ((ApiException) -> Unit)?
    ) {
        // A response with no data goes to the error callback as ApiException(10000), not to
        // unvalid.
        if (result.data != null) {
            // The guide flag is stored before validation, so even a rejected login updates it.
            V6Store.instance.setNeedToChooseInfo(result.data!!.hasGuide)
            // Logins other than by phone must come back with a uid
            val valid = loginType == "phone" || !result.data!!.uid.isNullOrEmpty()
            // A login is saved only when it is valid and the returned phone is non-empty and
            // passes phoneCheck. Every other case goes to unvalid.
            if (valid && !result.data?.phone.isNullOrEmpty() && result.data!!.phone!!.phoneCheck()) {
                LocalDataSource.instance.saveLoginData(result.data!!, loginType, uid, accessToken, deviceId)
                AppKvStore.setShouldAutoOneStepLogin(false)
                MobclickAgent.onEvent(AppLike.instance, "L_E_loginseccess")
                // New users are tracked as a registration, returning users as a login.
                if (result.data!!.newUser) {
                    MobclickAgent.onEvent(AppLike.instance, "L_E_GetIdentityCodepageshow2")
                    SensorsTracker.trackRegisterSuccess(result.data?.phone, loginType, result.data?.uid)
                } else {
                    SensorsTracker.trackLoginSuccess(result.data?.phone, loginType, result.data?.uid)
                }
                SensorsTracker.trackGradeChange(false)
                SensorsTracker.updateLastOpenTime()
                AppKvStore.setLaunchLoginDone(true)
                // Upload the editions chosen before login, then report the login as done
                GlobalScope.launch {
                    val editionList = V6Store.instance.visitorEditions
                    var gradeType: Int? = V6Store.instance.tempUserCourseStage
                    // The stored stage uses -1 for "none", which is sent to the server as null.
                    if (gradeType == -1) gradeType = null
                    if (!editionList.isNullOrEmpty()) {
                        val postBean = postChooseEditionList(editionList, gradeType)

                        // Local state is cleared only when the upload succeeds and returns a
                        // value; otherwise the editions stay stored for a later attempt.
                        if (postBean.isSuccess()) {
                            postBean.value?.let {
                                V6Store.instance.saveVisitorEditions("")
                                if (gradeType != null) {
                                    // The stage is reset only if one was actually sent with the
                                    // editions.
                                    V6Store.instance.saveTempUserCourseStage(-1)
                                }
                                // This overrides the hasGuide value stored at the start of
                                // proceedLogin.
                                V6Store.instance.setNeedToChooseInfo(true)
                            }
                        }
                    }
                }.invokeOnCompletion {
                    // invokeOnCompletion runs on whatever thread ends the coroutine, and also when
                    // it ends with an exception, so success is still delivered on the main thread
                    // even if the upload failed.
                    Handler(Looper.getMainLooper()).post {
                        EventBus.getDefault().postSticky(LoginNotifyBean(1))
                        success.invoke()
                    }
                }
            } else {
                // A valid login whose phone is missing or fails phoneCheck logs out and clears
                // stored accounts; a non-phone login with no uid skips this step.
                if (valid) {
                    AppLike.instance.logout()
                    AccountUtils.get().clearAccounts()
                }
                // None of the three callers pass accessToken, phone or deviceId, so those
                // arguments arrive here as null.
                unvalid?.invoke(result.data, loginType, uid, accessToken, phone, deviceId)
                AnalyticsHelper.reportSignIn(loginType, false)
            }
        } else {
            AnalyticsHelper.reportSignIn(loginType, false)
            // With no error callback, the error is handled with an empty lambda.
            handleError(error ?: {}, ApiException(10000))
        }
    }

    /**
     * selectStageType is null when no course stage was chosen before login.
     */
    suspend fun postChooseEditionList(editionList: String?, selectStageType: Int?): Resource<PostResultBean> {
        return callApiSafely {
            secondaryApi.postChooseEditionList(editionList, select_stage_type = selectStageType)
        }
    }

    /**
     * The grade info request goes through callApiSafely, so the caller receives a Resource rather
     * than the raw response.
     */
    suspend fun getChooseGradeInfo(): Resource<ChooseGuideInfo> {
        return callApiSafely {
            secondaryApi.getGradeInfo()
        }
    }

}
