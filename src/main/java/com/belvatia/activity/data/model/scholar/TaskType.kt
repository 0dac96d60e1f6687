/*
 * Lists scholar-bean task types, each keyed by a zero-padded string code. Gson maps a JSON string
 * to a constant by matching the @SerializedName value exactly. The id field repeats the same code
 * for code that builds or compares requests, and content holds a display label. Because matching
 * is exact, "014" yields DAILY_SIGN_IN but "14" matches nothing.
 */
package com.belvatia.activity.data.model.scholar

import com.google.gson.annotations.SerializedName

/**
 * @Description: 学豆任务类型
 */
enum class TaskType (var id: String, var content: String) {

    /**
     * Keep the annotation value and id identical. Gson reads the annotation and other code reads
     * id, so a mismatch would make the two disagree about the same task.
     */
    @SerializedName("001")
    SHARE_TO_FRIEND("001", "分享给好友"),

    @SerializedName("014")
    DAILY_SIGN_IN("014", "每日签到"),

    @SerializedName("016")
    GIFT_EXCHANGE("016", "兑换礼品"),

    @SerializedName("017")
    SHARE_MAIL_INFO("017", "分享邮寄信息"),

    @SerializedName("020")
    COMPLETE_COURSE_GET_COIN("020", "完成课程奖励金币"),

    @SerializedName("021")
    INVITE_USER("021", "邀请用户"),

    @SerializedName("022")
    BE_INVITED("022", "被邀请"),

    @SerializedName("023")
    DAILY_PUNCH_CARD("023", "每日打卡"),

    @SerializedName("024")
    COMPLETE_ONE_CLASS("024", "完成一课"),

    @SerializedName("027")
    DAILY_SHARE("027", "每日分享"),

    @SerializedName("028")
    PUNCH_CARD_AND_SHARE("028", "打卡并分享"),

    @SerializedName("029")
    BIND_PHONE_NUMBER("029", "绑定手机号"),

    @SerializedName("030")
    COMPLETE_PERSONAL_INFO("030", "完善个人资料"),

    @SerializedName("031")
    GIVE_PRAISE("031", "赏个好评"),

    @SerializedName("032")
    PARENT_SIGN_UP("032", "家长签到"),

    @SerializedName("033")
    BIND_WECHAT("033", "绑定家长端"),

    @SerializedName("034")
    FIRST_INVITE_FRIEND("034", "首次成功邀请好友"),

    @SerializedName("035")
    GIFT_BUY_SHARE("035", "礼物购买成功并分享成功"),

    @SerializedName("036")
    INVITE_VIP("036", "邀请用户开通会员"),

    @SerializedName("037")
    MAKE_UP_CLASS_GET_COIN("037", "补课领奖学金"),

    @SerializedName("038")
    SHARE_WEEKLY_PAPER("038", "分享周报"),

    @SerializedName("044")
    CAMP_SCHOLARSHIP("044", "领取学霸营课程"),

    @SerializedName("045")
    NEW_USER_WELFARE("045", "新人红包"),

    /**
     * The 10 in this label is fixed text; the enum holds no duration value.
     */
    @SerializedName("048")
    LEARN_TIME_SCHOLAR("048", "每日学习10分钟"),

    @SerializedName("049")
    DICTATION_BOOK_UNIT_SCHOLAR("049", "听写单元奖学金"),

    @SerializedName("050")
    DICTATION_BOOK_SCHOLAR("050", "听写课本奖学金"),

    @SerializedName("052")
    WORD_BOOK_UNIT_SCHOLAR("052", "单词单元奖学金"),

    @SerializedName("053")
    WORD_BOOK_SCHOLAR("053", "单词课本奖学金"),

    @SerializedName("059")
    LISTEN_BOOK_UNIT_SCHOLAR("059", "听力单元奖学金"),

    @SerializedName("060")
    LISTEN_BOOK_SCHOLAR("060", "听力课本奖学金"),

    @SerializedName("061")
    SPEAK_BOOK_UNIT_SCHOLAR("061", "口语单元奖学金"),

    @SerializedName("062")
    SPEAK_BOOK_SCHOLAR("062", "口语课本奖学金"),

    @SerializedName("063")
    ARITHMETIC_BOOK_UNIT_SCHOLAR("063", "口算单元奖学金"),

    @SerializedName("064")
    ARITHMETIC_BOOK_SCHOLAR("064", "口算课本奖学金"),

    @SerializedName("066")
    DAILY_PUNCH_SHARE_SCHOLAR("066", "每日打卡分享奖学金"),

    @SerializedName("071")
    FINISH_ONE_CHINESE_SUBJECT_CLASS("071", "完成一节同步语文练习"),

    @SerializedName("072")
    FINISH_ONE_MATH_SUBJECT_CLASS("072", "完成一节同步数学练习"),

    @SerializedName("073")
    FINISH_ONE_ENGLISH_SUBJECT_CLASS("073", "完成一节同步英语练习"),

    @SerializedName("074")
    FINISH_ONE_DICTATION_CLASS("074", "完成一节听写"),

    @SerializedName("075")
    FINISH_ONE_CLASS("075", "完成一节精品课"),

    @SerializedName("076")
    FINISH_TODAY_CLASSES("076", "完成今日所有课程（打卡）"),

    /**
     * The "n/m" in this label is literal text; nothing in this enum substitutes progress numbers
     * into it.
     */
    @SerializedName("077")
    TOTAL_PUNCH_SEVEN_DAYS("077", "累计打卡七次（n/m）"),

    @SerializedName("078")
    MODIFY_USERNAME("078", "修改昵称"),

    @SerializedName("079")
    UPLOAD_AVATAR("079", "上传头像"),

    @SerializedName("080")
    MODIFY_CITY("080", "就读城市"),

    @SerializedName("081")
    OPEN_NOTIFICATION("081", "开启系统通知"),

    @SerializedName("082")
    FINISH_SELECT_ONE_COURSE("082", "完成一次选课"),

    @SerializedName("083")
    FINISH_EXCHANGE_GIFT_ONCE("083", "完成一次礼品兑换"),

    @SerializedName("084")
    FINISH_BUY_VIP_ONCE("084", "完成一次购买会员"),

    @SerializedName("086")
    FINISH_ONCE_TODAY_LEARN_PLAN("086", "完成一次每日计划任务"),

    /**
     * ERROR results only when the payload literally holds "-1". Gson's enum adapter gives null for
     * an unknown code, so callers must handle null as well as ERROR. This constant sits between
     * 086 and 105, so ordinal order does not follow numeric code order.
     */
    @SerializedName("-1")
    ERROR("-1", "错误类型"),

    /**
     * Codes jump from 086 to 105 and beyond. Any code without a constant here deserializes to
     * null.
     */
    @SerializedName("105")
    FINISH_ONE_DAY_SHOW_REPORT("105", "完成每日一次的晒报告任务"),

    @SerializedName("107")
    FINISH_SHARE_BRAND_UPDATE_TASK("107", "完成品牌升级的分享任务"),

    @SerializedName("110")
    FINISH_SHARE_PUNCH_POSTER("110", "完成分享打卡海报任务"),

    @SerializedName("111")
    FINISH_PK_SHARE_TASK("111", "完成全球pk分享任务"),

    @SerializedName("112")
    FINISH_LISTENER_AND_WRITE_SHARE_TASK("112", "完成听写分享任务"),

    @SerializedName("125")
    FINISH_WATCH_VIDEO_TASK("125", "完成视频观看任务"),

    /**
     * id and content are var, so assigning either changes it for every holder of this singleton
     * constant.
     */
    @SerializedName("140")
    FINISH_ADD_VIP_ADVISER("140", "加会员顾问");
}
