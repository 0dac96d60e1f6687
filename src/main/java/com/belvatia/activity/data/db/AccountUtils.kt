/*
 * Keeps the signed-in account as the single row of the account table in DaoManager's session and
 * mirrors changed fields into AppLike.instance. Each update reads the row through accountOf,
 * changes it, copies the value onto AppLike and writes it back with saveAccount, all inside
 * runInTx on an async session. When the session is null or no row exists, nothing changes.
 * saveAccount deletes every row before inserting, which keeps at most one account stored, and by
 * default posts LocalInfoChangeNotification on the default EventBus.
 */
package com.belvatia.activity.data.db

import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.model.entity.Account
import com.belvatia.activity.data.model.vip.VipBean
import com.belvatia.activity.notify.LocalInfoChangeNotification
import com.belvatia.activity.utils.GradeManager
import org.greenrobot.eventbus.EventBus

class AccountUtils private constructor(){

    companion object {
        /**
         * SYNCHRONIZED lazy creation builds the instance once even when several threads ask first;
         * with the constructor private, get() is the only way to obtain it.
         */
        private val instance: AccountUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AccountUtils() }

        @Synchronized
        fun get(): AccountUtils = instance
    }

    fun updatePhone(phone: String) {
        DaoManager.instance.getSession()?.startAsyncSession()?.runInTx {
            accountOf?.let { account ->
                account.phone = phone
                AppLike.instance.phone = phone
                // postEvent is false here, so a phone change posts no LocalInfoChangeNotification;
                // updateVip saves the same way.
                saveAccount(account, false)
            }
        }
    }

    fun updateGender(gender: String) {
        DaoManager.instance.getSession()?.startAsyncSession()?.runInTx {
            accountOf?.let { account ->
                account.gender = gender
                AppLike.instance.gender = gender
                saveAccount(account)
            }
        }
    }

    fun updateUserName(name: String) {
        DaoManager.instance.getSession()?.startAsyncSession()?.runInTx {
            accountOf?.let { account ->
                account.userName = name
                AppLike.instance.userName = name
                saveAccount(account)
            }
        }
    }

    @Synchronized
    fun saveAccount(account: Account, postEvent: Boolean = true) {
        val accountDao = DaoManager.instance.getSession()?.accountDao
        // Deleting first means an account with a different key replaces the old row instead of
        // sitting beside it.
        accountDao?.deleteAll()
        accountDao?.insertOrReplace(account)
        if (postEvent) {
            EventBus.getDefault().post(LocalInfoChangeNotification(false))
        }
    }

    fun withAccount(block: ((account: Account?) -> Unit)?) {
        DaoManager.instance.getSession()?.startAsyncSession()?.runInTx {
            val account = accountOf
            // The block gets null when no row exists, and it does not run at all when the session
            // is null.
            block?.invoke(account)
        }
    }

    private val accountOf: Account?
        get() {
            val accountDao = DaoManager.instance.getSession()?.accountDao
            // count() is checked first, so an empty table returns null without loading; otherwise
            // only the first row from loadAll is used, and its gradeStr is refilled from gradeInt
            // on each read.
            val count = accountDao?.count() ?: 0L
            if (count == 0L) {
                return null
            }
            val list = accountDao?.loadAll()
            return if (list.isNullOrEmpty()) {
                null
            } else {
                list[0].apply {
                    gradeStr = GradeManager.getGradeName(gradeInt)
                }
            }
        }

    fun getAccount(): Account? = accountOf


    @Synchronized
    fun clearAccounts() {
        DaoManager.instance.getSession()?.startAsyncSession()?.runInTx {
            DaoManager.instance.getSession()?.accountDao?.deleteAll()
        }
    }

    @Synchronized
    fun updateGrade(grade: Int) {
        DaoManager.instance.getSession()?.startAsyncSession()?.runInTx {
            accountOf?.let { account ->
                account.gradeInt = grade
                account.gradeStr = GradeManager.getGradeName(grade)
                AppLike.instance.grade = account.gradeInt
                saveAccount(account)
                // The grade change is tracked only after the row is saved, and only when an
                // account exists.
                SensorsTracker.trackGradeChange()
            }
        }
    }

    @Synchronized
    fun updateAvatar(avatar: String) {
        DaoManager.instance.getSession()?.startAsyncSession()?.runInTx {
            accountOf?.let { account ->
                account.avatar = avatar
                AppLike.instance.avatar = avatar
                saveAccount(account)
            }
        }
    }

    /**
     * Unlike saveAccount, this posts no event and copies no field onto AppLike.
     */
    fun replaceAccount(account: Account) {
        DaoManager.instance.getSession()?.startAsyncSession()?.runInTx {
            val accountDao = DaoManager.instance.getSession()?.accountDao
            accountDao?.deleteAll()
            accountDao?.insertOrReplace(account)
        }
    }

    fun updateVip(vip: VipBean) {
        DaoManager.instance.getSession()?.startAsyncSession()?.runInTx {
            accountOf?.let { account ->
                account.isVip = vip.isVIP
                account.isExpVip = vip.isExpVip
                account.vipDays = vip.vipDays
                account.vipDate = vip.vipDate
                account.expVipDays = vip.expVipDays
                account.expVipDate = vip.expVipDate
                account.showDiandu = vip.showFingerReader
                AppLike.instance.isVip = vip.isVIP
                AppLike.instance.vipDays = vip.vipDays
                saveAccount(account, false)
            }
        }
    }

    fun updateLocation(province: String?, city: String?) {
        DaoManager.instance.getSession()?.startAsyncSession()?.runInTx {
            accountOf?.let { account ->
                account.province = province
                account.city = city
                // When province is null or empty the hint is the city alone; otherwise the two are
                // joined by a space, so Zhejiang and Hangzhou give Zhejiang Hangzhou.
                AppLike.instance.deviceHint = if (province.isNullOrEmpty()) city else "$province $city"
                saveAccount(account)
            }
        }
    }
}
