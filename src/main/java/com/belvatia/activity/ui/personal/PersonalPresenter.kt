/*
 * Drives the personal profile screen. start() caches the stored Account, and loadProfile() draws
 * its fields on the PersonalView and then asks the server for binding status. Each change method
 * uploads one field and, on success, copies it into the view and the stored account. The cached
 * account is shared by every method, so start() must run first.
 */
package com.belvatia.activity.ui.personal

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.belvatia.activity.AppLike
import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.showToast
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.model.entity.Account
import com.belvatia.activity.extensions.mainScope
import com.belvatia.activity.http.repository.UserRepository
import com.belvatia.activity.utils.GradeManager
import com.belvatia.activity.utils.NetworkUtils

import io.reactivex.Observable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PersonalPresenter(private val context: Context?, private val view: PersonalView) : PersonalPresenterContract {
    /**
     * Stays null until start() runs; while null, loadProfile draws no fields and checkPhoneBinding
     * treats the phone as unbound.
     */
    private var account: Account? = null
    private var thirdBound = false
    /**
     * Assumed bound until requestBindStatus reports otherwise.
     */
    private var phoneBound = true

    override fun loadProfile() {
        // The returned disposable is handed to the view, so the subscription is cleared with it.
        applyUISchedulers(Observable.just(true)).subscribe({
            view.showContent()
            account?.run {
                view.showAvatarAndGender(avatar, gender)
                // Falls back from userName to thirdName, then to an empty string.
                view.showUserName(userName ?: thirdName ?: "")
                view.showGrade(gradeStr)
                view.showGender(gender)
                view.showCity(city)
                // Null, empty and "0" are all shown as a fixed placeholder label.
                val showPhone = if (phone.isNullOrEmpty() || phone == "0") "未绑定" else phone
                view.showPhone(showPhone)
                // Runs only when an account is cached, after the local fields are drawn.
                requestBindStatus()
            }
        }, {
            view.showError()
        })?.let {
            view.showContentLoading()
            view.addDisposable(it)
        }
    }

    override fun checkPhoneBinding() {
        // "0" is stored when no phone number is bound
        if (account?.phone.isNullOrEmpty() || account?.phone.equals("0")) {
            view.showBindPhoneTip(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that are not RESULT_OK are ignored, and a null Intent yields null values; only
        // the city case calls the server.
        if (resultCode == Activity.RESULT_OK) when (requestCode) {
            111 -> {
                val city = data?.getStringExtra("city")
                val province = data?.getStringExtra("province")
                changeCity(province, city)
            }
            112 -> {
                val name = data?.getStringExtra("name")
                account?.userName = name
                view.showUserName(name)
            }
            113 -> {
                val phone = data?.getStringExtra("phone")
                account?.phone = phone
                view.showPhone(phone)
            }
        }
    }

    private fun changeCity(province: String?, city: String?) {
        view.mainScope().launch {
            view.showLoading()
            val resource = UserRepository.instance.uploadUserInfo(province = province, city = city)
            if (resource.isSuccess()) {
                // The view and the stored data change only on success with a non-null value; any
                // exception message is toasted, and hideLoading runs in both cases.
                resource.value?.let {
                    view.showCity(city)
                    AccountUtils.get().updateLocation(province, city)
                }
            }
            resource.exception?.let {
                view.toast(it.msg)
            }
            view.hideLoading()
        }
    }

    override fun changeGrade(grade: String) {
        // The label is converted to the number that is sent and stored, and the cached account
        // keeps both forms.
        val gradeInt = GradeManager.getGradeNumber(grade)
        view.mainScope().launch {
            view.showLoading()
            val resource = UserRepository.instance.uploadUserInfo(gradeInt)
            if (resource.isSuccess()) {
                resource.value?.let {
                    account?.let {
                        it.gradeInt = gradeInt
                        it.gradeStr = grade
                    }
                    view.showGrade(grade)
                    AccountUtils.get().updateGrade(gradeInt)
                }
            }
            resource.exception?.let {
                view.toast(it.msg)
            }
            view.hideLoading()
        }
        // Starts alongside the upload without waiting for it, so it sends whatever grade AppLike
        // holds at that moment.
        GlobalScope.launch {
            UserRepository.instance.postDeviceGradeInfo(AppLike.instance.grade)
        }
    }

    override fun changeGender(gender: String) {
        view.mainScope().launch {
            view.showLoading()
            val resource = UserRepository.instance.uploadUserInfo(gender = gender)
            if (resource.isSuccess()) {
                resource.value?.let {
                    // The stored account, the in-memory account and the displayed gender are updated.
                    account?.gender = gender
                    view.showGender(gender)
                    AccountUtils.get().updateGender(gender)
                }
            }
            resource.exception?.let {
                view.toast(it.msg)
            }
            view.hideLoading()
        }
    }

    private fun showUploadAvatarError() {
        context?.showToast("上传头像失败")
    }

    override fun uploadAvatar(path: String) {
        // Does nothing when the context is null; without a network it shows the error toast
        // instead of uploading.
        context?.run {
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The view must be a PersonalActivity or the cast throws; on success only the
                // cached avatar is replaced.
                UserRepository.instance.uploadPortrait(view as PersonalActivity, path, { updateAvatar(it) }, { showUploadAvatarError() })
            } else {
                showUploadAvatarError()
            }
        }
    }

    private fun updateAvatar(it: String) {
        account?.avatar = it
    }

    private fun requestBindStatus() {
        UserRepository.instance.checkBindStatus(view as PersonalActivity, { third, phone ->
            thirdBound = third
            phoneBound = phone
            // The phone comes from AppLike, not the cached account; the empty error callback
            // leaves both flags unchanged.
            view.showPhone(AppLike.instance.phone)
            view.showPhoneBound(phoneBound)
        }, {})
    }

    override fun start() {
        account = AccountUtils.get().getAccount()
    }
}
