/*
 * Keeps two local operations behind a lazily created shared instance: clearing cached splash and
 * ad data, and saving a login response. saveLoginData first copies the response into fields of
 * AppLike.instance, then builds a fresh Account from the same data plus the third-party identity
 * and passes it to AccountUtils. Both halves parse grade and edition codes from strings and turn a
 * null code into "1" before parsing.
 */
package com.belvatia.activity.data.source

import com.belvatia.activity.AppLike
import com.belvatia.activity.StoragePaths
import com.belvatia.activity.applyIOSchedulers
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.db.AdUtils
import com.belvatia.activity.data.model.common.LoginData
import com.belvatia.activity.data.model.entity.Account
import com.belvatia.activity.utils.EditionHelper
import com.belvatia.activity.utils.GradeManager
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.io.File

class LocalDataSource {

    fun clearCache() {
        // The emitted true only serves to run CacheClearingConsumer through applyIOSchedulers; any
        // error goes to ErrorIgnoringConsumer and is dropped, and the returned Disposable is not
        // kept.
        Observable.just(true)
            .applyIOSchedulers()
            .subscribe(CacheClearingConsumer, ErrorIgnoringConsumer)
    }

    fun saveLoginData(
        data: LoginData,
        thirdPlatform: String?,
        thirdId: String?,
        thirdName: String?,
        thirdExtra: String?
    ) {
        // user-associated data.
        AppLike.instance.run {
            isAdmin = data.admin
            userId = data.uid
            // The name falls back to thirdName, then to the literal "Unknown".
            userName = data.name ?: thirdName ?: "Unknown"
            avatar = data.portrait
            // A grade code of "-1" or null keeps the current tempGrade value; a non-numeric code
            // throws NumberFormatException.
            grade = if (data.gradeCode == "-1") AppLike.instance.tempGrade else data.gradeCode?.toInt() ?: AppLike.instance.tempGrade
            // A non-numeric edition code throws here, so the Account below is never built for that
            // response.
            sessionHint = EditionHelper.getChineseEditionName((data.chinese ?: "1").toInt())
            channelHint = EditionHelper.getMathEditionName((data.math ?: "1").toInt())
            regionHint = EditionHelper.getEnglishEditionName((data.english ?: "1").toInt())
            isVip = data.isVip ?: false
            debugHint = data.newUser
            loginToken = data.loginToken
            phone = data.phone
            // An empty province gives the city alone; in every other case province and city are
            // joined by one space.
            deviceHint = (data.province?.isEmpty() == true).let { if (it) data.city else "${data.province} ${data.city}" }
            isVisitor = false
            // This reset comes after grade above has read the old tempGrade value, so the order
            // matters.
            tempGrade = 1
        }

        SensorsTracker.trackGradeChange(false)

        // update account
        Account().let { account ->
            account.setAdmin(data.admin)
            account.setIsRegistered(true)
            account.setUserId(data.uid)
            account.setHjzId(data.hjzId)
            account.setPhone(data.phone)
            account.setGender(data.gender)
            account.setAvatar(data.portrait)
            account.setUserName(data.name)
            // Unlike the grade set on AppLike, "-1" is parsed as -1 here rather than replaced by
            // tempGrade, and a null code stores grade 1 and its name.
            account.setGradeStr(GradeManager.findName((data.gradeCode ?: "1").toInt()))
            account.setGradeInt((data.gradeCode ?: "1").toInt())
            account.setChineseVersion(EditionHelper.getChineseEditionName((data.chinese ?: "1").toInt()))
            account.setMathVersion(EditionHelper.getMathEditionName((data.math ?: "1").toInt()))
            account.setEnglishVersion(EditionHelper.getEnglishEditionName((data.english ?: "1").toInt()))

            account.setThirdPlatform(thirdPlatform)
            account.setThirdId(thirdId)
            account.setThirdName(thirdName)
            account.setProvince(data.province)
            account.setCity(data.city)
            account.setIsVip(data.isVip ?: false)
            account.setLoginToken(data.loginToken)
            account.setIsNewUser(data.newUser)

            // Called only after every field above has been set.
            AccountUtils.get().replaceAccount(account)
        }
    }

    private object CacheClearingConsumer : Consumer<Boolean> {

        override fun accept(clear: Boolean?) {
            // The splash file is deleted only if it exists, and the result of delete is ignored.
            File(StoragePaths.splashPath).takeIf { it.exists() }?.delete()
            AdUtils.instance.clearAd()
        }
    }

    private object ErrorIgnoringConsumer : Consumer<Throwable> {

        override fun accept(t: Throwable?) {
        }
    }

    companion object {

        /**
         * Created on first access under a lock, so concurrent callers get the same object.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LocalDataSource()
        }
    }

}
