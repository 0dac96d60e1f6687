/*
 * ConfigStore keeps server-sent feature switches and campaign text and IDs in the default MMKV
 * store, and reads some of them back. saveConfig walks the server list and matches each entry's
 * numeric type against a ConfigItem value. It then calls the matching setter with a Boolean made
 * from online == 1, or with one of the image, content or jumpUrl strings. Other setters write
 * sub-keys built by appending suffixes such as "_button", "_wx_id" or "_wx_extra" to an item's
 * key. Getters decode the same keys with a fallback for when nothing has been written. MMKV must
 * be initialized before any member is used, because every call goes through MMKV.defaultMMKV().
 */
package com.belvatia.activity.config

import com.belvatia.activity.data.model.common.CommonConfigBean
import com.belvatia.activity.net.WebUrls
import com.tencent.mmkv.MMKV

/**
 * Singleton with no fields of its own. Every getter and setter goes to MMKV on each call, so
 * values persist across launches and any caller sees the latest write.
 */
object ConfigStore {
    
    /**
     * Pairs the MMKV storage key with the numeric type the server uses. saveConfig matches on
     * value, and the getters and setters use key. The values are not contiguous, so a new item
     * must take a number not used here. If two items shared a value, only the first matching
     * branch in saveConfig's when would run.
     */
    class ConfigItem(val key: String, val value: Int) {
        companion object {
            /**
             * saveConfig has no branch for type 1, 2 or 4, so server entries with those types are
             * skipped there.
             */
            val vipSaleEntrance = ConfigItem("common_vip_sale_entrance", 1)
            
            val promoterEntrance = ConfigItem("common_promoter_entrance", 2)
            
            /**
             * 学习币商城处相关的广告位
             */
            val readingBookEntrance = ConfigItem("common_reading_book_entrance", 3)
            
            val campEntrance = ConfigItem("common_camp_entrance", 4)
            
            /**
             * 是否显示设备连接入口
             */
            val deviceEntrance = ConfigItem("common_device_entrance", 5)
            
            /**
             * 免费星学习币领取开关状态
             */
            val learningGiftStatus = ConfigItem("common_learning_gift_status", 6)
            
            /**
             * 服务消息
             */
            val serverMessage = ConfigItem("common_server_message", 7)
            
            /**
             * 是否显示分享排位赛小程序码
             */
            val sharePkMiniProgram = ConfigItem("common_share_pk_mini_program", 8)
            
            /**
             * 是否显示分享打卡海报
             */
            val sharePunchPoster = ConfigItem("common_share_punch_poster", 11)
        
            /**
             * 是否显示分享学霸日海报
             */
            val shareScholarPoster = ConfigItem("common_share_scholar_poster", 12)
        
            /**
             * 是否显示分享报告海报
             */
            val shareCourseReportPoster = ConfigItem("common_share_course_report_poster", 13)
        
            /**
             * 是否显示分享免费说课海报
             */
            val shareFreeCoursePoster = ConfigItem("common_share_free_course_poster", 14)
            
            /**
             * 是否显示邀请好友链接
             */
            val inviteFriendsEntrance = ConfigItem("common_invite_friends_entrance", 15)
        
            /**
             * 是否显示分享书法闯关海报
             */
            val shareCalligraphyPoster = ConfigItem("common_share_calligraphy_poster", 16)
            
            /**
             * 任务中心课程推广banner的人口
             */
            val taskCenterBannerEntrance = ConfigItem("common_task_center_banner_entrance", 17)
            
            /**
             * 任务中心训练营任务的人口
             */
            val taskCenterCampEntrance = ConfigItem("common_task_center_camp_entrance", 18)
            
            /**
             * 课程选择banner区域的展示
             */
            val selectCourseBannerEntrance = ConfigItem("common_select_course_banner_entrance", 19)
        
            /**
             * 课程内容界面上方banner区域的展示
             */
            val subjectContentBannerEntrance = ConfigItem("common_subject_content_banner_entrance", 20)
        
            /**
             * 是否开启说课评语
             */
            val speakCourseEvaluate = ConfigItem("common_speak_course_evaluate", 21)
            
            /**
             * 是否开启科目评语
             */
            val speakSubjectEvaluate = ConfigItem("common_speak_subject_evaluate", 22)
            
            /**
             * 是否开启学习工具评语
             */
            val speakToolsEvaluate = ConfigItem("common_speak_tools_evaluate", 23)
            
            /**
             * 是否开启单词评语
             */
            val speakWordsEvaluate = ConfigItem("common_speak_words_evaluate", 24)
            
            /**
             * 是否开启领取学习币是否使用gif
             */
            val learningGiftDialogGifStyle = ConfigItem("common_learning_gift_dialog_gif_style", 25)
            
            /**
             * 首页底部浮窗
             */
            val homeBottomCampPop = ConfigItem("common_home_bottom_camp_pop", 26)
            
            /**
             * 是否开启说课录音上传
             */
            val speakRecordUpload = ConfigItem("common_speak_record_upload", 27)
            
            /**
             * 阅读banner是否展示
             */
            val readingbookBanner = ConfigItem("common_readingbook_banner", 28)
            
            /**
             * 课程最后一课训练营入口
             */
            val studentHighlightCampEntrance = ConfigItem("common_student_highlight_complete_entrance", 29)
            
            /**
             * 课程最后一课训练营按钮管理
             */
            val studentHighlightCampButton = ConfigItem("common_student_highlight_camp_button", 30)
            
            /**
             * 引导视频弹窗链接
             */
            val guideCampVideo = ConfigItem("common_guide_camp_video", 31)
            
            /**
             * 子课进入"点击"底部按钮
             */
            val subclassDetailCampButton = ConfigItem("common_subclass_detail_camp_button", 32)
            
            /**
             * 子课完成"点击"底部按钮
             */
            val subclassResultCampButton = ConfigItem("common_subclass_result_camp_button", 33)
            
            /**
             * 任务中心训练营任务入口中"点击"二维码
             */
            val taskCenterCampTask = ConfigItem("common_task_center_camp_task", 34)
            
            /**
             * 课部学习列表"点击"底部入口
             */
            val subjectClassCampAlert = ConfigItem("common_subject_class_camp_alert", 35)
            
            /**
             * 点击小程序链接
             */
            val wxMiniProgramAlert = ConfigItem("common_wx_mini_program_alert", 36)
        
            /**
             * 已购阅读教材入口
             */
            val readingBookBoughtCampEntrance = ConfigItem("common_reading_book_bought_camp_entrance", 37)
            
            /**
             * 启动时是否显示隐私协议弹框
             */
            val launchPrivacyDialogAlert = ConfigItem("common_launch_privacy_dialog_alert", 39)
            
            /**
             * 未集齐星星奖励入口开关
             */
            val notFullStarGiftDialog = ConfigItem("common_not_full_star_gift_dialog", 40)
            
            /**
             * 全集齐星星奖励入口开关
             */
            val fullStarGiftDialog = ConfigItem("common_full_star_gift_dialog", 41)
            
            /**
             * 一键登录
             */
            val oneStepLoginControl = ConfigItem("common_one_step_login_control", 42)
            
            /**
             * 课程两阶段故事入口
             */
            val storyCampEntrance = ConfigItem("common_story_camp_entrance", 45)
            
            /**
             * 课程并行训练营入口
             */
            val listenTextCampEntrance = ConfigItem("common_listen_text_camp_entrance", 46)
            
            /**
             * 听课文开关按钮
             */
            val listenTextControl = ConfigItem("common_listen_text_control", 47)
            
            /**
             * 加老师开关
             */
            val addTeacherQrcodeControl = ConfigItem("common_add_teacher_qrcode_control", 48)
            
            /**
             * 登录后7天未领免费学习币入口
             */
            val learnGiftLoginSevenDaysAgo = ConfigItem("common_learn_gift_login_seven_days_ago", 49)
            
            /**
             * 免费学习币将集齐入口
             */
            val learnGiftAlmostComplete = ConfigItem("common_learn_gift_almost_complete", 50)
            
            /**
             * 查询作文库作文
             */
            val searchCompositionButLocked = ConfigItem("search_composition_but_locked", 51)
            
            /**
             * 字典搜索次数限制
             */
            val dictionarySearchLimit = ConfigItem("common_dictionary_search_limit", 52)
            
            /**
             * 继续增加体验机会入口
             */
            val moreExperienceOpportunity = ConfigItem("common_get_more_experience_opportunity", 59)
        
            /**
             * 控制构学营正面海报
             */
            val campPosterVersion = ConfigItem("common_camp_poster_version", 63)
        
            /**
             * 首页训练营弹窗引导
             */
            val guideHomeCampDialog = ConfigItem("common_guide_home_camp_dialog", 64)
        
            /**
             * 订阅训练营引导
             */
            val courseCatalogLockDialog = ConfigItem("common_course_catalog_lock_dialog", 65)
            
            /**
             * 听课文训练营引导
             */
            val listenTextCatalogVipLockDialog = ConfigItem("common_listen_text_catalog_vip_lock_dialog", 66)
            
            /**
             * 学霸日土大款特惠入口
             */
            val userGuideBuyVipFor56 = ConfigItem("common_user_guide_buy_vip_for_56", 67)
            
            /**
             * 语文入口控制线上和孵化
             */
            val seventhGradeChineseIsOnline = ConfigItem("seventh_grade_chinese_is_online", 69)
            
            /**
             * "推广"二级分销，加老师引导开关控制
             */
            val distributionCourseAddTeacherDialog = ConfigItem("distribution_course_add_teacher_dialog", 70)
        
            /**
             * "学霸日每日领取红包"浮框
             */
            val scholarDayDayGetRedPage = ConfigItem("common_scholar_day_day_get_red_page", 73)
        
            /**
             * 一天会员售卖价
             */
            val oneDayMembershipPrice = ConfigItem("one_day_membership_price", 78)
        
            /**
             * 绑定家长路径
             */
            val bindParentPath = ConfigItem("common_bind_parent_path", 79)
        
            /**
             * 电子签名路径
             */
            val parentSignPath = ConfigItem("common_parent_sign_path", 80)
        
            /**
             * 自定义域名
             */
            val customHost = ConfigItem("common_custom_host", 81)
        
            /**
             * 加辅导老师微信号列表
             */
            val addVipAdviser = ConfigItem("common_add_vip_adviser", 82)
        
            /**
             * 是否可以点击升级按钮
             */
            val enableUpgradeDialog = ConfigItem("common_enable_upgrde_dialog", 84)
        }
    
        /**
         * Implements value equality by hand: two items are equal only when both key and value
         * match.
         */
        override fun equals(other: Any?): Boolean {
            // Shortcut for the same instance, which is the common case because the items are
            // shared companion singletons.
            if (this === other) return true
            // The is check also returns false for null, because null is not an instance of
            // ConfigItem.
            if (other !is ConfigItem) return false
        
            // Two items with the same key but different values, or the reverse, are unequal.
            if (key != other.key) return false
            if (value != other.value) return false
        
            return true
        }
    
        /**
         * Combines both fields in the same way equals compares them, so equal items always hash
         * alike, as HashMap and HashSet require.
         */
        override fun hashCode(): Int {
            var result = key?.hashCode() ?: 0
            // Multiplying by 31 mixes the key hash with the value. Int overflow wraps silently,
            // which is harmless for a hash. Example: a key hash of h and a value of 3 give 31*h +
            // 3.
            result = 31 * result + value
            return result
        }
    
        override fun toString(): String {
            // For example, campEntrance prints as ConfigItem(key=common_camp_entrance, value=4).
            return "ConfigItem(key=$key, value=$value)"
        }
    
    }
    
    /**
     * 按服务端下发的配置类型保存对应的配置项
     */
    fun saveConfig(list: List<CommonConfigBean.Data>) {
        // Entries are applied in list order. If the same type appears twice, the later entry's
        // setter overwrites the earlier one on the same key. An empty list writes nothing and
        // leaves earlier values and getter defaults in effect.
        for (data in list) {
            // The when has no else branch, so a type without a branch here is ignored and nothing
            // is written for it.
            when (data.type) {
                // This type stores the entry's image field, not content or jumpUrl.
                ConfigItem.readingBookEntrance.value -> setReadingBookEntrance(data.image)
                // online == 1 gives true. Any other value, including 0, stores false, so a switch
                // sent as off overwrites an earlier on.
                ConfigItem.deviceEntrance.value -> setDeviceEntrance(data.online == 1)
                ConfigItem.learningGiftStatus.value -> setLearningGiftStatus(data.online == 1)
                // Stores the free-text content field, which may be null and is passed straight to
                // the setter.
                ConfigItem.serverMessage.value -> setServerMessage(data.content)
                ConfigItem.sharePkMiniProgram.value -> setSharePkMiniProgram(data.online == 1)
                ConfigItem.sharePunchPoster.value -> setSharePunchPoster(data.online == 1)
                ConfigItem.shareScholarPoster.value -> setShareScholarPoster(data.online == 1)
                ConfigItem.shareCourseReportPoster.value -> setShareCourseReportPoster(data.online == 1)
                ConfigItem.shareFreeCoursePoster.value -> setShareFreeCoursePoster(data.online == 1)
                ConfigItem.inviteFriendsEntrance.value -> setInviteFriendsEntrance(data.online == 1)
                ConfigItem.shareCalligraphyPoster.value -> setShareCalligraphyPoster(data.online == 1)
                ConfigItem.speakCourseEvaluate.value -> setSpeakCourseEvaluate(data.online == 1)
                ConfigItem.speakSubjectEvaluate.value -> setSpeakSubjectEvaluate(data.online == 1)
                ConfigItem.speakToolsEvaluate.value -> setSpeakToolsEvaluate(data.online == 1)
                ConfigItem.speakWordsEvaluate.value -> setSpeakWordsEvaluate(data.online == 1)
                ConfigItem.speakRecordUpload.value -> setSpeakRecordUpload(data.online == 1)
                // Only the server-side flag is stored here; saveConfig reads nothing back.
                ConfigItem.launchPrivacyDialogAlert.value -> setLaunchPrivacyDialogAlert(data.online == 1)
                // Sending this type with online not equal to 1 turns off the switch that the
                // oneStepLoginControl getter otherwise reports as true by default.
                ConfigItem.oneStepLoginControl.value -> setOneStepLoginControl(data.online == 1)
                ConfigItem.listenTextControl.value -> setListenTextControl(data.online == 1)
                ConfigItem.addTeacherQrcodeControl.value -> setAddTeacherQrcodeControl(data.online == 1)
                // Stored as a Boolean from online, like the other switches, even though the key
                // name reads as a version.
                ConfigItem.campPosterVersion.value -> setCampPosterVersion(data.online == 1)
                ConfigItem.userGuideBuyVipFor56.value -> setUserGuideBuyVipFor56(data.online == 1)
                ConfigItem.seventhGradeChineseIsOnline.value -> setSeventhGradeChineseIsOnline(data.online == 1)
                // Takes the price from content. The setter replaces a null price with "1.28"
                // before storing it.
                ConfigItem.oneDayMembershipPrice.value -> setOneDayMembershipPrice(data.content)
                // The next four types store jumpUrl. For bindParentPath and customHost, a stored
                // value replaces the getter's fallback.
                ConfigItem.bindParentPath.value -> setBindParentPath(data.jumpUrl)
                ConfigItem.parentSignPath.value -> setParentSignPath(data.jumpUrl)
                ConfigItem.customHost.value -> setCustomHost(data.jumpUrl)
                ConfigItem.addVipAdviser.value -> setAddVipAdviser(data.jumpUrl)
                // Feeds the enableUpgradeDialog getter, which returns false until a type-84 entry
                // has been stored.
                ConfigItem.enableUpgradeDialog.value -> setEnableUpgradeDialog(data.online == 1)
            }
        }
    }
    
    /**
     * 免费星学习币领取提示
     */
    fun setLearnGiftLoginSevenDaysAgoWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.learnGiftLoginSevenDaysAgo.key+ "_wx_extra", extra) }
    /**
     * The id goes under the item key plus "_wx_id", for example
     * common_learn_gift_login_seven_days_ago_wx_id. This is separate from the "_wx_extra" key
     * written just above.
     */
    fun setLearnGiftLoginSevenDaysAgoWxId(id: String) { MMKV.defaultMMKV().encode(ConfigItem.learnGiftLoginSevenDaysAgo.key+ "_wx_id", id) }
    
    /**
     * 继续增加体验机会
     */
    fun setMoreExperienceOpportunityWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.moreExperienceOpportunity.key+ "_wx_extra", extra) }
    /**
     * Same suffix scheme as the setter just above: the extra and the id go under separate keys
     * built from common_get_more_experience_opportunity.
     */
    fun setMoreExperienceOpportunityWxId(id: String) { MMKV.defaultMMKV().encode(ConfigItem.moreExperienceOpportunity.key+ "_wx_id", id) }
    
    /**
     * 未集齐星星奖励入口
     */
    fun setNotFullStarGiftDialogButton(button: String?) { MMKV.defaultMMKV().encode(ConfigItem.notFullStarGiftDialog.key+ "_button", button) }
    /**
     * The notFullStarGiftDialog base key holds the Boolean written by setNotFullStarGiftDialog.
     * Each suffix therefore gets its own key, so these strings never share a key with that
     * Boolean.
     */
    fun setNotFullStarGiftDialogWxId(id: String) { MMKV.defaultMMKV().encode(ConfigItem.notFullStarGiftDialog.key+ "_wx_id", id) }
    /**
     * A null subtitle is handed to MMKV as is, unlike the search-composition setters, which store
     * "" instead.
     */
    fun setNotFullStarGiftDialogSubTitle(subTitle: String?) { MMKV.defaultMMKV().encode(ConfigItem.notFullStarGiftDialog.key+ "_sub_title", subTitle) }
    /**
     * A null title is likewise passed through unchanged.
     */
    fun setNotFullStarGiftDialogTitle(title: String?) { MMKV.defaultMMKV().encode(ConfigItem.notFullStarGiftDialog.key+ "_title", title) }
    /**
     * Non-null parameter, so Kotlin rejects a null extra at the call site.
     */
    fun setNotFullStarGiftDialogWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.notFullStarGiftDialog.key+ "_wx_extra", extra) }
    
    /**
     * 搜索全网作文
     */
    fun setSearchCompositionButLockedWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.searchCompositionButLocked.key+ "_wx_extra", extra) }
    /**
     * The searchCompositionButLocked item has no branch in saveConfig, so only direct calls to
     * these setters fill its keys.
     */
    fun setSearchCompositionButLockedWxId(id: String) { MMKV.defaultMMKV().encode(ConfigItem.searchCompositionButLocked.key+ "_wx_id", id) }
    /**
     * The elvis stores a null button as an empty string, so the key is always written with a
     * String.
     */
    fun setSearchCompositionButLockedButton(button: String?) { MMKV.defaultMMKV().encode(ConfigItem.searchCompositionButLocked.key+ "_button", button ?: "") }
    /**
     * The same null-to-"" rule applies to the subtitle.
     */
    fun setSearchCompositionButLockedSubTitle(subTitle: String?) { MMKV.defaultMMKV().encode(ConfigItem.searchCompositionButLocked.key+ "_sub_title", subTitle ?: "") }
    /**
     * The same null-to-"" rule applies to the title.
     */
    fun setSearchCompositionButLockedTitle(title: String?) { MMKV.defaultMMKV().encode(ConfigItem.searchCompositionButLocked.key+ "_title", title ?: "") }
    
    /**
     * saveConfig passes the entry's image field here, under the parameter named id, and stores it
     * at the plain key with no suffix.
     */
    fun setReadingBookEntrance(id: String?) { MMKV.defaultMMKV().encode(ConfigItem.readingBookEntrance.key, id) }
    
    /**
     * 服务消息
     */
    fun setServerMessage(message: String?) { MMKV.defaultMMKV().encode(ConfigItem.serverMessage.key, message) }
    
    /**
     * 故事课体验训练营入口
     */
    fun setStoryCampEntranceButton(button: String?) { MMKV.defaultMMKV().encode(ConfigItem.storyCampEntrance.key+ "_button", button ?: "") }
    /**
     * A null subtitle is stored as "". The story camp item has setters for button, subtitle, extra
     * and id, but none for a title.
     */
    fun setStoryCampEntranceSubTitle(subTitle: String?) { MMKV.defaultMMKV().encode(ConfigItem.storyCampEntrance.key+ "_sub_title", subTitle ?: "") }
    /**
     * Both this setter and the next take non-null Strings, so callers must pass a value, even an
     * empty one.
     */
    fun setStoryCampEntranceWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.storyCampEntrance.key+ "_wx_extra", extra) }
    fun setStoryCampEntranceWxId(id: String) { MMKV.defaultMMKV().encode(ConfigItem.storyCampEntrance.key+ "_wx_id", id) }
    
    /**
     * 课程最后一课训练营入口按钮
     */
    fun setStudentHighlightCampButtonButton(button: String?) { MMKV.defaultMMKV().encode(ConfigItem.studentHighlightCampButton.key+ "_button", button ?: "") }
    /**
     * Writes the extra under the studentHighlightCampButton key plus "_wx_extra". The id itself is
     * written at the plain key by setStudentHighlightCampButton further down.
     */
    fun setStudentHighlightCampButtonWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.studentHighlightCampButton.key+ "_wx_extra", extra) }
    
    /**
     * 自定义域名
     */
    val customHost: String? get() { return MMKV.defaultMMKV().decodeString(ConfigItem.customHost.key, "https://host.example") }
    /**
     * Written by saveConfig from jumpUrl for type 81. Once a value is stored, the customHost
     * getter just above returns it instead of its built-in fallback host.
     */
    fun setCustomHost(host: String?) { MMKV.defaultMMKV().encode(ConfigItem.customHost.key, host) }
    
    /**
     * 绑定家长路径
     */
    val bindParentPath: String? get() { return MMKV.defaultMMKV().decodeString(ConfigItem.bindParentPath.key, WebUrls.introBindParentUrl) }
    /**
     * Written from jumpUrl for type 79. Until then, the bindParentPath getter falls back to
     * WebUrls.introBindParentUrl.
     */
    fun setBindParentPath(path: String?) { MMKV.defaultMMKV().encode(ConfigItem.bindParentPath.key, path) }
    
    /**
     * 课程闯关训练营
     */
    fun setSubclassDetailCampButton(id: String) { MMKV.defaultMMKV().encode(ConfigItem.subclassDetailCampButton.key, id) }
    /**
     * The base key holds the id from setSubclassDetailCampButton, and this suffix holds the button
     * text. A null button is stored as "".
     */
    fun setSubclassDetailCampButtonButton(button: String?) { MMKV.defaultMMKV().encode(ConfigItem.subclassDetailCampButton.key+ "_button", button ?: "") }
    /**
     * The extra goes under its own "_wx_extra" key, next to the id and the button.
     */
    fun setSubclassDetailCampButtonWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.subclassDetailCampButton.key+ "_wx_extra", extra) }
    
    /**
     * 分享打卡海报引导
     */
    fun setSharePunchPoster(show: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.sharePunchPoster.key, show) }
    
    /**
     * 课部进入"点击"底部按钮
     */
    fun setSubjectClassCampAlert(id: String) { MMKV.defaultMMKV().encode(ConfigItem.subjectClassCampAlert.key, id) }
    /**
     * Same layout as the other campaign entries: the id at the base key, then "_button", "_title",
     * "_sub_title" and "_wx_extra" beside it.
     */
    fun setSubjectClassCampAlertButton(button: String?) { MMKV.defaultMMKV().encode(ConfigItem.subjectClassCampAlert.key+ "_button", button ?: "") }
    /**
     * A null title is stored as "".
     */
    fun setSubjectClassCampAlertTitle(title: String?) { MMKV.defaultMMKV().encode(ConfigItem.subjectClassCampAlert.key+ "_title", title ?: "") }
    /**
     * A null subtitle is stored as "".
     */
    fun setSubjectClassCampAlertSubTitle(subTitle: String?) { MMKV.defaultMMKV().encode(ConfigItem.subjectClassCampAlert.key+ "_sub_title", subTitle ?: "") }
    /**
     * The extra must be non-null.
     */
    fun setSubjectClassCampAlertWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.subjectClassCampAlert.key+ "_wx_extra", extra) }
    
    /**
     * 小程序弹窗
     */
    fun setWxMiniProgramAlertWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.wxMiniProgramAlert.key+ "_wx_extra", extra) }
    /**
     * The id goes at the plain wxMiniProgramAlert key; the extra set just above is kept under the
     * "_wx_extra" suffix.
     */
    fun setWxMiniProgramAlert(id: String) { MMKV.defaultMMKV().encode(ConfigItem.wxMiniProgramAlert.key, id) }
    
    /**
     * 首页训练营弹窗引导
     */
    fun setGuideHomeCampDialogWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.guideHomeCampDialog.key+ "_wx_extra", extra) }
    /**
     * The guideHomeCampDialog base key holds a Boolean written by setGuideHomeCampDialog, so the
     * string id must live under the "_wx_id" suffix rather than the base key.
     */
    fun setGuideHomeCampDialogWxId(wxId: String) { MMKV.defaultMMKV().encode(ConfigItem.guideHomeCampDialog.key+ "_wx_id", wxId) }
    
    /**
     * 课程闯关完成入口
     */
    val subclassResultCampButton: String get() { return MMKV.defaultMMKV().decodeString(ConfigItem.subclassResultCampButton.key, "YOUR_MINI_PROGRAM_ID") }
    /**
     * Writes the value that the subclassResultCampButton getter above returns. Until this runs,
     * that getter returns its placeholder fallback.
     */
    fun setSubclassResultCampButton(id: String) { MMKV.defaultMMKV().encode(ConfigItem.subclassResultCampButton.key, id) }
    /**
     * Returns "" when no extra has been stored, so callers get a non-null String.
     */
    val subclassResultCampButtonWxExtra: String get() { return MMKV.defaultMMKV().decodeString(ConfigItem.subclassResultCampButton.key+ "_wx_extra", "") }
    /**
     * Feeds the getter just above.
     */
    fun setSubclassResultCampButtonWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.subclassResultCampButton.key+ "_wx_extra", extra) }
    
    /**
     * 查询字典搜索次数限制
     */
    fun setDictionarySearchLimitButton(button: String?) { MMKV.defaultMMKV().encode(ConfigItem.dictionarySearchLimit.key+ "_button", button ?: "") }
    /**
     * A null subtitle is stored as "". The button setter above applies the same rule.
     */
    fun setDictionarySearchLimitSubTitle(subTitle: String?) { MMKV.defaultMMKV().encode(ConfigItem.dictionarySearchLimit.key+ "_sub_title", subTitle ?: "") }
    /**
     * The extra and the id are non-null and stored under separate suffixes.
     */
    fun setDictionarySearchLimitWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.dictionarySearchLimit.key+ "_wx_extra", extra) }
    fun setDictionarySearchLimitWxId(id: String) { MMKV.defaultMMKV().encode(ConfigItem.dictionarySearchLimit.key+ "_wx_id", id) }
    
    /**
     * 是否显示设备连接入口
     */
    fun setDeviceEntrance(show: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.deviceEntrance.key, show) }
    
    /**
     * 一天会员售卖价
     */
    fun setOneDayMembershipPrice(price: String?) { MMKV.defaultMMKV().encode(ConfigItem.oneDayMembershipPrice.key, price ?: "1.28") }
    
    /**
     * 电子签名路径
     */
    fun setParentSignPath(path: String?) { MMKV.defaultMMKV().encode(ConfigItem.parentSignPath.key, path) }
    
    /**
     * 是否显示分享学霸日海报
     */
    fun setShareScholarPoster(show: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.shareScholarPoster.key, show) }
    
    /**
     * 是否显示分享报告海报
     */
    fun setShareCourseReportPoster(show: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.shareCourseReportPoster.key, show) }
    
    /**
     * 是否开启免费说课海报引导
     */
    fun setShareFreeCoursePoster(show: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.shareFreeCoursePoster.key, show) }
    
    /**
     * 训练营引导视频弹窗
     */
    fun setGuideCampVideoWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.guideCampVideo.key+ "_wx_extra", extra) }
    /**
     * Holds the id at the plain guideCampVideo key, while the extra and the button use suffixed
     * keys.
     */
    fun setGuideCampVideo(id: String) { MMKV.defaultMMKV().encode(ConfigItem.guideCampVideo.key, id) }
    /**
     * A null button is stored as "".
     */
    fun setGuideCampVideoButton(button: String?) { MMKV.defaultMMKV().encode(ConfigItem.guideCampVideo.key+ "_button", button ?: "") }
    
    /**
     * 是否跳转分享页排位赛小程序码
     */
    fun setSharePkMiniProgram(show: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.sharePkMiniProgram.key, show) }
    
    /**
     * 加辅导老师微信号列表
     */
    fun setAddVipAdviser(ids: String?) { MMKV.defaultMMKV().encode(ConfigItem.addVipAdviser.key, ids) }
    
    /**
     * 是否启用一键登录
     */
    val oneStepLoginControl: Boolean get() { return MMKV.defaultMMKV().decodeBool(ConfigItem.oneStepLoginControl.key, true) }
    /**
     * Written by saveConfig for type 42. The getter above defaults to true, so one-step login
     * counts as enabled until a false value is stored.
     */
    fun setOneStepLoginControl(switch: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.oneStepLoginControl.key, switch) }
    
    /**
     * 显示将要集齐星星奖励运营入口
     */
    fun setLearnGiftAlmostCompleteWxId(id: String) { MMKV.defaultMMKV().encode(ConfigItem.learnGiftAlmostComplete.key+ "_wx_id", id) }
    /**
     * The learnGiftAlmostComplete item has no branch in saveConfig, so only direct calls write
     * these two keys.
     */
    fun setLearnGiftAlmostCompleteWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.learnGiftAlmostComplete.key+ "_wx_extra", extra) }
    
    /**
     * 任务中心训练营任务
     */
    fun setTaskCenterCampTaskWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.taskCenterCampTask.key+ "_wx_extra", extra) }
    /**
     * Stores the id at the plain taskCenterCampTask key; the extra lives under "_wx_extra".
     */
    fun setTaskCenterCampTask(id: String) { MMKV.defaultMMKV().encode(ConfigItem.taskCenterCampTask.key, id) }
    
    /**
     * 是否开启说课评语
     */
    val speakCourseEvaluate: Boolean get() { return MMKV.defaultMMKV().decodeBool(ConfigItem.speakCourseEvaluate.key, true) }
    /**
     * Type 21 from saveConfig. The getter above defaults to true, so course comments count as on
     * until the server sends online != 1.
     */
    fun setSpeakCourseEvaluate(open: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.speakCourseEvaluate.key, open) }
    
    /**
     * 听课文页面启用控
     */
    fun setListenTextControl(control: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.listenTextControl.key, control) }
    
    /**
     * 语文入口控制
     */
    fun setSeventhGradeChineseIsOnline(online: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.seventhGradeChineseIsOnline.key, online) }
    
    /**
     * 是否显示分享书法闯关海报
     */
    fun setShareCalligraphyPoster(show: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.shareCalligraphyPoster.key, show) }
    
    /**
     * 加老师开关
     */
    val addTeacherQrcodeControl: Boolean get() { return MMKV.defaultMMKV().decodeBool(ConfigItem.addTeacherQrcodeControl.key, false) }
    /**
     * Type 48 from saveConfig. Unlike the comment switches, the getter above defaults to false
     * when nothing is stored.
     */
    fun setAddTeacherQrcodeControl(control: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.addTeacherQrcodeControl.key, control) }
    
    /**
     * 是否开启科目评语
     */
    val speakSubjectEvaluate: Boolean get() { return MMKV.defaultMMKV().decodeBool(ConfigItem.speakSubjectEvaluate.key, true) }
    /**
     * Type 22 from saveConfig; the getter above defaults to true.
     */
    fun setSpeakSubjectEvaluate(open: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.speakSubjectEvaluate.key, open) }
    
    /**
     * 是否开启说课录音上传
     */
    val speakRecordUpload: Boolean get() { return MMKV.defaultMMKV().decodeBool(ConfigItem.speakRecordUpload.key) }
    /**
     * Type 27 from saveConfig. The getter above calls decodeBool with no default, and MMKV then
     * returns false for a missing key.
     */
    fun setSpeakRecordUpload(open: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.speakRecordUpload.key, open) }
    
    /**
     * Written by saveConfig for type 67 from online == 1. No getter for it is defined in this
     * object.
     */
    fun setUserGuideBuyVipFor56(enabled: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.userGuideBuyVipFor56.key, enabled) }
    
    /**
     * Stores the id at the plain studentHighlightCampButton key, next to the "_button" and
     * "_wx_extra" sub-keys written further up.
     */
    fun setStudentHighlightCampButton(id: String) { MMKV.defaultMMKV().encode(ConfigItem.studentHighlightCampButton.key, id) }
    
    /**
     * 是否跳转邀请好友链接
     */
    fun setInviteFriendsEntrance(show: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.inviteFriendsEntrance.key, show) }
    
    /**
     * 首页训练营弹窗引导
     */
    fun setGuideHomeCampDialog(show: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.guideHomeCampDialog.key, show) }
    
    /**
     * 启动时是否显示隐私协议弹框
     */
    fun setLaunchPrivacyDialogAlert(serverEnabled: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.launchPrivacyDialogAlert.key, serverEnabled) }
    
    /**
     * 是否开启单词评语
     */
    val speakWordsEvaluate: Boolean get() { return MMKV.defaultMMKV().decodeBool(ConfigItem.speakWordsEvaluate.key, true) }
    /**
     * Type 24 from saveConfig; the getter above defaults to true.
     */
    fun setSpeakWordsEvaluate(open: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.speakWordsEvaluate.key, open) }
    
    /**
     * 全集齐星星奖励入口
     */
    fun setFullStarGiftDialog(open: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.fullStarGiftDialog.key, open) }
    /**
     * The fullStarGiftDialog base key holds the Boolean from setFullStarGiftDialog just above, so
     * the button text uses the "_button" suffix. A null button is passed to MMKV unchanged.
     */
    fun setFullStarGiftDialogButton(button: String?) { MMKV.defaultMMKV().encode(ConfigItem.fullStarGiftDialog.key+ "_button", button) }
    /**
     * The id has its own "_wx_id" key and must be non-null.
     */
    fun setFullStarGiftDialogWxId(id: String) { MMKV.defaultMMKV().encode(ConfigItem.fullStarGiftDialog.key+ "_wx_id", id) }
    /**
     * A null subtitle is passed through without being replaced by "".
     */
    fun setFullStarGiftDialogSubTitle(subTitle: String?) { MMKV.defaultMMKV().encode(ConfigItem.fullStarGiftDialog.key+ "_sub_title", subTitle) }
    /**
     * A null title is passed through in the same way.
     */
    fun setFullStarGiftDialogTitle(title: String?) { MMKV.defaultMMKV().encode(ConfigItem.fullStarGiftDialog.key+ "_title", title) }
    fun setFullStarGiftDialogWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.fullStarGiftDialog.key+ "_wx_extra", extra) }
    
    /**
     * 未集齐星星奖励入口开关
     */
    fun setNotFullStarGiftDialog(open: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.notFullStarGiftDialog.key, open) }
    
    /**
     * 是否可以点击升级按钮
     */
    val enableUpgradeDialog: Boolean get() { return MMKV.defaultMMKV().decodeBool(ConfigItem.enableUpgradeDialog.key, false) }
    /**
     * Type 84 from saveConfig. The getter above returns false until a true value has been stored.
     */
    fun setEnableUpgradeDialog(enabled: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.enableUpgradeDialog.key, enabled) }
    
    /**
     * 是否开启学习工具评语
     */
    val speakToolsEvaluate: Boolean get() { return MMKV.defaultMMKV().decodeBool(ConfigItem.speakToolsEvaluate.key, true) }
    /**
     * Type 23 from saveConfig; the getter above defaults to true.
     */
    fun setSpeakToolsEvaluate(open: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.speakToolsEvaluate.key, open) }
    
    /**
     * A null button is stored as "", next to the id and extra keys for subclassResultCampButton.
     */
    fun setSubclassResultCampButtonButton(button: String?) { MMKV.defaultMMKV().encode(ConfigItem.subclassResultCampButton.key+ "_button", button ?: "") }
    
    /**
     * 免费学习币领取开关
     */
    fun setLearningGiftStatus(status: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.learningGiftStatus.key, status) }
    
    /**
     * Type 63 from saveConfig, stored as a Boolean from online == 1.
     */
    fun setCampPosterVersion(version: Boolean) { MMKV.defaultMMKV().encode(ConfigItem.campPosterVersion.key, version) }
    
    /**
     * 课程并行训练营入口(听课文)
     */
    fun setListenTextCampEntranceWxExtra(extra: String) { MMKV.defaultMMKV().encode(ConfigItem.listenTextCampEntrance.key+ "_wx_extra", extra) }
    /**
     * A null button is stored as "".
     */
    fun setListenTextCampEntranceButton(button: String?) { MMKV.defaultMMKV().encode(ConfigItem.listenTextCampEntrance.key+ "_button", button ?: "") }
    /**
     * A null subtitle is stored as "".
     */
    fun setListenTextCampEntranceSubTitle(subTitle: String?) { MMKV.defaultMMKV().encode(ConfigItem.listenTextCampEntrance.key+ "_sub_title", subTitle ?: "") }
    /**
     * The id must be non-null. It shares the listenTextCampEntrance key prefix with the other
     * three suffixed values.
     */
    fun setListenTextCampEntranceWxId(id: String) { MMKV.defaultMMKV().encode(ConfigItem.listenTextCampEntrance.key+ "_wx_id", id) }
    
}
