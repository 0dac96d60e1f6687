/*
 * Shows one character for handwriting practice, with pinyin, a stroke canvas, radical,
 * stroke-count and structure labels, per-stroke picture and audio, and previous, next and again
 * buttons. The presenter supplies each character through showCharacterDetail and reports playback
 * through onPlaybackStarting, onPlaybackStopped and onAudioEnded. The fragment reports back
 * through onNext, onPrevious, onCompleteOne and playWordAudio. For a new character, practice is
 * paused while the word audio plays, and onAudioEnded then either starts the first-time guide or
 * resumes practice a second later. Runnables posted on views and the media player are kept in
 * fields so onDestroyView can remove or release them.
 */
package com.belvatia.activity.ui.word.knowcharacterstool.charactersdetail

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.KnowCharactersListBean
import com.belvatia.activity.data.model.tools.CharacterWordDetail
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.subject.video.SubjectVideoActivity
import com.belvatia.activity.ui.word.knowcharacterstool.listener.IKnowCharactersSubStatusListener
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.widget.ChineseCharacterView
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_know_characters_detail.*

class KnowCharactersDetailFragment : BaseFragment(), KnowCharactersDetailView {

    // Created in onViewCreated and released in onDestroyView, so presenter callbacks can only
    // arrive between those two points.
    private var mPresenter: KnowCharactersDetailPresenter? = null
    // Stays null until the first showCharacterDetail, so the video click does nothing before then.
    private var mDetail_Character_data: CharacterWordDetail.Data? = null
    // Read in the stroke listener's onComplete to choose the next button's text, "查看结果" on the
    // last character.
    private var mIsLastCharacter = false
    // Copied from the data in showCharacterDetail, and cleared after the again button uses it
    // once.
    private var isFromClickPre = false
    /** 音频播放结束后延时执行的 Runnable */
    private var strokeDelayRunnable: Runnable? = null
    /** 防误触 Runnable */
    private var nextBtnDelayRunnable: Runnable? = null
    // Holds at most one player: playAudio releases the old one before creating the next, and
    // onDestroyView releases it and sets it to null.
    private var mMediaPlayer: MediaPlayer? = null
    /** 全部写完后 2 秒自动隐藏“完成”动画的 Runnable */
    private var completeAnimHideRunnable: Runnable? = null
    // The most recent guide show or hide set, kept so onDestroyView can cancel it.
    private var mAnimationSet: AnimationSet? = null
    // When true, updateNavigationButtons hides the previous button.
    private var isFirstCharacter = true
    // Gates the "write it first" toast. It is false for 3 seconds after a toast, so repeated taps
    // do not stack toasts.
    private var needRetry = true

    companion object {
        fun newInstance(
            contentId: String,
            contentMixId: String?,
            currentIndex: Int,
            data: KnowCharactersListBean.Data,
            listener: IKnowCharactersSubStatusListener
        ): KnowCharactersDetailFragment {
            val knowCharactersFragment = KnowCharactersDetailFragment()
            val bundle = Bundle()
            // The Bundle is attached before it is filled, which works because the fragment keeps a
            // reference to this same Bundle object.
            knowCharactersFragment.arguments = bundle
            bundle.putParcelable("listener", listener)
            bundle.putInt("current_index", currentIndex)
            bundle.putString("content_id", contentId)
            bundle.putString("content_mix_id", contentMixId)
            // The cast needs charactersList to be a java.util.ArrayList at runtime, or it throws
            // ClassCastException.
            bundle.putParcelableArrayList(
                "detail_character",
                data.charactersList as java.util.ArrayList<KnowCharactersListBean.ItemDetailBean>
            )
            return knowCharactersFragment
        }
    }


    override fun provideLayout(): Int {
        return com.belvatia.xxb.composition.R.layout.fragment_know_characters_detail
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter = KnowCharactersDetailPresenter(context, this)
        mPresenter?.start()
        //播放识字视频
        know_video_cover_iv?.setOnClickListener {
            // Resetting the shared RxExoAudio player first keeps the word or stroke audio from
            // overlapping the video. startWithExpire may return null, in which case nothing
            // starts.
            mDetail_Character_data?.let { data ->
                RxExoAudio.singleton.reset()
                val intent = SubjectVideoActivity.startWithExpire(
                    context,
                    data.video,
                    "识字：" + data.word,
                    0L,
                    false
                )
                intent?.let { startActivity(it) }
            }
        }
        //再写一遍
        know_char_again_btn?.setOnClickListener {
            // A revisited character is shown already complete, so its strokes must be cleared
            // before practice resumes. Otherwise startPractice(false) restarts practice on the
            // current view.
            if (isFromClickPre) {
                //只有从上一个字回来的才需要初始化执行
                resetCharacterView()
                know_characterView.resumePractice()
                isFromClickPre = false
            } else {
                know_characterView?.startPractice(false)
            }
            know_char_complete_ll?.reset()
            know_char_sv?.scrollTo(0, 0)
            // Hides the again button and unselects next until the stroke listener's onComplete
            // selects it again.
            updateNavigationButtons(false, false)
        }
        //上一个字
        know_char_pre_btn?.setOnClickListener {
            know_char_complete_ll?.reset()
            mPresenter?.onPrevious()
        }
        //下一个字
        know_char_next_btn?.setOnClickListener {
            // Selected state, set only by updateNavigationButtons, means the character is
            // finished. Clicks still arrive while unselected, which lets the toast branch run.
            if (it.isSelected) {
                know_char_complete_ll?.reset()
                mPresenter?.onNext()
            } else if (needRetry) {
                // needRetry is cleared before the call because scheduleRetryReset returns at once
                // while needRetry is true.
                needRetry = false
                scheduleRetryReset()
                toast("请先写完当前的字吧~")

            }
        }
        //播放字音
        know_char_auto?.setOnClickListener {
            mPresenter?.playWordAudio()
        }
    }

    /**
     * 重置识字控件状态，用于切换到新字时的初始化。
     */
    private fun resetCharacterView() {
        know_characterView.resetStrokes()
    }

    /**
     * 3 秒后才允许再次提示
     */
    private fun scheduleRetryReset() {
        // Keeps a second reset from being scheduled while one is already pending.
        if (needRetry) return
        nextBtnDelayRunnable = Runnable {
            needRetry = true
        }
        // Posted on the button so onDestroyView can remove it from that same view.
        know_char_next_btn?.postDelayed(nextBtnDelayRunnable, 3_000)
    }

    /**
     * 设置汉字展示相关 UI
     */
    private fun bindCharacterData() {
        // Configures the stroke view and its listener, then starts practice. On the
        // fresh-character path, showCharacterDetail pauses practice right after this until the
        // word audio ends.
        mDetail_Character_data?.let { data ->
            know_py.text = data.pinyin
            know_characterView.apply {
                setStrokes(data.strokes)
                setMedians(data.medians)
                setOriMedians(data.oriMedians)
                setNeedShift(data.needShift)
                setInkWidth(DimensionUtils.dpToPx(2f).toFloat())
                setAnimating(false)
                setInkColor(Color.parseColor("#FFCA01"))
                //设置笔划监听
                setStrokeListener(object : ChineseCharacterView.StrokeListener {
                    @SuppressLint("SetTextI18n")
                    override fun onStrokeChanged(strokeNumber: Int) {
                        //隐藏引导并停止播放
                        animateGuide(false)
                        onPlaybackStopped()
                        RxExoAudio.singleton.stop()
                        mMediaPlayer?.reset()
                        AppKvStore.setHadShownKnowCharGuide(true)
                        // strokeNumber is zero-based. For example, strokeNumber 2 shows "第3画：",
                        // picture index 2 and audio index 2.
                        if (strokeNumber < data.strokeNames.size) {
                            know_char_current_stru?.text = "第${strokeNumber + 1}画："
                            this@KnowCharactersDetailFragment.context?.let {
                                XXBImageLoader.instance.displayImageNoHolder(it,mDetail_Character_data?.strokePictureList?.get(strokeNumber)?.pictureUrl,know_char_current_stru_iv,ImageLoadScaleType.TYPE_FIT_XY)
                            }
                        }
                        if (strokeNumber < data.audios.size) {
                            playAudio(data.audios[strokeNumber].audio)
                        }
                    }

                    // Completing all strokes selects next, shows the again button, tells the
                    // presenter, and plays the completion sound together with the completion
                    // layer.
                    override fun onComplete() {
                        // 所有控件完成状态反映
                        updateNavigationButtons(
                            showAgainButton = true,
                            enableNextButton = true,
                            isLastCharacter = mIsLastCharacter
                        )
                        mPresenter?.onCompleteOne()
                        know_char_complete_ll?.show()
                        // With isComplete true, the URL argument is ignored and a bundled sound
                        // plays instead.
                        playAudio("", true)
                    }
                })
                startPractice(true)
            }
        }
        // Before any stroke is written, the label and picture show the first stroke, picture index
        // 0.
        mDetail_Character_data?.let { data ->
            know_char_current_stru?.text = "第1画："
            context?.let {
                XXBImageLoader.instance.displayImageNoHolder(it,mDetail_Character_data?.strokePictureList?.get(0)?.pictureUrl,know_char_current_stru_iv,ImageLoadScaleType.TYPE_FIT_XY)
            }
            // A null radical shows just the prefix.
            know_tv_left?.text  = buildLabelSpan("部首：", data.radical ?: "")
            know_tv_middle?.text = buildLabelSpan("笔画：", data.strokeNum.toString())
            know_tv_right?.text  = buildLabelSpan("结构：", data.structure)
        }
    }

    /**
     * 构建前缀后接深色文字的 SpannableString
     */
    private fun buildLabelSpan(labelPrefix: String, value: String): SpannableString {
        // For example, ("笔画：", "9") gives "笔画：9" with a span from 3 to 4. Only "9" turns dark, and
        // the prefix keeps the TextView's own color.
        val full = labelPrefix + value
        val span = SpannableString(full)
        span.setSpan(
            ForegroundColorSpan(Color.parseColor("#1A1A1A")),
            labelPrefix.length,
            full.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return span
    }

    /**
     * 将页面设置为已写完状态
     */
    private fun resetForNewCharacter() {
        // Shows the character as already written and stops audio. The isLastCharacter false here
        // is overridden by the updateNavigationButtons call that showCharacterDetail makes right
        // after.
        know_characterView.setInitIsCompleteStatus()
        RxExoAudio.singleton.stop()
        mMediaPlayer?.reset()
        updateNavigationButtons(
            showAgainButton = true,
            enableNextButton = true,
            isLastCharacter = false
        )
    }

    /**
     * 停止播放时更新 UI
     */
    override fun onPlaybackStopped() {
        (know_char_auto?.drawable as? AnimationDrawable)?.stop()
        // The frame animation is stopped before its drawable is replaced by the static icon.
        know_char_auto?.setImageResource(com.belvatia.xxb.composition.R.mipmap.know_char_voice_icon)
    }

    /**
     * 开始播放时更新 UI
     */
    override fun onPlaybackStarting() {
        // The AnimationDrawable is started only after it becomes the ImageView's current drawable.
        know_char_auto?.setImageResource(com.belvatia.xxb.composition.R.drawable.know_char_auto_anim)
        (know_char_auto?.drawable as? AnimationDrawable)?.start()
    }

    /**
     * 音频播放结束时调用的方法，用于控制引导和笔划显示。
     */
    override fun onAudioEnded() {
        // When the first-time guide starts, the guide audio's own completion or error callback
        // calls resumePractice(). Otherwise it runs 1 second after this audio ends. The Runnable
        // is kept so onDestroyView can remove it.
        if (!showGuideIfFirstTime()) {
            know_characterView?.let {
                strokeDelayRunnable = Runnable {
                    it.resumePractice()
                }
                // Waits one second after the audio ends before strokes can be written. The
                // Runnable is posted on the stroke view so onDestroyView can remove it from that
                // view.
                it.postDelayed(strokeDelayRunnable, 1_000)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the presenter before the local players and animations are torn down.
        mPresenter?.release()
        mAnimationSet?.cancel()
        know_char_guide_iv?.clearAnimation()
        mMediaPlayer?.release()
        mMediaPlayer = null
        know_char_complete_ll?.removeCallbacks(completeAnimHideRunnable)
        // Clearing the listener stops stroke callbacks from touching the audio and views after
        // destruction.
        know_characterView?.setStrokeListener(null)
        strokeDelayRunnable?.let { this.know_characterView?.removeCallbacks(it) }
        nextBtnDelayRunnable?.let { this.know_char_next_btn?.removeCallbacks(it) }
    }

    /**
     * 第一次进这个页面需要出引导
     */
    private fun showGuideIfFirstTime(): Boolean {
        // Returns true only when the guide sound was started, which tells onAudioEnded to skip its
        // own delayed resume. The callbacks look the view up through the activity at callback
        // time, and null-safe calls skip it if it is absent.
        var needShow = false
        activity?.let { activity ->
            val hadShown = AppKvStore.hasShownKnowCharGuide()
            if (!hadShown) {
                // Completion and error both call resumePractice(), so the character view moves on
                // even if the guide sound fails to play.
                RxExoAudio.singleton
                    .play(AudioConfig.fromRawRes(com.belvatia.xxb.composition.R.raw.know_char_guide))
                    .subscribe(
                        Consumer<Float> {
                            // 播放进度，无需处理
                        },
                        Consumer<Throwable> {
                            // onError
                            activity.findViewById<ChineseCharacterView>(R.id.know_characterView)
                                ?.resumePractice()
                        },
                        Action {
                            // onComplete
                            activity.findViewById<ChineseCharacterView>(R.id.know_characterView)
                                ?.resumePractice()
                        }
                    )
                // Marked as shown as soon as playback starts, so the guide is offered at most
                // once, whatever the playback outcome.
                AppKvStore.setHadShownKnowCharGuide(true)
                // 展示引导图标
                activity.findViewById<ImageView>(R.id.know_char_guide_iv).visibility = View.VISIBLE
                // The guide ImageView is made visible just before this call, because animateGuide
                // returns early while the guide is GONE.
                animateGuide(true)
                needShow = true
            }
        }
        return needShow
    }

    private fun startGuideAnimation() {
        know_char_guide_iv?.apply {
            // Moves the guide 50 px up and back. REVERSE with an infinite repeat gives 600 ms each
            // way until the animation is cleared.
            val translateAnimation = TranslateAnimation(0F, 0F, 0F, -50F)
            translateAnimation.repeatCount = Animation.INFINITE
            translateAnimation.duration = 600
            translateAnimation.repeatMode = Animation.REVERSE
            translateAnimation.interpolator = LinearInterpolator()
            this.startAnimation(translateAnimation)
        }
    }

    /**
     * 更新底部三按钮状态和文案
     * @param showAgainButton 是否显示“再写一遍”
     * @param enableNextButton 下一按钮是否为选中（可进入下一字）状态
     * @param isLastCharacter 是否为最后一个字（决定下一按钮文字）
     */
    private fun updateNavigationButtons(
        showAgainButton: Boolean,
        enableNextButton: Boolean,
        isLastCharacter: Boolean = false
    ) {
        // again
        know_char_again_btn.visibility = if (showAgainButton) View.VISIBLE else View.GONE
        // 下一步
        know_char_next_btn.run {
            // Uses isSelected rather than isEnabled, so an unselected button still receives clicks
            // for the toast.
            isSelected = enableNextButton
            // The text is chosen here on each call, so a caller that leaves isLastCharacter at its
            // default gets "下一字".
            text = if (isLastCharacter) "查看结果" else "下一字"
        }
        // 上一步
        know_char_pre_btn.visibility = if (isFirstCharacter) View.GONE else View.VISIBLE
    }

    /**
     * 从 Presenter 收到数据，开始展示页面内容
     */
    override fun showCharacterDetail(
        characterBean: CharacterWordDetail.Data,
        isLastCharacter: Boolean,
        isFirstCharacter: Boolean
    ) {
        // 滚回顶部
        know_char_sv?.scrollTo(0, 0)
        // 基础状态展示
        parent_cl.visibility = View.VISIBLE
        // The state is stored before bindCharacterData runs, because the listener and the button
        // updates read these fields.
        mDetail_Character_data  = characterBean
        mIsLastCharacter        = isLastCharacter
        this.isFirstCharacter   = isFirstCharacter
        isFromClickPre          = characterBean.isFromClickPre
        showContent()
        hideLoading()
        bindCharacterData()
        //停止上一个字的音频
        mMediaPlayer?.reset()
        know_char_complete_ll?.reset()
        onPlaybackStopped()
        // A missing flag counts as false, which means a fresh character.
        if (!(mDetail_Character_data?.isFromClickPre ?: false)) {
            updateNavigationButtons(
                showAgainButton = false,
                enableNextButton = false
            )
            // Pauses the practice that bindCharacterData started, so no strokes can be written
            // until the word audio ends and onAudioEnded resumes practice.
            know_characterView.pausePractice()
            mPresenter?.playWordAudio()
            resetCharacterView()
        } else {
            // A revisited character is shown complete, next is selected, and completion is
            // reported to the presenter again.
            resetForNewCharacter()
            updateNavigationButtons(true, true, isLastCharacter = isLastCharacter)
            mPresenter?.onCompleteOne()
        }
    }

    /**
     * 控制引导动画的显示或隐藏
     */
    private fun animateGuide(show: Boolean) {
        val guideIv = know_char_guide_iv
        // Once hidden, the guide ignores the hide calls that each stroke change makes.
        if (guideIv?.visibility == View.GONE) return
        // Scale and alpha go from 0 to 1 to show and from 1 to 0 to hide. The scale pivot is at
        // the horizontal center and the bottom edge.
        val from = if (show) 0f..1f else 1f..0f
        val toX = ScaleAnimation(from.start, from.endInclusive,
            from.start, from.endInclusive, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f)
        val alpha = AlphaAnimation(from.start, from.endInclusive)
        val animSet = AnimationSet(true).apply {
            // Stored so onDestroyView can cancel it.
            mAnimationSet = this
            addAnimation(toX)
            addAnimation(alpha)
            duration = if (show) 800 else 500
            repeatCount = 0
        }
        if (!show)
            // When hiding, the endless bobbing animation is cleared before the fade starts.
            know_char_guide_iv?.clearAnimation()
        know_char_guide_iv?.startAnimation(animSet)
        // Attaching the listener after startAnimation still works, because the end callback
        // arrives on a later frame.
        animSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                know_char_guide_iv?.apply {
                    // After showing, the one-shot set is replaced by the endless bobbing loop.
                    // After hiding, the guide is set to GONE.
                    if (show) {
                        startGuideAnimation()
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * 播放指定音频或完成提示音
     */
    private fun playAudio(audioUrl: String?, isComplete: Boolean = false) {
        // Frees the previous player so that only one clip plays at a time.
        mMediaPlayer?.release()
        if (isComplete) {
            mMediaPlayer = MediaPlayer.create(context, com.belvatia.xxb.composition.R.raw.know_one_char_complete_auto)
            // The completion layer hides itself 2 seconds later. The Runnable is removed in
            // onDestroyView.
            completeAnimHideRunnable = Runnable { know_char_complete_ll?.reset() }
            know_char_complete_ll?.postDelayed(completeAnimHideRunnable, 2_000)
        } else {
            mMediaPlayer = MediaPlayer.create(context, Uri.parse(audioUrl))
        }
        // MediaPlayer.create returns null when it cannot prepare the source, and the null-safe
        // call then skips start.
        mMediaPlayer?.start()
    }

    override fun onAllCharactersDone() {
    }
}
