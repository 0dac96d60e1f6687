/*
 * Hosts the word-learning screen as a ViewPager of per-word pages driven by LearnWordPresenter,
 * and also serves as the audio controller through the shared RxExoAudio singleton. onCreate wires
 * the page callbacks, then creates the presenter and calls start before loadWords, because start
 * reads the intent extras that loadWords branches on. The presenter answers through showWords,
 * which installs a fresh adapter and jumps to the start index. A delayed runnable can advance one
 * page, and any page scroll cancels it. onDestroy removes that runnable, resets audio and
 * unregisters the presenter.
 */
package com.belvatia.activity.ui.word.learn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.widget.viewpager.ScaleBothSidesPageTransformer
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_learn_word.*

class LearnWordActivity : BaseActivity(), LearnView, LearnAudioController {

    companion object {
        /**
         * Only contentId and className are put here. The presenter also reads unitId and unitName,
         * which then keep their defaults of -1 and empty.
         */
        fun start(context: Context?, contentId: Int, className: String) {
            context?.let {
                val intent = Intent(context, LearnWordActivity::class.java)
                intent.putExtra("contentId", contentId)
                intent.putExtra("className", className)
                context.startActivity(intent)
            }
        }
    }

    private var presenter: LearnPresenter? = null
    private var adapter: WordPagerAdapter? = null
    // Auto-play flag, cleared when the exercise button is tapped and restored by consumeAutoPlay.
    private var autoPlay = true

    override fun provideLayout(): Int {
        return com.belvatia.xxb.composition.R.layout.activity_learn_word
    }

    override fun consumeAutoPlay(): Boolean {
        // Returns the current value and then sets the flag back to true, so a false is seen by
        // just one caller.
        return autoPlay.also {
            if (!autoPlay) {
                autoPlay = true
            }
        }
    }

    // 翻到下一页
    private val scrollRunnable = Runnable {
        vpf_back_word_study?.currentItem = (vpf_back_word_study?.currentItem?: 0) + 1
    }

    fun scheduleScrollNext(delay: Long) {
        // Posts the next-page runnable after delay milliseconds. Scrolling before it fires removes
        // it, so it cannot add a second jump.
        vpf_back_word_study?.postDelayed(scrollRunnable, delay)
    }

    override fun isPlaying(): Boolean {
        return RxExoAudio.singleton.isPlaying()
    }

    override fun enableMultiStatus(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("单词学习页")
        setRetryClickListener {
            presenter?.loadWords()
        }
        vpf_back_word_study.setPageTransformer(false, ScaleBothSidesPageTransformer())
        // Keeps up to three pages on each side of the current one alive.
        vpf_back_word_study.offscreenPageLimit = 3
        vpf_back_word_study.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Any scroll movement, including a user drag, cancels a pending auto-advance.
                vpf_back_word_study?.removeCallbacks(scrollRunnable)
            }

            override fun onPageSelected(position: Int) {
                presenter?.onPageSelected(position)
            }

        })
        sb_exercise.setOnClickListener {
            // Makes the next consumeAutoPlay call return false once.
            autoPlay = false
            presenter?.startExercise()
        }
        // The presenter must exist before start and loadWords, and the retry listener reaches it
        // through this field.
        presenter = LearnWordPresenter(this, this)
        presenter?.start()
        presenter?.loadWords()
    }

    override fun onDestroy() {
        super.onDestroy()
        vpf_back_word_study?.removeCallbacks(scrollRunnable)
        RxExoAudio.singleton.reset()
        presenter?.stop()
    }

    override fun stop() {
        RxExoAudio.singleton.stop()
    }

    override fun setExerciseButtonText(content: String) {
        sb_exercise.setText(content)
    }

    override fun showWords(unitId: Long, words: MutableList<CourseWordBean.Word>, index:Int) {
        // A new adapter is built on each call, so a reload replaces every page.
        adapter = WordPagerAdapter(supportFragmentManager, words, unitId)
        vpf_back_word_study.adapter = adapter
        vpf_back_word_study.currentItem = index
        showContent()
    }

    override fun playAudio(config: AudioConfig): Observable<Float> {
        return RxExoAudio.singleton.play(config)
    }
}
