/*
 * Wraps the calls of CommonApi and its secondary API for shared features: remote entrance config,
 * common settings, event and click reports, book lists, SMS codes, feedback, and multipart audio
 * uploads. getCommonBannersConfig sends a fixed list of ConfigStore ids through
 * requestBannersByIds and copies each returned entrance's first image into ConfigStore, which is
 * the only state these calls share. Calls come in three forms. Fire-and-forget calls use
 * applyIOSchedulers and discard the result. Lifecycle-bound calls use observeOnUI and pass
 * failures through handleError to the caller's callback. Suspend functions wrap secondaryApi
 * through callApiSafely and return a Resource.
 */
package com.belvatia.activity.http.repository

import android.util.Base64
import androidx.lifecycle.LifecycleOwner
import com.google.gson.Gson
import com.belvatia.activity.AppLike
import com.belvatia.activity.api.CommonApi
import com.belvatia.activity.applyIOSchedulers
import com.belvatia.activity.observeOnUI
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.common.BannerEntranceInfoBean
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.data.model.mine.ServiceQuestionBean
import com.belvatia.activity.data.model.tools.SwitchBookData
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.filterResponse
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.utils.Logger
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Extends BaseRepository<CommonApi>, which supplies the api, secondaryApi, handleError and
 * callApiSafely members used below.
 */
class CommonRepository : BaseRepository<CommonApi>() {

    companion object {
        /**
         * A single shared repository, built on first access; Kotlin's default lazy mode makes that
         * first creation synchronized across threads.
         */
        val instance by lazy { CommonRepository() }
    }

    /**
     * 重置配置标识
     */
    private fun resetConfigFlag() {
        // Clears the flag before every fetch. Only the guideHomeCampDialog branch of the response
        // handler can set it to true again, so the flag stays false if the request fails, the id
        // is missing from the response, or the entrance has no images.
        ConfigStore.setGuideHomeCampDialog(false)
    }

    /**
     * 获取banner
     */
    fun getCommonBannersConfig() {
        // Must run before the request starts, because the response arrives later on another path
        // and may set the flag back to true.
        resetConfigFlag()

        // Holds 17 ids, and the handler below has one when branch for each. A new id added here is
        // fetched but ignored unless a matching branch is also added.
        val list = ArrayList<Int>()

        list.add(ConfigStore.ConfigItem.guideCampVideo.value)

        list.add(ConfigStore.ConfigItem.taskCenterCampTask.value)

        list.add(ConfigStore.ConfigItem.subjectClassCampAlert.value)

        list.add(ConfigStore.ConfigItem.storyCampEntrance.value)

        list.add(ConfigStore.ConfigItem.listenTextCampEntrance.value)

        list.add(ConfigStore.ConfigItem.learnGiftLoginSevenDaysAgo.value)

        list.add(ConfigStore.ConfigItem.learnGiftAlmostComplete.value)

        list.add(ConfigStore.ConfigItem.notFullStarGiftDialog.value)

        list.add(ConfigStore.ConfigItem.fullStarGiftDialog.value)

        list.add(ConfigStore.ConfigItem.studentHighlightCampButton.value)

        list.add(ConfigStore.ConfigItem.subclassDetailCampButton.value)

        list.add(ConfigStore.ConfigItem.subclassResultCampButton.value)

        list.add(ConfigStore.ConfigItem.wxMiniProgramAlert.value)

        list.add(ConfigStore.ConfigItem.dictionarySearchLimit.value)

        list.add(ConfigStore.ConfigItem.searchCompositionButLocked.value)

        list.add(ConfigStore.ConfigItem.moreExperienceOpportunity.value)

        list.add(ConfigStore.ConfigItem.guideHomeCampDialog.value)


        /**
         * 发起请求
         */
        requestBannersByIds(list) { entrances ->
            // only the first image of each entrance is applied to the local config
            for (entrance in entrances) {
                // The when has no else branch, so entrances whose id matches none of the branches
                // are skipped. If two entrances share an id, the later one overwrites the
                // ConfigStore values written by the earlier one.
                when (entrance.id) {
                    // Only the first image counts. An entrance with a null or empty images list
                    // writes nothing, so the values from an earlier fetch remain.
                    ConfigStore.ConfigItem.guideHomeCampDialog.value -> {
                        entrance.images?.firstOrNull()?.let {
                            // The flag is true only when url has content. A null url gives false
                            // and stores the fallback string as the id on the next line. An empty
                            // url also gives false, but stores the empty string as the id.
                            ConfigStore.setGuideHomeCampDialog(!it.url.isNullOrEmpty())
                            ConfigStore.setGuideHomeCampDialogWxId(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            // Missing imageParams or params are stored as an empty string, never
                            // as null.
                            ConfigStore.setGuideHomeCampDialogWxExtra(it.imageParams?.params ?: "")
                        }
                    }

                    ConfigStore.ConfigItem.moreExperienceOpportunity.value -> {
                        entrance.images?.firstOrNull()?.let {
                            ConfigStore.setMoreExperienceOpportunityWxId(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            ConfigStore.setMoreExperienceOpportunityWxExtra(it.imageParams?.params ?: "")
                        }
                    }

                    ConfigStore.ConfigItem.dictionarySearchLimit.value -> {

                        entrance.images?.firstOrNull()?.let {
                            ConfigStore.setDictionarySearchLimitWxId(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            ConfigStore.setDictionarySearchLimitWxExtra(it.imageParams?.params ?: "")
                            // Unlike params, the subtitle and button are passed through as null
                            // when textInfo or a field is absent, so these setters must accept
                            // null.
                            ConfigStore.setDictionarySearchLimitSubTitle(it.imageParams?.textInfo?.subTitle)
                            ConfigStore.setDictionarySearchLimitButton(it.imageParams?.textInfo?.button)
                        }
                    }

                    ConfigStore.ConfigItem.searchCompositionButLocked.value -> {

                        entrance.images?.firstOrNull()?.let {
                            ConfigStore.setSearchCompositionButLockedWxId(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            ConfigStore.setSearchCompositionButLockedWxExtra(it.imageParams?.params ?: "")
                            // The title falls back to an empty string here, while the subtitle and
                            // button in this same branch stay nullable.
                            ConfigStore.setSearchCompositionButLockedTitle(it.imageParams?.textInfo?.title ?: "")
                            ConfigStore.setSearchCompositionButLockedSubTitle(it.imageParams?.textInfo?.subTitle)
                            ConfigStore.setSearchCompositionButLockedButton(it.imageParams?.textInfo?.button)
                        }
                    }

                    ConfigStore.ConfigItem.guideCampVideo.value -> {
                        entrance.images?.firstOrNull()?.let {
                            // For this item the url is written through setGuideCampVideo itself,
                            // not through a separate WxId setter; the same pattern holds for
                            // taskCenterCampTask, subjectClassCampAlert, the three camp buttons
                            // and wxMiniProgramAlert.
                            ConfigStore.setGuideCampVideo(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            ConfigStore.setGuideCampVideoWxExtra(it.imageParams?.params ?: "")
                            ConfigStore.setGuideCampVideoButton(it.imageParams?.textInfo?.button)
                        }
                    }

                    ConfigStore.ConfigItem.taskCenterCampTask.value -> {
                        entrance.images?.firstOrNull()?.let {
                            ConfigStore.setTaskCenterCampTask(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            ConfigStore.setTaskCenterCampTaskWxExtra(it.imageParams?.params ?: "")
                        }
                    }

                    ConfigStore.ConfigItem.subjectClassCampAlert.value -> {
                        entrance.images?.firstOrNull()?.let {
                            ConfigStore.setSubjectClassCampAlert(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            ConfigStore.setSubjectClassCampAlertWxExtra(it.imageParams?.params ?: "")
                            ConfigStore.setSubjectClassCampAlertTitle(it.imageParams?.textInfo?.title)
                            ConfigStore.setSubjectClassCampAlertSubTitle(it.imageParams?.textInfo?.subTitle)
                            ConfigStore.setSubjectClassCampAlertButton(it.imageParams?.textInfo?.button)
                        }
                    }

                    ConfigStore.ConfigItem.storyCampEntrance.value -> {
                        entrance.images?.firstOrNull()?.let {
                            ConfigStore.setStoryCampEntranceWxId(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            ConfigStore.setStoryCampEntranceWxExtra(it.imageParams?.params ?: "")
                            ConfigStore.setStoryCampEntranceSubTitle(it.imageParams?.textInfo?.subTitle)
                            ConfigStore.setStoryCampEntranceButton(it.imageParams?.textInfo?.button)
                        }
                    }

                    ConfigStore.ConfigItem.listenTextCampEntrance.value -> {
                        entrance.images?.firstOrNull()?.let {
                            ConfigStore.setListenTextCampEntranceWxId(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            ConfigStore.setListenTextCampEntranceWxExtra(it.imageParams?.params ?: "")
                            ConfigStore.setListenTextCampEntranceSubTitle(it.imageParams?.textInfo?.subTitle)
                            ConfigStore.setListenTextCampEntranceButton(it.imageParams?.textInfo?.button)
                        }
                    }

                    ConfigStore.ConfigItem.learnGiftLoginSevenDaysAgo.value -> {
                        entrance.images?.firstOrNull()?.let {
                            ConfigStore.setLearnGiftLoginSevenDaysAgoWxId(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            ConfigStore.setLearnGiftLoginSevenDaysAgoWxExtra(it.imageParams?.params ?: "")
                        }
                    }

                    ConfigStore.ConfigItem.learnGiftAlmostComplete.value -> {
                        entrance.images?.firstOrNull()?.let {
                            ConfigStore.setLearnGiftAlmostCompleteWxId(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            ConfigStore.setLearnGiftAlmostCompleteWxExtra(it.imageParams?.params ?: "")
                        }
                    }


                    ConfigStore.ConfigItem.notFullStarGiftDialog.value -> {
                        entrance.images?.firstOrNull()?.let {
                            // The dialog flag is true only when imageParams.version equals 2. For
                            // example, version 1 or a null imageParams both give false, while the
                            // id and texts below are still stored.
                            ConfigStore.setNotFullStarGiftDialog(it.imageParams?.version == 2)
                            ConfigStore.setNotFullStarGiftDialogWxId(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            ConfigStore.setNotFullStarGiftDialogWxExtra(it.imageParams?.params ?: "")
                            ConfigStore.setNotFullStarGiftDialogTitle(it.imageParams?.textInfo?.title)
                            ConfigStore.setNotFullStarGiftDialogSubTitle(it.imageParams?.textInfo?.subTitle)
                            ConfigStore.setNotFullStarGiftDialogButton(it.imageParams?.textInfo?.button)
                        }
                    }


                    ConfigStore.ConfigItem.fullStarGiftDialog.value -> {
                        entrance.images?.firstOrNull()?.let {
                            // Uses the same version-equals-2 rule as notFullStarGiftDialog, and
                            // stores the title, subtitle and button as possibly null.
                            ConfigStore.setFullStarGiftDialog(it.imageParams?.version == 2)
                            ConfigStore.setFullStarGiftDialogWxId(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            ConfigStore.setFullStarGiftDialogWxExtra(it.imageParams?.params ?: "")
                            ConfigStore.setFullStarGiftDialogTitle(it.imageParams?.textInfo?.title)
                            ConfigStore.setFullStarGiftDialogSubTitle(it.imageParams?.textInfo?.subTitle)
                            ConfigStore.setFullStarGiftDialogButton(it.imageParams?.textInfo?.button)
                        }
                    }

                    ConfigStore.ConfigItem.studentHighlightCampButton.value -> {
                        entrance.images?.firstOrNull()?.let {
                            ConfigStore.setStudentHighlightCampButton(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            ConfigStore.setStudentHighlightCampButtonWxExtra(it.imageParams?.params ?: "")
                            ConfigStore.setStudentHighlightCampButtonButton(it.imageParams?.textInfo?.button)
                        }
                    }

                    ConfigStore.ConfigItem.subclassDetailCampButton.value -> {
                        entrance.images?.firstOrNull()?.let {
                            ConfigStore.setSubclassDetailCampButton(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            ConfigStore.setSubclassDetailCampButtonWxExtra(it.imageParams?.params ?: "")
                            ConfigStore.setSubclassDetailCampButtonButton(it.imageParams?.textInfo?.button)
                        }
                    }

                    ConfigStore.ConfigItem.subclassResultCampButton.value -> {
                        entrance.images?.firstOrNull()?.let {
                            ConfigStore.setSubclassResultCampButton(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            ConfigStore.setSubclassResultCampButtonWxExtra(it.imageParams?.params ?: "")
                            ConfigStore.setSubclassResultCampButtonButton(it.imageParams?.textInfo?.button)
                        }
                    }

                    ConfigStore.ConfigItem.wxMiniProgramAlert.value -> {
                        entrance.images?.firstOrNull()?.let {
                            ConfigStore.setWxMiniProgramAlert(it.url ?: "YOUR_MINI_PROGRAM_ID")
                            ConfigStore.setWxMiniProgramAlertWxExtra(it.imageParams?.params ?: "")
                        }
                    }
                }

            }
        }
    }

    /**
     * 加载通用配置
     */
    fun loadCommonConfig() {
        // Passes the response's data to ConfigStore.saveConfig. The error lambda does nothing, so
        // after a failure ConfigStore keeps whatever it held before.
        api.getCommonSettings().applyIOSchedulers().filterResponse()
            .subscribe({ bean ->
                ConfigStore.saveConfig(bean.data)
            }, {})
    }

    /**
     * 发起请求并返回具体的实体
     */
    private fun requestBannersByIds(
            list: List<Int>,
            onSuccess: ((ArrayList<BannerEntranceInfoBean.BannerEntrance>) -> Unit)
    ) {
        // Gson turns the id list into a JSON array string; for example, a list of 3 and 7 becomes
        // "[3,7]", which is sent as one parameter.
        val str = Gson().toJson(list)
        // The zone comes from tempGrade for a visitor, otherwise from grade, so the same
        // ids can return different banners.
        val zone = if (AppLike.instance.isVisitor) AppLike.instance.tempGrade else AppLike.instance.grade
        api.getBanner(str, zone).applyIOSchedulers().filterResponse().subscribe({ bean ->
            if (!isNullOrEmpty(bean.data.banners)) {
                onSuccess.invoke(bean.data.banners)
            }
        }, {

        })
    }

    /**
     * 上报事件
     */
    fun reportEvent(eventId: String) {
        // Reports the event and ignores both the result and any error.
        api.postEntranceData(eventId).applyIOSchedulers()
                .subscribe({ }, { })
    }

    /**
     * 切换教材列表
     */
    fun getSwitchBookList(
            lifecycleOwner: LifecycleOwner,
            bookType: Int,
            grade: Int,
            semester: Int,
            pageIndex: Int,
            success: ((List<SwitchBookData>) -> Unit),
            error: ((ApiException) -> Unit)
    ) {
        // The request runs through observeOnUI with lifecycleOwner. Failures are routed
        // through handleError to the error callback.
        api.getSpecialPracticeBookList(bookType, grade, semester, pageIndex).observeOnUI(lifecycleOwner)
                .subscribe({ bean ->
                    success.invoke(bean.data.orEmpty())
                }, {
                    // The book list itself is passed on with null data replaced by an empty list,
                    // so success always receives a list.
                    handleError(error, it)
                })
    }

    /**
     * 更新消息推送开关
     */
    suspend fun postNotificationSelect(userSelect: String): Resource<BaseBean> {
        // Goes through secondaryApi, not api, and returns whatever Resource callApiSafely builds
        // from the response.
        return callApiSafely {
            secondaryApi.updateMessagePushSwitch(userSelect)
        }
    }

    /**
     * 获取验证码
     */
    fun bindPhoneNumber(
            lifecycleOwner: LifecycleOwner,
            phone: String,
            type: Int?,
            flag: Boolean,
            success: (() -> Unit),
            error: ((ApiException) -> Unit)
    ) {
        // The phone number is sent as Base64 text, not as plain digits. Kotlin encodes the string
        // as UTF-8 bytes, and Android's DEFAULT flag appends a line break; for example, "123"
        // encodes to "MTIz" followed by a newline.
        val phone64 = Base64.encodeToString(phone.toByteArray(), Base64.DEFAULT)
        // The boolean flag is sent as 1 or 0. A null type is passed to sendSmsCode unchanged.
        api.sendSmsCode(phone64, type, if (flag) 1 else 0).observeOnUI(lifecycleOwner)
                .subscribe({
                    success.invoke()
                }, {
                    handleError(error, it)
                })
    }

    /**
     * dismiss banner
     */
    fun dismissBanner(id: Int) {
        // Subscribes without any callbacks, so the click upload's outcome is never observed.
        api.uploadEntranceClick(id).applyIOSchedulers().subscribe()
    }

    /**
     * get new banner images
     */
    suspend fun getNewBannerImages(group: Int, weight: Int): Resource<BannerImagesBean> {
        // Passes true to callApiSafely, unlike every other suspend call in this class.
        return callApiSafely(true) {
            // A null device model is sent as the literal "UnKnown".
            secondaryApi.getCommonBanner(group, weight, AppLike.instance.deviceModel ?: "UnKnown")
        }
    }

    /**
     * upload new banner click event
     */
    suspend fun uploadNewBannerClickEvent(contentID: String): Resource<BaseBean> {
        return callApiSafely {
            secondaryApi.postBannerView(contentID)
        }
    }

    /**
     * post app update record
     */
    suspend fun postAppUpdateRecord(id: Long): Resource<BaseBean> {
        return callApiSafely {
            secondaryApi.postAppVersionRelease(id)
        }
    }

    /**
     * 上传口语音频
     */
    fun uploadSpokenAudio(qid: Long, questionType: Int, audioPath: String) {
        // value is qid
        val idPart = MultipartBody.Part.createFormData("question_id", qid.toString())
        // value is question type
        val typePart = MultipartBody.Part.createFormData("question_type", questionType.toString())
        // value is audio load file
        val file = File(audioPath)
        // The audio file is sent with the media type application/zip, under the part name
        // spoken_file, next to the question_id and question_type form fields.
        val requestBody = RequestBody.create(MediaType.parse("application/zip"), file)
        val audioPart = MultipartBody.Part.createFormData("spoken_file", file.name, requestBody)
        // The upload runs in the background, and neither its result nor a failure is reported back
        // to the caller.
        api.uploadSpokenAudio(idPart, typePart, audioPart).applyIOSchedulers().filterResponse().subscribe({

        }, {

        })
    }

    /**
     * 混合试卷模块音频录制上传
     */
    fun uploadMixedAudio(contentMixId: String?, pageId: Long?, qid: Long?, audioPath: String, error: ((String) -> Unit)? = null) {
        // A null contentMixId is sent as an empty content_mix_id field rather than being left out.
        val mixIdPart = MultipartBody.Part.createFormData("content_mix_id", contentMixId.orEmpty())
        // part2 stays null when pageId is null, and part3 likewise when qid is null; both are
        // passed to uploadUserAudio as they are.
        val part2 = pageId?.let {
            MultipartBody.Part.createFormData("page_id", it.toString())
        }
        val part3 = qid?.let {
            MultipartBody.Part.createFormData("qid", it.toString())
        }
        // value is audio load file
        val file = File(audioPath)
        // Here the file part uses the media type multipart/form-data, while uploadSpokenAudio uses
        // application/zip for the same spoken_file part name.
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val audioPart = MultipartBody.Part.createFormData("spoken_file", file.name, requestBody)
        api.uploadUserAudio(mixIdPart, part2, part3, audioPart).applyIOSchedulers().filterResponse().subscribe({
            Logger.logError(it.error)
        }, {
            // Every failure, whatever its cause, sends the same fixed message to error. When no
            // callback is given, nothing is reported.
            error?.invoke("您点的太快了")
        })
    }

    /**
     * 获取服务问题列表
     */
    suspend fun getServiceQuestions(): Resource<ServiceQuestionBean> {
        return callApiSafely {
            // Returns the service question list wrapped in a Resource built by callApiSafely.
            secondaryApi.getNoticeInfo()
        }
    }

    /**
     * post feedback
     */
    suspend fun postFeedbackContent(types: String, detail: String, images: String): Resource<BaseBean> {
        return callApiSafely {
            // The three strings go to postUserFeedback unchanged, so any joining of several types
            // or image values must be done by the caller.
            secondaryApi.postUserFeedback(types, detail, images)
        }
    }

    /**
     * 微信公众号订阅
     */
    fun bindOpenId(openId: String, templateId: String?) {
        // A null templateId is passed through unchanged. Success and failure are both ignored.
        api.sendWeixinMessage(openId, templateId).applyIOSchedulers().subscribe({

        }, {

        })
    }

    /**
     * 推广二维码
     */
    fun loadPromoteCodeImage(
            lifecycleOwner: LifecycleOwner,
            success: (String) -> Unit,
            error: ((ApiException) -> Unit)
    ) {
        // Bound to lifecycleOwner through observeOnUI. On success only the codeImage string from
        // the response data is passed to the success callback.
        api.getPromoteQrcode().observeOnUI(lifecycleOwner)
                .subscribe({
                    success.invoke(it.data.codeImage)
                }, {
                    // As in the other lifecycle-bound calls, failures reach the error callback
                    // through handleError.
                    handleError(error, it)
                })
    }
}
