/*
 * Coordinates the character tool's two screens. Start reads a status listener and the content ids
 * from the host fragment's arguments, then shows the list screen. List callbacks forward toggles
 * and cancellation to the outer listener, cache the loaded character data, and open the detail
 * screen at a chosen position or at the first one. Detail callbacks relay progress, titles and log
 * updates outward. The cached data is shared state that the detail screen depends on, so it must
 * be loaded before any detail screen can open.
 */
package com.belvatia.activity.ui.word.knowcharacterstool.base

import android.content.Context

import com.belvatia.activity.data.model.course.KnowCharactersListBean
import com.belvatia.activity.data.model.course.UpdateCharactersLogResultBean
import com.belvatia.activity.ui.base.IKnowCharacterToolStatusListener
import com.belvatia.activity.ui.word.knowcharacterstool.charactersdetail.KnowCharactersDetailFragment
import com.belvatia.activity.ui.word.knowcharacterstool.characterslist.KnowCharactersListFragment
import com.belvatia.activity.ui.word.knowcharacterstool.listener.IKnowCharactersSubStatusListener

class KnowCharactersToolManagerPresenter(context: Context?, private val view: IKnowCharactersToolView) : IKnowCharactersToolPresenter {

    private var statusListener: IKnowCharacterToolStatusListener? = null
    private var charactersList: MutableList<KnowCharactersListBean.ItemDetailBean> = ArrayList()
    /**
     * Stays "-1" when there are no arguments or the content_id key is absent.
     */
    private var contentId: String = "-1"
    private var contentMixId: String? = null
    private var charactersInfo: KnowCharactersListBean.Data? = null
    override fun start() {
        arguments?.run {
            statusListener = getParcelable<IKnowCharacterToolStatusListener>("listener")
            contentId = getString("content_id") ?: "-1"
            contentMixId = getString("content_mix_id")
        }
        showCharactersList()
    }

    /**
     * Arguments can be reached only when the view is the manager fragment. For any other view,
     * start keeps these defaults and sets no listener.
     */
    private val fragment
        get() = view as? KnowCharactersToolManagerFragment

    private val arguments
        get() = fragment?.arguments


    private fun showCharactersList() {
        // Resets the outer listener, sets a fixed title and reports it visible before the list
        // screen appears.
        statusListener?.onReset()
        statusListener?.onTitleChanged("\u6c49\u5b57\u79ef\u7d2f")
        statusListener?.onVisibilityChanged(true)
        val charactersFragment = KnowCharactersListFragment.newInstance(contentId, contentMixId, object : IKnowCharactersSubStatusListener() {
            override fun onStatusToggled(isShowing: Boolean) {
                statusListener?.onStateChanged(isShowing)
            }

            override fun onStatusChanged(position: Int) {
                statusListener?.onVisibilityChanged(false)
                showCharacterDetail(position)
            }

            override fun onCompleted() {
                statusListener?.onVisibilityChanged(false)
                showCharacterDetail(0)
            }

            override fun onCancelled() {
                statusListener?.onFinished()
            }

            override fun onCharactersLoaded(charactersInfo: KnowCharactersListBean.Data) {
                this@KnowCharactersToolManagerPresenter.charactersInfo = charactersInfo
                charactersList = charactersInfo.charactersList as MutableList<KnowCharactersListBean.ItemDetailBean>
            }
        })
        view.showFragment(charactersFragment)
    }

    private fun showCharacterDetail(position: Int) {
        // Does nothing until onCharactersLoaded has cached data, so a list callback that arrives
        // before loading opens no detail screen.
        val list = charactersInfo
        if (list != null) {
            val charactersDetailFragment = KnowCharactersDetailFragment.newInstance(contentId, contentMixId, position, list, object : IKnowCharactersSubStatusListener() {
                override fun onProgressChanged(current: Int) {
                    // 1-based progress, capped at the number of characters
                    val curr = if (current + 1 > list.charactersList.size) list.charactersList.size else current + 1
                    // For a list of five, current 2 sends (5, 3), while current 4 and current 5
                    // both send (5, 5).
                    statusListener?.onProgressChanged(list.charactersList.size, curr)
                }

                override fun onTitleChanged(title: String) {
                    // Adds a fixed label in front of the detail title before passing it outward.
                    statusListener?.onTitleChanged("\u8bc6\u5b57\uff1a$title")
                }

                override fun onCharactersLogUpdated(resultData: UpdateCharactersLogResultBean.Data, charactersList: MutableList<KnowCharactersListBean.ItemDetailBean>) {
                    statusListener?.onCharactersLogUpdated(resultData, charactersList)
                }
            })
            view.showFragment(charactersDetailFragment)
        }
    }
}
