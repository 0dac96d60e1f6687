/*
 * Keeps at most one AdData row, reached through the shared DaoManager session: replaceAd empties
 * the table before inserting, getAd returns the first stored row, and clearAd empties the table.
 */
package com.belvatia.activity.data.db

import com.belvatia.activity.data.model.entity.AdData
import com.belvatia.activity.data.model.entity.DaoSession
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

class AdUtils private constructor(){

    companion object {
        private val lazyInstance: AdUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AdUtils()
        }

        val instance: AdUtils
            @Synchronized get() = lazyInstance
    }


    fun replaceAd(ad: AdData) {
        val daoSession = DaoManager.instance.getSession()
        // Deleting before inserting keeps a single row, so the first element getAd returns is the
        // most recently stored ad.
        daoSession?.adDataDao?.deleteAll()
        daoSession?.adDataDao?.insertOrReplace(ad)
    }


    fun getAd(): AdData? {
        val daoSession = DaoManager.instance.getSession()
        // A null session makes this comparison false and skips the next branch too, so getAd
        // throws rather than returning null.
        if (daoSession?.adDataDao?.count() == 0L) {
            return null
        } else if (daoSession?.adDataDao != null) {
            val list = daoSession.adDataDao.loadAll()
            return if (list.isEmpty()) null else list[0]
        } else {
            throw NullPointerException()
        }
    }


    fun clearAd() {
        val daoSession = DaoManager.instance.getSession()
        daoSession?.adDataDao?.deleteAll()
    }
}
