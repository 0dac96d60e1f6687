/*
 * Steps through a list of characters passed in through fragment arguments, fetching each one's
 * details from WordRepository and showing them on the view. start reads the arguments and shows
 * the starting index, and onNext and onPrevious move currentIndex and load again. Moving past the
 * end sends the last stored log result to the listener and tells the view that every character is
 * done. Each fetched detail has its JSON string fields parsed with Gson into lists before it is
 * bound, and the bound detail is kept for playWordAudio. onCompleteOne records the current item
 * and stores the returned log data, and release drops the listener and stops audio.
 */
package com.belvatia.activity.ui.word.knowcharacterstool.charactersdetail

import android.content.Context
import android.graphics.PointF
import androidx.lifecycle.LifecycleOwner
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belvatia.activity.safeMainScope
import com.belvatia.activity.showToast
import com.belvatia.activity.data.model.course.KnowCharactersListBean
import com.belvatia.activity.data.model.course.UpdateCharactersLogResultBean
import com.belvatia.activity.data.model.tools.CharacterWordDetail
import com.belvatia.activity.http.repository.WordRepository
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.word.knowcharacterstool.listener.IKnowCharactersSubStatusListener
import com.belvatia.activity.utils.Logger
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.launch

class KnowCharactersDetailPresenter(
    private val context: Context?,
    private val view: KnowCharactersDetailView
) : KnowCharactersDetailContract {

    private var listener: IKnowCharactersSubStatusListener? = null
    private var items: MutableList<KnowCharactersListBean.ItemDetailBean> = mutableListOf()
    /**
     * Stays -1 until start reads the arguments; onNext and onPrevious never clamp it, so it can
     * drop below 0 or pass the end of items.
     */
    private var currentIndex = -1
    private var currentItem: KnowCharactersListBean.ItemDetailBean? = null
    private var contentId = "-1"
    private var contentMixId: String? = null
    /**
     * Set by onCompleteOne; it reaches the listener only when navigation runs past the last item.
     */
    private var logData: UpdateCharactersLogResultBean.Data? = null
    /**
     * The detail most recently bound; playWordAudio takes its word audio from here.
     */
    private var currentDetail: CharacterWordDetail.Data? = null
    private var playbackDisposable: Disposable? = null
    private var playing = false

    override fun start() {
        (view as? KnowCharactersDetailFragment)?.arguments?.run {
            listener = getParcelable("listener")
            items = getParcelableArrayList("detail_character") ?: mutableListOf()
            currentIndex = getInt("current_index")
            contentId = getString("content_id") ?: "-1"
            contentMixId = getString("content_mix_id")
        }
        showCharacter(currentIndex)
    }

    private fun showCharacter(index: Int) {
        // Only the shown position is clamped; currentIndex keeps the caller's value.
        val position = if (index < 0) 0 else index

        // Example: with 3 items, calling onNext at index 2 makes the index 3, so the stored log
        // data is forwarded and the view is told all are done.
        if (position >= items.size) {
            logData?.let { listener?.onCharactersLogUpdated(it, items) }
            view.onAllCharactersDone()
            return
        }

        currentItem = items[position]
        currentItem?.let { listener?.onTitleChanged(it.word) }
        getCharactersDetailInfo()
    }

    fun onNext() {
        // No bounds check here: showCharacter handles running past the end, and a negative index
        // shows item 0.
        currentIndex++
        showCharacter(currentIndex)
    }

    fun onPrevious() {
        currentIndex--
        showCharacter(currentIndex)
    }

    fun onCompleteOne() {
        (view as? LifecycleOwner)?.safeMainScope()?.launch {
            val item = currentItem ?: return@launch
            // Success and exception are checked separately, so both branches can run for one
            // result.
            val result = WordRepository.instance.updateCharacterLog(contentId, contentMixId ?: "", item.questionUniqueId, 100, 1)
            if (result.isSuccess()) {
                result.value?.let {
                    logData = it.data
                    // Progress is reported with the raw currentIndex, not the clamped position.
                    listener?.onProgressChanged(currentIndex)
                }
            }
            result.exception?.let {
                Logger.logDebug(it.msg)
            }
        }
    }

    private fun getCharactersDetailInfo() {
        (view as? LifecycleOwner)?.safeMainScope()?.launch {
            // The loading indicator is hidden once the result is handled, whether the request
            // succeeded or not.
            view.showLoading(false)
            // When there is no current item, -1 and an empty mix id are sent.
            val result = WordRepository.instance.getCharacterInfo(
                currentItem?.questionUniqueId?.toLong() ?: -1L,
                currentItem?.questionMixId ?: ""
            )
            if (result.isSuccess()) {
                result.value?.also { bindDetail(it.data) }
            }
            result.exception?.let {
                Logger.logError(it.msg)
            }
            view.hideLoading()
        }
    }

    private fun bindDetail(detail: CharacterWordDetail.Data) {
        // Progress is reported again on every bind, so it also follows onPrevious.
        listener?.onProgressChanged(currentIndex)
        detail.audios = parseAudios(detail.audiosString)
        detail.medians = parseMedians(detail.medianDataString)
        detail.oriMedians = parseOriMedians(detail.oriMedianDataString)
        detail.strokes = parseStrokes(detail.strokeDataString)
        // Only the meanings whose pinyin matches the character's own pinyin are kept.
        detail.wordMeaning = parseWordMeanings(detail.wordMeaningString, detail.pinyin)
        detail.strokeNames = parseStrokeNames(detail.stroke)
        currentDetail = detail
        // Example: with 3 items at index 2, isLast is true and isFirst is false; a single item
        // makes both true.
        view.showCharacterDetail(detail, currentIndex >= items.size - 1, currentIndex <= 0)
    }

    private fun parseStrokeNames(string: String?): List<String> {
        return if (string.isNullOrEmpty()) {
            emptyList()
        } else {
            // Split without trimming, so "a, b" yields "a" and " b".
            string.split(",")
        }
    }

    private fun parseWordMeanings(
        string: String?,
        py: String?
    ): List<CharacterWordDetail.WordMeaning> {
        return if (string.isNullOrEmpty()) {
            emptyList()
        } else {
            val list = Gson().fromJson<List<CharacterWordDetail.WordMeaning>>(
                string,
                WordMeaningListTypeToken().type
            )
            list.filterTo(mutableListOf()) {
                // A null py keeps only entries whose pinyin is also null.
                it.pinyin == py
            }
        }
    }

    private fun parseStrokes(string: String?): List<String> {
        return if (string.isNullOrEmpty()) {
            emptyList()
        } else {
            Gson().fromJson<List<String>>(string, StrokeNameListTypeToken().type)
        }
    }

    private fun parseAudios(string: String?): List<CharacterWordDetail.StrokeAudio> {
        return if (string.isNullOrEmpty()) {
            emptyList()
        } else {
            Gson().fromJson<List<CharacterWordDetail.StrokeAudio>>(
                string,
                StrokeAudioListTypeToken().type
            )
        }
    }

    /**
     * Unlike the stroke and audio parsers, this one and parseMedians return null rather than an
     * empty list for empty input.
     */
    private fun parseOriMedians(string: String?): List<String>? {
        return if (string.isNullOrEmpty()) {
            null
        } else {
            Gson().fromJson<List<String>>(string, OriMedianDataTypeToken().type)
        }
    }

    private fun parseMedians(string: String?): List<List<PointF>>? {
        return if (string.isNullOrEmpty()) {
            null
        } else {
            val result = mutableListOf<List<PointF>>()
            // Each point is read as [x, y], and any extra elements are ignored; for example
            // [[[1,2],[3,4]]] becomes one stroke with PointF(1,2) and PointF(3,4).
            Gson().fromJson<List<List<List<Float>>>>(string, MedianDataTypeToken().type).forEach {
                val subList = mutableListOf<PointF>()
                it.forEach {
                    val point = PointF(it[0], it[1])
                    subList.add(point)
                }
                result.add(subList)
            }
            result
        }
    }

    fun playWordAudio() {
        // The previous playback is disposed first, so only one subscription is ever active.
        playbackDisposable?.dispose()
        // Nothing plays until a detail has been bound.
        currentDetail?.let {
            playbackDisposable = RxExoAudio.singleton.play(AudioConfig.fromString(it.wordAudio))
                .subscribe({}, {
                    playing = false
                    view.onPlaybackStopped()
                    context?.showToast("播放出错")
                    view.onAudioEnded()
                }, {
                    playing = false
                    view.onPlaybackStopped()
                    view.onAudioEnded()
                })?.also {
                    view.onPlaybackStarting()
                    view.addDisposable(it)
                }
        }
    }

    /**
     * After this, coroutines still in flight find a null listener, so their callbacks go nowhere.
     */
    fun release() {
        listener = null
        playbackDisposable?.dispose()
        // Resets the shared player singleton, not only this presenter's subscription.
        RxExoAudio.singleton.reset()
        view.onPlaybackStopped()
    }

    /**
     * These subclasses capture the full generic list types that Gson needs, because List<T> is
     * erased at runtime.
     */
    private class WordMeaningListTypeToken: TypeToken<List<CharacterWordDetail.WordMeaning>>()

    private class StrokeNameListTypeToken: TypeToken<List<String>>()
    private class StrokeAudioListTypeToken: TypeToken<List<CharacterWordDetail.StrokeAudio>>()
    private class OriMedianDataTypeToken: TypeToken<List<String>>()
    private class MedianDataTypeToken: TypeToken<List<List<List<Float>>>>()
}
