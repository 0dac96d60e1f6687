/*
 * Wraps the user endpoints behind one lazily created repository. Suspend calls go through
 * callApiSafely on secondaryApi and return a Resource. The Rx calls on api write their results
 * into AppLike, AccountUtils or AppKvStore, or post them as sticky EventBus events. The visitor
 * flag in AppLike decides which endpoint is used or whether a request is made at all. applyVip is
 * the shared sink for both VIP refresh paths.
 */
package com.belvatia.activity.http.repository

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.api.UserService
import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.observeOnUI
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.common.UploadUserInfoBean
import com.belvatia.activity.data.model.common.UserHomeBean
import com.belvatia.activity.data.model.common.UserInfoBean
import com.belvatia.activity.data.model.mine.BindParentBean
import com.belvatia.activity.data.model.mine.BindPhoneBean
import com.belvatia.activity.data.model.vip.VipBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.filterResponse
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.utils.AppInfoUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import retrofit2.adapter.rxjava2.Result
import java.io.File

class UserRepository: BaseRepository<UserService>() {

    companion object {
        /**
         * Created on first access, and the same instance is reused after that.
         */
        val instance: UserRepository by lazy { UserRepository() }
    }

    suspend fun postDeviceGradeInfo(grade: Int): Resource<BaseBean> = callApiSafely {
        secondaryApi.postAppDeviceGrade(grade)
    }

    suspend fun logout(): Resource<BaseBean> = callApiSafely {
        // When userId is null, the string "-1" is sent in its place.
        secondaryApi.logout(AppLike.instance.userId ?: "-1")
    }

    fun getApiClass(): Observable<VipBean> {
        // Visitors get an empty VipBean without any request, so refreshVip still applies default
        // VIP values for them.
        return if (AppLike.instance.isVisitor) {
            Observable.just(VipBean())
        } else {
            api.checkVipStatus()
        }
    }

    fun fetchPaidCampUser(lifecycleOwner: LifecycleOwner, success: (Boolean, Int) -> Unit) {
        api.getPaidTrainStatus()
            .observeOnUI(lifecycleOwner)
            .subscribe(Consumer {
                // A userStatus of 1 maps to false, and any other value maps to true. The
                // campStudents count is passed through unchanged.
                success(it.data.userStatus != 1, it.data.campStudents)
            }, Consumer {
                // Fixed fallback values when the request fails
                success(true, 300000)
            })
    }

    fun checkAppVersion(lifecycleOwner: LifecycleOwner) {
        val version = AppInfoUtils.getPackageInfo(AppLike.instance)?.versionName
        // This local api shadows the field, which is why the field is reached through this.api.
        // versionName may be null if no package info is found.
        val api: Observable<Result<UserHomeBean>> = run {
            if (AppLike.instance.isVisitor) {
                this.api.getDeviceScholarship(version)
            } else {
                this.api.getMyPage(version)
            }
        }
        api.observeOnUI(lifecycleOwner, true).subscribe(Consumer {
            it.response()?.body()?.let {
                // Only bodies with status true are posted. Because the post is sticky, screens
                // that subscribe later still get it. Failed or empty responses are dropped.
                if (it.status) {
                    EventBus.getDefault().postSticky(it)
                }
            }
        }, Consumer {

        })
    }

    /**
     * This call sets its own schedulers and takes no lifecycle, so it runs to the end whatever
     * screen is open. The callback runs on the main thread after either success or failure.
     */
    fun syncUserStatus(callback: (() -> Unit)? = null) {
        api.getPaidTrainStatus().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                AppKvStore.setCampUser99(it.data.isPaidUser)
                // This uses the same userStatus rule as fetchPaidCampUser.
                AppLike.instance.trackingHint = it.data.userStatus != 1
                callback?.invoke()
            }, Consumer {
                callback?.invoke()
            })
    }

    suspend fun getUserInfoDetail(): Resource<UserInfoBean> = callApiSafely {
        secondaryApi.getUserInfo()
    }

    suspend fun uploadUserInfo(
        grade: Int? = null,
        nickname: String? = null,
        gender: String? = null,
        province: String? = null,
        city: String? = null
    ): Resource<UploadUserInfoBean> = callApiSafely {
        secondaryApi.uploadUserInfo(grade, nickname, gender, province, city)
    }

    fun uploadPortrait(lifecycleOwner: LifecycleOwner, path: String, success: (String) -> Unit, error: (ApiException) -> Unit) {
        val file = File(path)
        // The file is always sent as image/jpeg, whatever its extension, in a part named
        // "portrait".
        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
        val body = MultipartBody.Part.createFormData("portrait", file.name, requestFile)
        api.uploadUserInfoFile(body).observeOnUI(lifecycleOwner).subscribe(Consumer {
            val portrait = it.data
            // A response without data is sent through handleError as ApiException(10000), just
            // like a network failure. On success, AppLike and the stored account are updated
            // before the callback runs.
            if (portrait != null) {
                AppLike.instance.avatar = portrait
                AccountUtils.get().updateAvatar(portrait)
                success.invoke(portrait)
            } else {
                handleError(error, ApiException(10000))
            }
        }, Consumer {
            handleError(error, it)
        })
    }

    fun refreshVip(lifecycleOwner: LifecycleOwner) {
        getApiClass().observeOnUI(lifecycleOwner).subscribe(Consumer {
            applyVip(it)
        }, Consumer {

        })
    }

    /**
     * The same refresh for callers with no screen to bind to, such as the launch record.
     */
    fun refreshVip() {
        // Failures are ignored by the empty consumer.
        getApiClass().applyUISchedulers().filterResponse().subscribe(Consumer {
            applyVip(it)
        }, Consumer {

        })
    }

    /**
     * The VIP data is stored and given to analytics before the sticky post. Subscribers therefore
     * see account data that is already up to date.
     */
    private fun applyVip(vip: VipBean) {
        AccountUtils.get().updateVip(vip)
        SensorsTracker.setVipProperties(vip)
        EventBus.getDefault().postSticky(vip)
    }

    fun checkBindStatus(lifecycleOwner: LifecycleOwner, success: (Boolean, Boolean) -> Unit, error: (ApiException) -> Unit) {
        // Visitors return at once, and neither callback is called.
        if (AppLike.instance.isVisitor) return
        var resPhone = false
        var resBind = false
        // concat subscribes to checkBindUser only after getBindingPhone completes. Each item is
        // told apart by its type.
        Observable.concat(api.getBindingPhone(), api.checkBindUser())
                .observeOnUI(lifecycleOwner, true)
                .subscribe(Consumer {
                    (it as? BindPhoneBean)?.run {
                        // Missing data counts as bound.
                        resPhone = this.data?.hasBinding ?: true
                        this.data?.phoneNum?.let {
                            AppLike.instance.phone = it
                            AccountUtils.get().updatePhone(it)
                        }
                    }
                    (it as? BindParentBean)?.run {
                        resBind = this.data?.hasBind ?: true
                    }
                }, Consumer {
                    handleError(error, it)
                }, Action {
                    // This runs only when both requests complete. An error in either one skips it
                    // and goes to the error callback instead.
                    success(resPhone, resBind)
                })
    }
}
