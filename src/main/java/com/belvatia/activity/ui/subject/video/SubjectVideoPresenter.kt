/*
 * Holds the screen's state copied from the launch intent in start() and turns it into view calls.
 * loadVideo picks one of two paths: with a non-zero videoId it fetches details from
 * VideoRepository and builds the fragment from them, otherwise it builds the fragment from the
 * url, title, expireTime and needMD5 extras. submitScore posts a full-score log for the content
 * and then always leads to the download dialog, and onClickBack opens the quit dialog in reward
 * mode when the guide extra was set.
 */
package com.belvatia.activity.ui.subject.video

import android.content.Context
import com.google.gson.Gson
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.model.tools.SubjectQuestionLog
import com.belvatia.activity.http.repository.ResultRepository
import com.belvatia.activity.http.repository.VideoRepository
import com.belvatia.activity.notify.SubjectContentScoreUpdateNotify
import com.belvatia.activity.ui.video.VideoFragment
import org.greenrobot.eventbus.EventBus

class SubjectVideoPresenter(context: Context,private val view: SubjectVideoView): SubjectVideoPresenterContract {

    /**
     * 0 means no id was given, which makes loadVideo use url instead.
     */
    private var videoId: Int = 0

    private var expireTime: Long = 0
    private var needMD5: Boolean = false

    private var guide: Boolean = false

    private var isVipCourse: Boolean = false

    /**
     * -1 means there is no content to score, so submitScore only shows the download dialog.
     */
    private var contentId: Int = -1
    private var uniqueId: Int = -1

    private var url: String = ""
    private var title: String = ""

    /**
     * Example: contentId 12, uniqueId 3, videoId 45 gives a one-element JSON array holding one log
     * with type 8 and score 100. Success and failure both end in showDownloadDialog.
     */
    override fun submitScore() {
        if(isSubmitBlocked()){
            return
        }
        if(contentId != -1) {
            ArrayList<SubjectQuestionLog>().apply {
                val data = SubjectQuestionLog()
                data.contentId = contentId
                data.uniqueId = uniqueId.toLong()
                data.qid = videoId
                data.type = 8
                data.score = 100
                add(data)
                val json = Gson().toJson(this)
                view.showLoading(false)
                // The view must be a SubjectVideoActivity, or the cast throws.
                ResultRepository.instance.postSubjectQuestionLogs(view as SubjectVideoActivity,contentId,8,json,{
                    view.hideLoading()
                    // Posts the score the server returned, with contentId and uniqueId, on the
                    // default EventBus.
                    EventBus.getDefault().post(SubjectContentScoreUpdateNotify(contentId, it.score, uniqueId = uniqueId))
                    view.showDownloadDialog()
                },{
                    view.toast("成绩保存失败")
                    view.hideLoading()
                    view.showDownloadDialog()
                })
            }
        }else{
            view.showDownloadDialog()
        }
    }

    override fun loadVideo() {
        if(videoId != 0) {
            view.showContentLoading()
            VideoRepository.instance.loadVideo(view as SubjectVideoActivity, videoId.toString(), {
                val fragment = VideoFragment.newInstance(videoId.toString(),it.title ?: "",it.expireTime, it.url ?: "",it.size,it.sdUrl ?: "",it.sdSize,isVipCourse)
                view.showFragment(fragment)
            },{
                view.showLoadError()
            })
        }else{
            // The fragment is built directly, with an empty id.
            val fragment = VideoFragment.createInstance("", title, expireTime, url, 0, "", 10000000, needMD5,isVipCourse)
            view.showFragment(fragment)
        }
    }

    override fun onClickBack() {
        view.showQuitDialog(guide)
    }

    /**
     * The intent is read only when the view is the activity; otherwise all fields keep their
     * defaults, which match the extra defaults.
     */
    override fun start() {
        (view as? SubjectVideoActivity)?.intent?.let {
            videoId = it.getIntExtra("id",0)
            contentId = it.getIntExtra("contentId",-1)
            uniqueId = it.getIntExtra("uniqueId",-1)
            url = it.getStringExtra("url") ?: ""
            it.getBooleanExtra("autoFinish",true)
            guide = it.getBooleanExtra("guide",false)
            expireTime = it.getLongExtra("expire", 0)
            needMD5 = it.getBooleanExtra("needMD5",false)
            isVipCourse = it.getBooleanExtra("isVipCourse", false)
            it.getIntExtra("tag",-1)
            title = it.getStringExtra("title") ?: ""
        }
        // The exposure event is sent once per start() in guide mode.
        if (guide) {
            SensorsTracker.track("O_E_TestVSyncBookVideoExposure", null)
        }
    }

    private fun isSubmitBlocked(): Boolean {
        return false
    }

}
