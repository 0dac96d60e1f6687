/*
 * Drives the class screen. start reads the subject, book and class ids and titles from the
 * activity's intent and registers for EventBus events. requestContent then fills one shared list,
 * which holds a header wrapper, then one wrapper per listed non-video item, then at most one
 * wrapper grouping all type 8 videos. The view renders this same list, so the index that
 * onContentScoreUpdate finds matches the view's row. Score events update items in place and post a
 * class status, and stop releases the registration that start made.
 */
package com.belvatia.activity.ui.subject.clazz

import android.content.Context
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.data.model.tools.SubjectClassContentBean
import com.belvatia.activity.data.model.tools.SubjectClassContentWrapper
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.http.repository.SubjectRepository
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.mainScope
import com.belvatia.activity.notify.SubjectClassStatusUpdateNotify
import com.belvatia.activity.notify.SubjectContentScoreUpdateNotify
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.arithmetic.answer.ArithmeticAnswerActivity
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.index.character.select.SelectCharacterActivity
import com.belvatia.activity.ui.listening.answer.ListeningAnswerActivity
import com.belvatia.activity.ui.result.subjectexam.SubjectExamResultActivity
import com.belvatia.activity.ui.speaking.answer.SpeakingAnswerActivity
import com.belvatia.activity.ui.subject.exam.SubjectExamStartActivity
import com.belvatia.activity.ui.subject.exercise.SubjectExerciseActivity
import com.belvatia.activity.ui.subject.video.SubjectVideoActivity
import com.belvatia.activity.ui.word.learn.LearnWordActivity
import com.belvatia.activity.utils.JumpUtils
import com.belvatia.activity.utils.NetworkUtils
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SubjectClassPresenter(private val context: Context?,private val view:SubjectClassView):SubjectClassPresenterContract {

    /**
     * 课程类型
     */
    private var subjectType:Int = 1

    /**
     * 书本Id
     */
    private var bookId = -1

    /**
     * 课程id
     */
    private var classId = -1

    /**
     * 课程题目
     */
    private var classTitle = ""

    /**
     * 副标题
     */
    private var subTitle = ""

    /**
     * 内容集合
     */
    private val contents = mutableListOf<SubjectClassContentWrapper>()

    /**
     * Network loss gets its own view state; any other failure, such as a failed request, shows the
     * generic error state.
     */
    private fun showNetworkOrServerError(isNetworkUnavailable:Boolean){
        if(isNetworkUnavailable){
            view.showNetworkUnavailable()
        }else{
            view.showError()
        }
    }

    /**
     * Only reached for an exam that already has a score. It loads that report and opens the result
     * screen with it, and hides loading on both success and failure. The view must be a
     * SubjectClassActivity because it is cast and passed to the request.
     */
    private fun requestExamResult(contentId:Int){
        view.showLoading(false)
        SubjectRepository.instance.loadExamResult(
            view as SubjectClassActivity,
            contentId,
            {
                view.hideLoading()
                SubjectExamResultActivity.startActivity(context,contentId,it,subjectType)
            },{
                view.hideLoading()
                view.toast("生成成绩报告失败...")
            }
        )
    }

    /**
     * 请求内容
     */
    override fun requestContent() {
        // Without a context or a network, nothing is loaded and the no-network state is shown
        // instead.
        if(context != null && NetworkUtils.isNetworkAvailable(context)){
            // The list is rebuilt from scratch on each call, so the header always sits at index 0,
            // even when the request that follows fails.
            contents.clear()
            contents.add(SubjectClassContentWrapper(title = classTitle,subTitle = subTitle))
            (view as SubjectClassActivity).mainScope().launch {
                view.showContentLoading()
                val result = SubjectRepository.instance.getSubjectClassContents(classId)
                if(result.isSuccess()){
                    result.value?.let {
                        it.data?.let {
                            if(!it.isNullOrEmpty()){
                                val videos = mutableListOf<SubjectClassContentBean.Content>()
                                it.forEach {
                                    // Type 8 items are videos. They are collected and appended
                                    // afterwards as one grouped row, so they follow every other
                                    // item whatever the server order.
                                    if(it.type == 8){
                                        videos.add(it)
                                    }else{
                                        // Type 1 items are listed only when the upgrade dialog is
                                        // enabled, because tapping one opens that dialog.
                                        if(!ConfigStore.enableUpgradeDialog && it.type == 1)
                                            return@forEach
                                        contents.add(SubjectClassContentWrapper(content = it))
                                    }
                                }
                                if(!videos.isNullOrEmpty()){
                                    contents.add(SubjectClassContentWrapper(videos = videos))
                                }
                            }else{ //内容为空
                                // An empty data list still reaches showContentList below, so only
                                // the header row is shown.
                                context?.showToast("内容正在整理中...")
                            }
                        }
                        // Runs whenever the response has a value, including the empty case; a null
                        // value leaves the view unchanged.
                        view.showContentList(contents)
                        view.showContent()
                    }
                }
                // The failure path shows the error state and a toast; a successful result has no
                // exception, so this block is skipped.
                result.exception?.let {
                    showNetworkOrServerError(false)
                    view.hideLoading()
                    context?.showToast("获取内容出错，请重试")
                }
            }
        }else{
            showNetworkOrServerError(true)
            context?.showToast("无网络")
        }

    }

    /**
     * In EventBus BACKGROUND mode, this handler runs off the main thread when the event is posted
     * from it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onContentScoreUpdate(event:SubjectContentScoreUpdateNotify){
        var position = -1
        // isLastVideoDone is true only until the first video is seen. isAllVideosDone therefore
        // starts from that video's check and is ANDed with every later one: scores 100, 100, 60
        // give false. If there are no videos, it stays false.
        var isLastVideoDone = true
        var isAllVideosDone = false
        var isAllExerciseDone = true
        contents.forEachIndexed { index, subjectClassContentWrapper ->
            subjectClassContentWrapper.videos?.forEach {
                if(it.videoUniqueId == event.uniqueId){
                    it.score = event.score
                    position = index
                }
                isAllVideosDone = if(isLastVideoDone){
                    it.score == 100
                }else{
                    if (isAllVideosDone) it.score == 100 else false
                }
                isLastVideoDone = false
            }
            subjectClassContentWrapper.content?.let {
                if(it.id == event.contentId) {
                    it.score = event.score
                    event.subTitle?.let { subTitle ->
                        if(subTitle.isNotEmpty()){
                            it.subTitle = event.subTitle
                        }
                    }
                    // position keeps the last row whose item matched the event; -1 means no row
                    // changed.
                    position = index
                }
                // Any content item with a score of 0 or below, including -1, marks the exercises
                // as not done. The header and the video rows carry no content, so they are not
                // counted.
                isAllExerciseDone = if(isAllExerciseDone) it.score > 0 else false
            }
        }
        //计算课程状态
        val status = if(isAllExerciseDone && isAllVideosDone){
            2
        }else if(!isAllExerciseDone){
            0
        }else 1
        // Status is 2 when every content item scores above 0 and every video scores 100. It is 0
        // when any content item is unscored, and 1 otherwise. For example, exercises 80 and 50
        // with videos 100 and 60 give 1. Status 0 is never posted.
        if(status != 0) {
            EventBus.getDefault().post(SubjectClassStatusUpdateNotify(bookId, classId, status))
        }
        if(position != -1){
            view.refreshItem(position)
        }
    }

    /**
     * 回到当前页面重新获取内容
     */
    override fun resume(){
        // Reloads the whole list, so scores changed on other screens show up on return.
        requestContent()
    }

    /**
     * Must run before requestContent, because classId and the titles are read here. Missing extras
     * leave the subject at 1 and the ids at -1. The registration here is released in stop.
     */
    override fun start() {
        (view as? SubjectClassActivity)?.let {
            subjectType = it.intent.getIntExtra("subject",1)
            bookId = it.intent.getIntExtra("bookId",-1)
            classId = it.intent.getIntExtra("classId",-1)
            classTitle = it.intent.getStringExtra("classTitle")
            subTitle = it.intent.getStringExtra("subTitle")
        }
        EventBus.getDefault().register(this)
        CommonRepository.instance.reportEvent("H_E_SyncBookDetailExposure")
    }

    override fun stop() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * A banner with an image takes precedence and ends the handling. Otherwise the content type
     * picks the screen, and unknown types ask the user to update.
     */
    override fun onItemClick(content: SubjectClassContentWrapper) {
        content.camp?.image?.let {
            JumpUtils.routeBanner(view as? BaseActivity,content.camp!!)
            return
        }
        content.content?.let {
            when(it.type){
                1 ->{
                    view.showUpgradeDialog()
                }
                2 ->{
                    CommonRepository.instance.reportEvent("H_E_SyncBookFuncClick")
                    //口算
                    ArithmeticAnswerActivity.start(context,it.id,classTitle)
                }
                3 ->{
                    CommonRepository.instance.reportEvent("H_E_SyncBookFuncClick")
                    //单词
                    LearnWordActivity.start(context,it.id,classTitle)
                }
                4 ->{
                    CommonRepository.instance.reportEvent("H_E_SyncBookFuncClick")
                    //听力
                    ListeningAnswerActivity.start(context,it.id)
                }
                5 ->{
                    CommonRepository.instance.reportEvent("H_E_SyncBookFuncClick")
                    //口语
                    SpeakingAnswerActivity.start(context,it.id)
                }
                6 ->{
                    CommonRepository.instance.reportEvent("H_E_SyncBookPracClick")
                    //课后练习
                    SubjectExerciseActivity.start(context,it.id,null,classTitle,subjectType)
                }
                7 ->{
                    CommonRepository.instance.reportEvent("H_E_SyncBookExamClick")
                    //课后考试
                    if(it.score == -1){
                        SubjectExamStartActivity.start(context,it.id,it.examTime,it.examQuestionCount,it.name,subjectType)
                    }else requestExamResult(it.id)
                }
                10 ->{
                    CommonRepository.instance.reportEvent("H_E_SyncBookFuncClick")
                    SelectCharacterActivity.start2(context,-1L,it.id)
                }
                else ->context?.showToast("请更新到最新版本")
            }
        }
    }

    /**
     * When the upgrade dialog is enabled, the stored play count caps video plays, and at 3 or more
     * the limit is shown instead. The count goes up only after a video with an id is launched, so
     * taps on a missing video don't count.
     */
    override fun onVideoClick(flag: Boolean, video: SubjectClassContentBean.Content) {
        CommonRepository.instance.reportEvent("H_E_SyncBookVideoClick")
        if(ConfigStore.enableUpgradeDialog && AppKvStore.getSubjectClassVideoTimes() >= 3){
            view.showVideoLimit()
            return
        }
        if(video.videoId == null){
            context?.showToast("暂无视频")
            return
        }
        SubjectVideoActivity.start(context,video.videoId!!,video.id,video.videoUniqueId)
        AppKvStore.setSubjectClassVideoTimes()
    }
}
