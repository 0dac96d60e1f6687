/*
 * Saves and loads a VideoRecord of position and duration for each id. When there is no session, a
 * save does nothing and a load returns null.
 */
package com.belvatia.activity.data.db

import com.belvatia.activity.data.model.entity.VideoRecord

object VideoRecordManager{


    fun insertVideoRecord(id: Long, position: Int, duration: Int) {
        val daoSession = DaoManager.instance.getSession()
        daoSession?.videoRecordDao?.insertOrReplace(VideoRecord(id, position, duration))
    }

    fun getVideoRecord(id: Long): VideoRecord? {
        return DaoManager.instance.getSession()?.videoRecordDao?.load(id)
    }

}
