/*
 * Wraps one MMKV instance with fixed keys, exposing typed getters with defaults and save methods
 * that return the encode result. The report-page check reads a stored date string. When none is
 * stored, it parses the default 2001-01-01, which is never today, so the check returns true.
 */
package com.belvatia.activity.data.store

import com.belvatia.activity.utils.DateUtils
import com.tencent.mmkv.MMKV
import org.joda.time.DateTime

class V6Store private constructor() {

    /**
     * Values live under this ID; changing it leaves previously saved values unreachable.
     */
    private val store =
        MMKV.mmkvWithID("xuebao_v6")

    val visitorEditions: String?
        get() = store.decodeString(Key.SAVED_VISITOR_EDITIONS)

    fun saveVisitorEditions(editions: String): Boolean {
        return store.encode(Key.SAVED_VISITOR_EDITIONS, editions)
    }

    /**
     * 报告页 vip 弹窗每天只弹一次；当天不再弹
     */
    fun shouldShowReportPageVipPop(): Boolean =
        !DateUtils.isToday(DateTime.parse(store.decodeString(Key.REPORT_PAGE_VIP_POP_DATE, "2001-01-01")))

    /**
     * -1 means no stage has been saved.
     */
    val tempUserCourseStage: Int
        get() = store.decodeInt(Key.TEMP_USER_CHOOSE_COURSE_STAGE, -1)

    fun saveTempUserCourseStage(stage: Int): Boolean {
        return store.encode(Key.TEMP_USER_CHOOSE_COURSE_STAGE, stage)
    }

    fun setNeedToChooseInfo(value: Boolean) {
        store.encode(Key.GUIDE_NEED_TO_CHOOSE_INFO, value)
    }

    //视频互动拖拽填空引导
    val seenDragFillsGuide: Boolean
        get() = store.decodeBool(Key.VIDEO_INTERACTION_DRAG_FILLS_GUIDE, false)

    fun saveSeenDragFillsGuide(seen: Boolean): Boolean {
        return store.encode(Key.VIDEO_INTERACTION_DRAG_FILLS_GUIDE, seen)
    }

    // 是否新用户模式
    val isNewUserPath: Boolean
        get() = store.decodeBool(Key.IS_NEW_USER_PATH, true)

    fun setLoginPrivacyChecked(checked: Boolean) {
        store.encode(Key.LOGIN_PRIVACY_CHECKED, checked)
    }


    /**
     * These strings are the persisted key names, so renaming one loses data already saved under
     * it.
     */
    private object Key {

        const val VIDEO_INTERACTION_DRAG_FILLS_GUIDE = "user_see_video_interact_drag_fills_guide"

        // 游客模式下选的教材信息缓存
        const val SAVED_VISITOR_EDITIONS = "v6_visitor_editions"

        const val GUIDE_NEED_TO_CHOOSE_INFO =
            "v6_guide_need_to_choose_info"

        /**
         * 针对刚启动到引导页，用户没有选择年级信息，这里记录阶段信息
         */
        const val TEMP_USER_CHOOSE_COURSE_STAGE =
            "v6_temp_user_choose_course_stage"

        /**
         * 报告页 vip 弹窗每天只弹一次；当天不再弹
         */
        const val REPORT_PAGE_VIP_POP_DATE = "v6_report_page_vip_pop_date"

        const val LOGIN_PRIVACY_CHECKED = "v6_login_privacy_checked"

        const val IS_NEW_USER_PATH = "is_new_user_path_v6"

    }

    companion object {

        /**
         * The default lazy mode is synchronized, and the private constructor makes this the only
         * instance.
         */
        val instance by lazy {
            V6Store()
        }
    }
}
