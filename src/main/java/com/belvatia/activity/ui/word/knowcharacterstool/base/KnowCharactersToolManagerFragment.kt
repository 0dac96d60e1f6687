/*
 * Hosts the character tool. Once its view exists, it creates the presenter and starts it. It then
 * places each child fragment the presenter hands back into one content container. Time recording
 * through the shared sync helper runs only while the fragment is resumed.
 */
package com.belvatia.activity.ui.word.knowcharacterstool.base

import android.os.Bundle
import android.view.View

import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.xxb.composition.R

class KnowCharactersToolManagerFragment : BaseFragment(), IKnowCharactersToolView {

    private var presenter: KnowCharactersToolManagerPresenter? = null

    override fun showFragment(fragment: BaseFragment) {
        try {
            // Replace keeps only one child in the container. Allowing state loss lets a swap
            // requested after state is saved still commit.
            childFragmentManager.beginTransaction().replace(R.id.characters_content_fl, fragment).commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        SyncTimeHelper.singleton.startRecording(10)
    }

    override fun onPause() {
        super.onPause()
        SyncTimeHelper.singleton.stopRecording(10)
    }

    override fun provideLayout(): Int = R.layout.fragment_know_characters_tool_manager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = KnowCharactersToolManagerPresenter(context, this)
        presenter?.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
