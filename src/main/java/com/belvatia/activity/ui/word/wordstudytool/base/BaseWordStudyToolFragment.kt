/*
 * Hosts the word study steps: once the view exists it creates and starts a WordStudyToolPresenter,
 * which pushes each step's fragment back through showFragment into the content_fl container.
 * Resume and pause start and stop time recording, and destruction resets the shared audio player.
 */
package com.belvatia.activity.ui.word.wordstudytool.base

import android.os.Bundle
import android.view.View
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.xxb.composition.R

class BaseWordStudyToolFragment : BaseFragment(), WordStudyToolView {
    companion object

    private var presenter: WordStudyToolPresenter? = null

    override fun provideLayout(): Int {
        return R.layout.fragment_word_study_tools_base
    }

    override fun showFragment(fragment: BaseFragment) {
        // Any exception from the transaction is swallowed, so the previous child stays on screen;
        // commitAllowingStateLoss lets a replace go through even after state was saved.
        try {
            childFragmentManager.beginTransaction()
                .replace(R.id.content_fl, fragment)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxExoAudio.singleton.reset()
    }

    override fun onPause() {
        super.onPause()
        SyncTimeHelper.singleton.stopRecording(20)
    }

    override fun onResume() {
        super.onResume()
        SyncTimeHelper.singleton.startRecording(20)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = WordStudyToolPresenter(context, this)
        presenter?.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
