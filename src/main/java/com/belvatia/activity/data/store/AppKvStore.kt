/*
 * Keeps the app's persistent settings and flags, each behind a getter/setter pair on the default
 * MMKV instance. The one exception is the last app version, which goes through PreferenceHelper
 * and needs a Context. Each pair repeats its key string literally, so a reader only sees what a
 * writer stored if both spell the key exactly alike. When a key has never been written, each
 * getter returns its own default. A few methods compute values rather than pass them through:
 * subject-name switching, adding to counters, and a marker that records the current day.
 */
package com.belvatia.activity.data.store

import android.content.Context
import com.belvatia.activity.utils.DateUtils
import com.belvatia.activity.utils.PreferenceHelper
import com.belvatia.activity.utils.SemesterHelper
import com.tencent.mmkv.MMKV
import org.joda.time.DateTime

/**
 * @description: common kv store
 */
object AppKvStore {

    /**
     *  get/set default phone number
     */
    fun getDefaultPhone(): String = MMKV.defaultMMKV().decodeString("xxb_global_default_phone", "")

    /**
     * Writes the key read by getDefaultPhone; until this runs, the getter yields its empty
     * default.
     */
    fun setDefaultPhone(phoneNumber:String) {
        MMKV.defaultMMKV().encode("xxb_global_default_phone", phoneNumber)
    }

    /**
     *  get/set collect alert shown status
     */
    fun isCollectAlertShown() =
        MMKV.defaultMMKV().decodeBool("xxb_global_collect_alert_shown", false)

    fun setCollectAlertShown(isShown: Boolean) {
        MMKV.defaultMMKV().encode("xxb_global_collect_alert_shown", isShown)
    }

    /**
     *  get default country id
     */
    fun getDefaultCountryId() =
        MMKV.defaultMMKV().decodeInt("xxb_global_default_country_id", -1)

    /**
     *  get default country code
     */
    fun getDefaultCountryCode(): String =
        MMKV.defaultMMKV().decodeString("xxb_global_default_country_code", "86")

    /**
     * Milliseconds or seconds are not enforced here; whatever Long was last stored comes back, and
     * 0 is returned before any write or after resetHomeDefaults.
     */
    fun getHomeLearnViewTodayTime() =
        MMKV.defaultMMKV().decodeLong("xxb_home_learn_view_today_time", 0)

    fun setHomeLearnViewTodayTime(time: Long) {
        MMKV.defaultMMKV().encode("xxb_home_learn_view_today_time", time)
    }

    /**
     * resetHomeDefaults does not touch this key, so the stored date survives a reset while the two
     * time counters go back to 0.
     */
    fun getHomeLearnViewDate(): String =
        MMKV.defaultMMKV().decodeString("xxb_home_learn_view_date", "")

    fun setHomeLearnViewDate(date: String) {
        MMKV.defaultMMKV().encode("xxb_home_learn_view_date", date)
    }

    fun getHomeLearnViewTotalTime() =
        MMKV.defaultMMKV().decodeLong("xxb_home_learn_view_total_time", 0)

    fun setHomeLearnViewTotalTime(time: Long) {
        MMKV.defaultMMKV().encode("xxb_home_learn_view_total_time", time)
    }

    fun setDefaultCourseTab(courseTab: Int) {
        MMKV.defaultMMKV().encode("xxb_global_default_course_tab", courseTab)
    }

    fun setDefaultMainTab(mainTab: Int) {
        MMKV.defaultMMKV().encode("xxb_global_default_main_tab", mainTab)
    }

    /**
     * Clears both view-time counters and restores the tab choices; only these four keys change,
     * and the learn-view date keeps its value.
     */
    fun resetHomeDefaults() {
        setHomeLearnViewTodayTime(0)
        setHomeLearnViewTotalTime(0)

        // The main tab resets to 0 but the course tab resets to 1, so the two tabs do not share
        // one reset value.
        setDefaultMainTab(0)
        setDefaultCourseTab(1)
    }

    fun setLaunchPrivacyAlerted(isAlerted: Boolean) {
        MMKV.defaultMMKV().encode("xxb_global_launch_privacy_alerted", isAlerted)
    }

    fun isLaunchPrivacyAlerted() =
        MMKV.defaultMMKV().decodeBool("xxb_global_launch_privacy_alerted", false)

    /**
     * Expression body, so the caller receives the Boolean that MMKV's encode returns rather than
     * Unit.
     */
    fun setQiyuPermissionAlert(isAlerted: Boolean) =
        MMKV.defaultMMKV().encode("xxb_global_qiyu_permission_alert", isAlerted)

    fun isQiyuPermissionAlerted() =
        MMKV.defaultMMKV().decodeBool("xxb_global_qiyu_permission_alert", false)

    fun setShouldAutoOneStepLogin(isAuto: Boolean) {
        MMKV.defaultMMKV().encode("xxb_global_should_auto_one_step_login", isAuto)
    }

    fun setLaunchLoginDone(isShown: Boolean) {
        MMKV.defaultMMKV().encode("xxb_global_launch_login_done", isShown)
    }

    fun hasShownKnowCharGuide() =
        MMKV.defaultMMKV().decodeBool("xxb_had_show_know_char_guide", false)

    fun setHadShownKnowCharGuide(hadShown: Boolean) {
        MMKV.defaultMMKV().encode("xxb_had_show_know_char_guide", hadShown)
    }

    /**
     * Unlike the other flags, this defaults to true, so a user who has never set it is reported as
     * having closed notifications; the misspelt key must stay as is to keep reading values already
     * stored.
     */
    fun isUserCloseNotification(): Boolean =
        MMKV.defaultMMKV().decodeBool("xxb_global_user_close_notifition", true)

    fun setUserCloseNotification(isClose: Boolean) {
        MMKV.defaultMMKV().encode("xxb_global_user_close_notifition", isClose)
    }

    /**
     * The default comes from SemesterHelper.getSemesterNumber() at read time, so an unset subject
     * follows the current semester; a subject outside the three names returns -1 without reading
     * the store.
     */
    fun getSubjectTerm(subject: String): Int {
        return when (subject) {
            "数学" -> MMKV.defaultMMKV().decodeInt("xxb_subject_math_term", SemesterHelper.getSemesterNumber())
            "语文" -> MMKV.defaultMMKV().decodeInt("xxb_subject_chinese_term", SemesterHelper.getSemesterNumber())
            "英语" -> MMKV.defaultMMKV().decodeInt("xxb_subject_english_term", SemesterHelper.getSemesterNumber())
            else -> -1
        }
    }

    /**
     * Subjects outside the three names are ignored, so a later getSubjectTerm for them still
     * returns -1.
     */
    fun setSubjectTerm(subject: String, term: Int) {
        when (subject) {
            "数学" -> MMKV.defaultMMKV().encode("xxb_subject_math_term", term)
            "语文" -> MMKV.defaultMMKV().encode("xxb_subject_chinese_term", term)
            "英语" -> MMKV.defaultMMKV().encode("xxb_subject_english_term", term)
            else -> { }
        }
    }

    /**
     * An unset grade for a known subject reads as 1; -1 appears only for an unrecognised subject
     * name.
     */
    fun getSubjectGrade(subject: String): Int {
        return when (subject) {
            "数学" -> MMKV.defaultMMKV().decodeInt("xxb_subject_math_grade", 1)
            "语文" -> MMKV.defaultMMKV().decodeInt("xxb_subject_chinese_grade", 1)
            "英语" -> MMKV.defaultMMKV().decodeInt("xxb_subject_english_grade", 1)
            else -> -1
        }
    }

    fun setSubjectGrade(subject: String, grade: Int) {
        when (subject) {
            "数学" -> MMKV.defaultMMKV().encode("xxb_subject_math_grade", grade)
            "语文" -> MMKV.defaultMMKV().encode("xxb_subject_chinese_grade", grade)
            "英语" -> MMKV.defaultMMKV().encode("xxb_subject_english_grade", grade)
            else -> { }
        }
    }

    /**
     * Same mapping as grade: known subjects default to 1, any other name gives -1.
     */
    fun getSubjectEdition(subject: String): Int {
        return when (subject) {
            "数学" -> MMKV.defaultMMKV().decodeInt("xxb_subject_math_edition", 1)
            "语文" -> MMKV.defaultMMKV().decodeInt("xxb_subject_chinese_edition", 1)
            "英语" -> MMKV.defaultMMKV().decodeInt("xxb_subject_english_edition", 1)
            else -> -1
        }
    }

    /**
     * The parameter is named grade but is written to the edition keys that getSubjectEdition
     * reads.
     */
    fun setSubjectEdition(subject: String, grade: Int) {
        when (subject) {
            "数学" -> MMKV.defaultMMKV().encode("xxb_subject_math_edition", grade)
            "语文" -> MMKV.defaultMMKV().encode("xxb_subject_chinese_edition", grade)
            "英语" -> MMKV.defaultMMKV().encode("xxb_subject_english_edition", grade)
            else -> { }
        }
    }

    /**
     * Here the default is -1 as well, so a caller cannot tell an unset book from an unrecognised
     * subject.
     */
    fun getSubjectBook(subject: String): Int {
        return when (subject) {
            "数学" -> MMKV.defaultMMKV().decodeInt("xxb_subject_math_book", -1)
            "语文" -> MMKV.defaultMMKV().decodeInt("xxb_subject_chinese_book", -1)
            "英语" -> MMKV.defaultMMKV().decodeInt("xxb_subject_english_book", -1)
            else -> -1
        }
    }

    fun setSubjectBook(subject: String, book: Int) {
        when (subject) {
            "数学" -> MMKV.defaultMMKV().encode("xxb_subject_math_book", book)
            "语文" -> MMKV.defaultMMKV().encode("xxb_subject_chinese_book", book)
            "英语" -> MMKV.defaultMMKV().encode("xxb_subject_english_book", book)
            else -> { }
        }
    }

    /**
     * Adds in two separate store calls, a read then a write. The key is built from the raw subject
     * string, so any subject name gets its own counter, unlike the three fixed names used by term,
     * grade, edition and book. Example: 120 stored, add 30, 150 written back. The sum is plain Int
     * addition, so it wraps past Int.MAX_VALUE.
     */
    fun addSubjectLearnSeconds(subject: String, seconds: Int) {
        val preSeconds = getSubjectLearnSeconds(subject)
        val current     = preSeconds + seconds
        MMKV.defaultMMKV().encode("xxb_subject_learn_seconds_$subject", current)
    }

    /**
     * Reads 0 for a subject that has never accumulated time.
     */
    fun getSubjectLearnSeconds(subject: String) =
        MMKV.defaultMMKV().decodeInt("xxb_subject_learn_seconds_$subject", 0)

    fun setTempGrade(grade: Int) {
        MMKV.defaultMMKV().encode("xxb_global_temp_grade", grade)
    }

    /**
     * The temp term is stored as a String, while the remembered choice term below is an Int, so
     * the two term values cannot share a key.
     */
    fun setTempTerm(term: String) {
        MMKV.defaultMMKV().encode("xxb_global_temp_term", term)
    }

    fun getTempGrade() =
        MMKV.defaultMMKV().decodeInt("xxb_global_temp_grade", 1)

    /**
     * Defaults to the literal "上" when no temp term has been set.
     */
    fun getTempTerm(): String =
        MMKV.defaultMMKV().decodeString("xxb_global_temp_term", "上")


    fun setVoiceOn(isVoiceOn: Boolean) {
        MMKV.defaultMMKV().encode("xxb_global_voice_on", isVoiceOn)
    }

    /**
     * Defaults to true, so sound counts as on until a false is stored.
     */
    fun isVoiceOn() =
        MMKV.defaultMMKV().decodeBool("xxb_global_voice_on", true)

    /**
     * Shares its key with isVideoInteractChoiceGuideShown, which reads false until this stores
     * true.
     */
    fun setVideoInteractChoiceGuide(isShow: Boolean) {
        MMKV.defaultMMKV().encode("xxb_global_video_interact_choice_guide", isShow)
    }

    fun isVideoInteractChoiceGuideShown() =
        MMKV.defaultMMKV().decodeBool("xxb_global_video_interact_choice_guide", false)

    fun setVideoInteractSpeakGuide(isShow: Boolean) {
        MMKV.defaultMMKV().encode("xxb_global_video_interact_speak_guide", isShow)
    }

    fun setVideoInteractGuide(isShow: Boolean) {
        MMKV.defaultMMKV().encode("xxb_global_video_interact_guide", isShow)
    }

    fun isVideoInteractGuideShown() =
            MMKV.defaultMMKV().decodeBool("xxb_global_video_interact_guide", false)

    fun setVideoInteractJudgeGuide(isShow: Boolean) {
            MMKV.defaultMMKV().encode("xxb_global_video_interact_judge_guide", isShow)
    }

    fun isVideoInteractJudgeGuideShown() =
            MMKV.defaultMMKV().decodeBool("xxb_global_video_interact_judge_guide", false)

    fun setVideoInteractLineGuide(isShow: Boolean) {
            MMKV.defaultMMKV().encode("xxb_global_video_interact_line_guide", isShow)
    }

    fun isVideoInteractLineGuideShown() =
            MMKV.defaultMMKV().decodeBool("xxb_global_video_interact_line_guide", false)

    fun setCourseSketchGuideShown(isShow: Boolean) {
        MMKV.defaultMMKV().encode("xxb_course_sketch_guide_show", isShow)
    }

    fun isCourseSketchGuideShown() =
        MMKV.defaultMMKV().decodeBool("xxb_course_sketch_guide_show", false)

    fun setDebugMode(debug: Boolean) {
        MMKV.defaultMMKV().encode("xxb_global_debug_mode", debug)
    }

    fun isDebugMode() =
        MMKV.defaultMMKV().decodeBool("xxb_global_debug_mode", false)

    fun setDebugHost(host: String) {
        MMKV.defaultMMKV().encode("xxb_global_debug_host", host)
    }

    /**
     * Returns the built-in test host until setDebugHost stores another. Whether it is used is
     * tracked by the separate isDebugHostEnabled flag, which defaults to false.
     */
    fun getDebugHost(): String =
        MMKV.defaultMMKV().decodeString("xxb_global_debug_host", "https://test.example")

    fun setDebugHostEnabled(enable: Boolean) {
        MMKV.defaultMMKV().encode("xxb_global_debug_host_enable", enable)
    }

    fun isDebugHostEnabled() =
        MMKV.defaultMMKV().decodeBool("xxb_global_debug_host_enable", false)

    /**
     * guess_learn
     */
    fun setSubjectCourseGuessLearnShown(subject: String, isShow: Boolean) {
        // The subject is appended with no separator, so for subject "math" the key becomes
        // xxb_subject_course_guess_learn_showmath; the reader below builds the same string.
        MMKV.defaultMMKV().encode("xxb_subject_course_guess_learn_show$subject", isShow)
    }

    fun isSubjectCourseGuessLearnShown(subject: String) =
        MMKV.defaultMMKV().decodeBool("xxb_subject_course_guess_learn_show$subject", false)

    fun isSubjectClassReceiveAwardGuideShown() =
        MMKV.defaultMMKV().decodeBool("xxb_subject_class_receive_award_guide", false)

    /**
     * Expression body, so it returns encode's Boolean result to the caller.
     */
    fun setSubjectClassReceiveAwardGuide(isShow: Boolean) =
        MMKV.defaultMMKV().encode("xxb_subject_class_receive_award_guide", isShow)

    /**
     * Starts at 0 and only grows through setSubjectClassVideoTimes, which adds one per call.
     */
    fun getSubjectClassVideoTimes() =
        MMKV.defaultMMKV().decodeInt("xxb_subject_class_video_times", 0)


    /**
     * Overwrites the previous word, so only the most recent search word is kept.
     */
    fun setRecodeUserSearchCompositionWord(word: String) {
        MMKV.defaultMMKV().encode("recode_user_search_composition_word", word)
    }


    fun getRecodeUserSearchCompositionWord() =
        MMKV.defaultMMKV().decodeString("recode_user_search_composition_word", "")

    fun setRecodeUserChooseGrade(grade: Int) {
        MMKV.defaultMMKV().encode("recode_user_choose_grade", grade)
    }

    /**
     * The remembered grade and term both default to 1 when nothing has been chosen yet.
     */
    fun getRecodeUserChooseGrade() =
        MMKV.defaultMMKV().decodeInt("recode_user_choose_grade", 1)

    fun setRecodeUserChooseTerm(term: Int) {
        MMKV.defaultMMKV().encode("recode_user_choose_term", term)
    }

    fun getRecodeUserChooseTerm() =
        MMKV.defaultMMKV().decodeInt("recode_user_choose_term", 1)

    /**
     * increments the stored video times by one
     */
    fun setSubjectClassVideoTimes() {
        // Read then write of the same key. Example: a stored 2 becomes 3, and an unset counter
        // becomes 1.
        val preCounter = getSubjectClassVideoTimes()
        MMKV.defaultMMKV().encode("xxb_subject_class_video_times", preCounter + 1)
    }

    fun setCampUser99(is99: Boolean) {
        MMKV.defaultMMKV().encode("xxb_global_is_9_9_camp_user", is99)
    }

    /**
     * Stored through PreferenceHelper, not MMKV, so it needs a Context and lives apart from the
     * other keys here; getLastAppVersion must read through the same helper.
     */
    fun setLastAppVersion(context: Context, version: String) =
            PreferenceHelper.putPreference(context, "last_app_version", version)

    fun getLastAppVersion(context: Context) =
            PreferenceHelper.getPreference(context, "last_app_version", "")

    fun setAppUpdateTaskId(taskId: Long) =
            MMKV.defaultMMKV().encode("xxb_app_update_task_id", taskId)

    /**
     * -1L is returned when no task id has been stored; the same convention applies to
     * getUpdateInfoId.
     */
    fun getAppUpdateTaskId() =
            MMKV.defaultMMKV().decodeLong("xxb_app_update_task_id", -1L)

    /**
     * Returns encode's Boolean result; the stored path is read back by getAppUpdateApkPath, which
     * yields an empty default before any write.
     */
    fun setAppUpdateApkPath(uri: String) =
            MMKV.defaultMMKV().encode("xxb_app_update_apk_file_path", uri)

    fun getAppUpdateApkPath() =
            MMKV.defaultMMKV().decodeString("xxb_app_update_apk_file_path", "")

    fun setUpdateInfoId(id: Long) =
            MMKV.defaultMMKV().encode("xxb_update_info_id", id)

    fun getUpdateInfoId() =
            MMKV.defaultMMKV().decodeLong("xxb_update_info_id", -1L)

    fun setEyeProtectionColor(color: Int) {
            MMKV.defaultMMKV().encode("xxb_eye_protection_color", color)
    }

    /**
     * The three eye-protection levels have separate keys with defaults 40, 10 and 20, returned
     * until each setter stores its own value.
     */
    fun getEyeProtectionColor() =
            MMKV.defaultMMKV().decodeInt("xxb_eye_protection_color", 40)

    fun setEyeProtectionDim(dim: Int) {
            MMKV.defaultMMKV().encode("xxb_eye_protection_dim", dim)
    }

    fun getEyeProtectionDim() =
            MMKV.defaultMMKV().decodeInt("xxb_eye_protection_dim", 10)

    fun setEyeProtectionIntensity(intensity: Int) {
            MMKV.defaultMMKV().encode("xxb_eye_protection_intensity", intensity)
    }

    fun getEyeProtectionIntensity() =
            MMKV.defaultMMKV().decodeInt("xxb_eye_protection_intensity", 20)

    /**
     * Turning the feature on or off leaves the stored colour, dim and intensity levels unchanged.
     */
    fun setEyeProtectionEnabled(enabled: Boolean) {
            MMKV.defaultMMKV().encode("xxb_eye_protection_enable", enabled)
    }

    fun isEyeProtectionEnabled() =
            MMKV.defaultMMKV().decodeBool("xxb_eye_protection_enable", false)

    fun setWxMiniprogramTestType(isTestType: Boolean) {
            MMKV.defaultMMKV().encode("xxb_global_wx_miniprogram_test_type", isTestType)
    }

    fun isWxMiniprogramTestType() =
            MMKV.defaultMMKV().decodeBool("xxb_global_wx_miniprogram_test_type", false)

    fun markScholarShownToday() {
        // DateTime.now() uses the default time zone, and only the calendar date is kept, formatted
        // as yyyy-MM-dd.
        val timeStr = DateTime.now().toString("yyyy-MM-dd")
        MMKV.defaultMMKV().encode("xxb_subject_result_scholar_show", timeStr)
    }

    /**
     * true unless the scholar result was already marked as shown today
     */
    fun shouldShowScholarToday(): Boolean {
        // Read without a default, so a never-written key can come back null; isNullOrEmpty covers
        // that.
        val data = MMKV.defaultMMKV().decodeString("xxb_subject_result_scholar_show")
        // The stored value is parsed back with DateTime.parse, which expects the yyyy-MM-dd form
        // written by markScholarShownToday. Example: a value marked earlier today gives false, a
        // value from a previous day gives true, and a missing value gives true.
        if (data.isNullOrEmpty() || !DateUtils.isSameDay(DateTime.parse(data), DateTime.now()))
            return true
        return false
    }

}
