/*
 * Runs a landscape, full-screen video screen whose presenter reads the launch extras and either
 * fetches the video by id or plays a given URL, then hands back a Playable fragment to show. The
 * activity registers itself as that fragment's progress listener, so each onTick reaches the
 * presenter's submitScore, which ends in the download dialog. Back presses pause the fragment and
 * go through the presenter to showQuitDialog, whose buttons either finish the activity or resume
 * playback. onDestroy restores portrait orientation and stops and resets the shared audio player.
 */
package com.belvatia.activity.ui.subject.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.downloader.AppLauncher
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.Listenable
import com.belvatia.activity.ui.base.Playable
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.activity.widget.dialog.VideoQuitDialog
import com.belvatia.xxb.composition.R
import io.reactivex.android.schedulers.AndroidSchedulers

class SubjectVideoActivity: BaseActivity(),SubjectVideoView, Playable.ProgressListener ,Listenable{

    companion object {

        /**
         * Starts the screen at once in id mode: a non-zero id makes the presenter fetch the video
         * from the repository. A null context does nothing. A contentId of -1 makes submitScore
         * skip posting a score.
         */
        fun start(context: Context?, id: Int, contentId: Int? = -1, uniqueId: Int, isVipCourse: Boolean = false) {
            context?.let {
                val intent = Intent(it, SubjectVideoActivity::class.java)
                intent.putExtra("id", id)
                intent.putExtra("contentId", contentId)
                intent.putExtra("uniqueId", uniqueId)
                intent.putExtra("isVipCourse", isVipCourse)
                it.startActivity(intent)
            }
        }

        /**
         * Returns the intent without starting it, or null for a null context. With no id extra the
         * presenter builds the fragment straight from url and title, and guide switches on the
         * reward version of the quit dialog.
         */
        fun startWithUrl(context: Context?,url: String,title: String,autoFinish: Boolean? = true,guide: Boolean? = false,tag: Int = -1): Intent? {
            if(context == null) {
                return null
            }else{
                val intent = Intent(context, SubjectVideoActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("title", title)
                intent.putExtra("autoFinish", autoFinish)
                intent.putExtra("guide", guide)
                intent.putExtra("tag", tag)
                return intent
            }
        }

        /**
         * Like startWithUrl, but it also carries expire and needMD5, which the presenter passes to
         * VideoFragment.createInstance.
         */
        fun startWithExpire(context: Context?,url: String,title: String,expire: Long,needMD5 : Boolean): Intent? {
            if(context == null) {
                return null
            }else{
                val intent = Intent(context, SubjectVideoActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("title", title)
                intent.putExtra("expire", expire)
                intent.putExtra("needMD5", needMD5)
                return intent
            }
        }

    }


    override fun enableLightStatusBar(): Boolean {
        return false
    }

    override fun enableMultiStatus(): Boolean {
        return true
    }

    override fun enableToolbar(): Boolean {
        return false
    }

    /**
     * Set in onCreate and null before it, so every call on it is null-safe.
     */
    private var presenter: SubjectVideoPresenterContract? = null

    override fun showLoadError() {
        getLoadingLayout()?.showErrorLayout(R.layout.video_layout_error)
    }

    override fun provideLayout(): Int {
        return R.layout.activity_subject_video
    }

    /**
     * Fragment last passed to showFragment. The back key and the quit dialog pause and resume it,
     * and it receives key events first.
     */
    private var currentFragment: Playable? = null

    /**
     * commitAllowingStateLoss lets the fragment be shown even when the repository callback arrives
     * after the activity state was saved.
     */
    override fun showFragment(fragment: Playable) {
        showContent()
        try{
            currentFragment = fragment
            currentFragment?.addProgressListener(this)
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, 0)
                    .replace(R.id.fl_container, fragment as BaseFragment).commitAllowingStateLoss()
        }catch (e: Exception){}
    }


    /**
     * withReward comes from the guide extra. Only then is the dialog restyled, the guide audio
     * played and RESULT_OK set on leaving. Otherwise the dialog keeps its default look, and the
     * left button just finishes.
     */
    override fun showQuitDialog(withReward: Boolean) {
        val dialog = VideoQuitDialog(this)
        if (withReward) {
            // Takes the shared singleton lazily, so audio stays null unless a reward dialog was
            // shown, and the calls in onDestroy then do nothing.
            if (audio == null) {
                audio = RxExoAudio.singleton
            }
            // Playback errors are dropped by the empty handlers. The subscription is added to the
            // activity's disposables.
            audio?.play(AudioConfig.fromRawRes(R.raw.guide_subject_video_quit))?.subscribeOn(AndroidSchedulers.mainThread())?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
            }, {
            })?.let { addDisposable(it) }
            dialog.setIconResource(R.mipmap.ic_quit_alert_guide_b)
            dialog.setTitle("观看完视频有额外奖励哦～")
            dialog.setLeftText("残忍离开")
            dialog.setRightText("继续观看")
            SensorsTracker.track("O_E_TestVVideoReturnPopExposure", null)
        }
        dialog.setLeftListener(View.OnClickListener {
            if (withReward) {
                SensorsTracker.track("O_E_TestVVideoExitClick", null)
                audio?.stop()
                setResult(Activity.RESULT_OK, Intent())
            }
            dialog.dismiss()
            finish()
        })
        dialog.setRightListener(View.OnClickListener {
            if (withReward) {
                SensorsTracker.track("O_E_TestVVideoContinueClick", null)
                audio?.stop()
            }
            // Continuing resumes the fragment that onBackPressed paused.
            currentFragment?.resume()
            dialog.dismiss()
        })
        dialog.show()
    }

    /**
     * The fragment can consume key events; only unconsumed ones reach the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        currentFragment?.let {
            if (it.onKeyDown(keyCode, event)) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private var audio: RxExoAudio? = null

    /**
     * start() must run before loadVideo(), because it copies the intent extras that loadVideo
     * branches on. The retry button on the error layout repeats only loadVideo.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("同步教辅视频页")
        landScape()
        fullScreen()
        setRetryClickListener(View.OnClickListener {
            presenter?.loadVideo()
        })
        presenter = SubjectVideoPresenter(this,this)
        presenter?.start()
        presenter?.loadVideo()
    }

    /**
     * When the upgrade dialog is disabled the screen simply closes. The dialog cannot be
     * cancelled, so only its two buttons close it, and both finish the activity.
     */
    override fun showDownloadDialog() {
        if (ConfigStore.enableUpgradeDialog) {
            val dialog = MessageDialog(this)
            dialog.setMessage("下载正式版\"学宝\"APP\n观看更多AI动画课程")
            dialog.setLeftButton("下次再说", View.OnClickListener {
                finish()
            })
            dialog.setRightButton("立即下载", View.OnClickListener {
                AppLauncher.launchApp(this)
                finish()
            })
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
        }else{
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        portrait()
        cancelFullScreen()
        audio?.stop()
        audio?.reset()
    }

    /**
     * super is not called, so Back never closes the screen directly; it pauses playback and shows
     * the quit dialog through the presenter.
     */
    override fun onBackPressed() {
        currentFragment?.pause()
        presenter?.onClickBack()
    }

    /**
     * Every tick starts a submitScore, which shows loading and then the download dialog.
     */
    override fun onTick(time: Long) {
        presenter?.submitScore()
    }

    /**
     * The passed listener is not stored; the call runs the same flow as Back.
     */
    override fun setListener(listener: Listenable.Listener?) {
        presenter?.onClickBack()
    }
}
