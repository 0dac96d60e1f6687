/*
 * ViewModel for a question-feedback screen. It loads feedback type choices from CourseRepository,
 * keeps a single selected type, tracks the content length and holds up to three picture slots. The
 * submittable flag is derived from those values. Picked pictures are inserted at the front of
 * picItems and uploaded at once; an empty placeholder slot trails them while there is room. submit
 * serializes the selected types and the uploaded picture ids to JSON with Gson and reports its
 * outcome through message, state and submitSuccessLiveData.
 */
package com.belvatia.activity.ui.feedback.question

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.common.QuestionFeedBackTypeList
import com.belvatia.activity.data.model.common.QuestionFeedbackPic
import com.belvatia.activity.http.repository.CourseRepository
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.ui.base.BaseViewModel
import com.belvatia.activity.utils.NetworkUtils
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class QuestionFeedbackVM(private val feedbackType: Int): BaseViewModel() {

    /**
     * Gson writes this as {"type_id":…, "sub_type_list":[…]}; equality compares both fields by
     * value.
     */
    class TypeSelection(@SerializedName(value = "type_id") private var typeId: Long, @SerializedName(value = "sub_type_list") private var subTypes: List<Long>) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TypeSelection) return false
            if (typeId != other.typeId) return false
            if (subTypes != other.subTypes) return false
            return true
        }

        override fun hashCode(): Int {
            var result = typeId.hashCode()
            result = 31 * result + subTypes.hashCode()
            return result
        }

        override fun toString(): String {
            return "TypeId(typeId=$typeId, subTypes=$subTypes)"
        }
    }

    /**
     * Order is picked pictures newest first, then at most one placeholder whose picData is null;
     * refreshPicItems and choosePic keep the size at three or fewer.
     */
    private val picItems = mutableListOf<QuestionFeedbackPicAdapter.PicItem>()
    private val visibility = MutableLiveData<Int>()
    val choices = MutableLiveData<List<QuestionFeedBackTypeList.Type>>()
    private val picsLiveData = MutableLiveData<List<QuestionFeedbackPicAdapter.PicItem>>()
    private val contentLengthLiveData = MutableLiveData<Int>()
    private val submittableLiveData = MutableLiveData<Boolean>()
    private val submitSuccessLiveData = MutableLiveData<Boolean>()

    init {
        // Starts with one empty placeholder so the first picture can be added.
        picItems.add(QuestionFeedbackPicAdapter.PicItem(null, false))
        picsLiveData.postValue(picItems)
    }

    fun getContentLength(): MutableLiveData<Int> = contentLengthLiveData

    fun getSubmitSuccess(): MutableLiveData<Boolean> = submitSuccessLiveData

    fun getPics(): MutableLiveData<List<QuestionFeedbackPicAdapter.PicItem>> = picsLiveData

    fun getSubmittable(): MutableLiveData<Boolean> = submittableLiveData

    private fun hideSubtypes() {
        choices.value?.forEach { }
        visibility.value = View.GONE
    }

    private fun updateSubmittable() {
        // The elvis binds tighter than the comparison, so this reads (count ?: 0) > 0; for
        // example, one selected type with length 4 gives false, and with length 5 gives true.
        submittableLiveData.postValue(choices.value?.count { it.selected } ?: 0 > 0 && (contentLengthLiveData.value ?: 0) >= 5)
    }

    private fun refreshPicItems() {
        // A placeholder is re-added only when there is room and the last slot holds a picture, so
        // two placeholders never appear; removing one of three pictures leaves two pictures, which
        // gain a placeholder.
        if (picItems.size < 3 && picItems.lastOrNull()?.picData != null) {
            picItems.add(QuestionFeedbackPicAdapter.PicItem(null, false))
        }
        picsLiveData.postValue(picItems)
    }

    fun selectType(option: QuestionFeedBackTypeList.Type) {
        choices.value?.forEach {
            // Single choice: every type whose id differs from option.id is deselected.
            it.selected = it.id == option.id
        }
        // The list was changed in place, so reassigning the same instance is what notifies
        // observers.
        choices.value = choices.value
        hideSubtypes()
        updateSubmittable()
    }

    fun setContentLength(length: Int) {
        // setValue here, unlike postValue, makes the new length readable right away by
        // updateSubmittable.
        contentLengthLiveData.value = length
        updateSubmittable()
    }

    fun loadChoices() {
        // With no network the state is set to 5 and no request is made.
        if (!NetworkUtils.isNetworkAvailable(AppLike.instance)) {
            state.setState(5)
            return
        }
        viewModelScope.launch {
            state.setState(1)
            CourseRepository.instance.getQuestionFeedbackOptions().also {
                // The success and exception checks are independent, so a result could run both
                // branches.
                if (it.isSuccess()) {
                    it.value?.let { options ->
                        state.setState(2)
                        choices.postValue(options.data.list)
                    }
                }

                if (it.exception != null) {
                    state.setState(4)
                    message.postValue(it.exception?.msg)
                }
            }
        }
    }

    fun submit(content: String?) {
        // Repeats the minimum length of five used by updateSubmittable.
        if (content.isNullOrEmpty() || content.length < 5) {
            message.postValue("请完整填写反馈内容")
            return
        }
        val type = mutableListOf<TypeSelection>()
        // Each selected type becomes one TypeSelection with the ids of its selected subtypes;
        // after selectType there is at most one.
        choices.value?.forEach {
            if (it.selected) {
                val subtypes = mutableListOf<Long>()
                it.subList?.forEach { subtype ->
                    if (subtype.selected) {
                        subtypes.add(subtype.subId)
                    }
                }
                type.add(TypeSelection(it.id, subtypes))
            }
        }
        if (type.isNullOrEmpty()) {
            message.postValue("请完整填写反馈内容")
            return
        }

        val pics = mutableListOf<Long>()
        picItems.forEach {
            // Skips the placeholder and pictures whose id is still 0, which choosePic assigns
            // until the upload returns.
            if (it.picData != null && it.picData?.id != 0L) {
                pics.add(it.picData!!.id)
            }
        }

        viewModelScope.launch {
            state.setState(6)
            // Example payloads: [{"type_id":3,"sub_type_list":[7]}] and [12,15].
            CourseRepository.instance.postQuestionFeedback(Gson().toJson(type), content, feedbackType,
                Gson().toJson(pics)
            ).also {
                // State 7 is set once the call returns, whatever the outcome.
                state.setState(7)
                if (it.isSuccess()) {
                    it.value?.let {
                        message.postValue("提交成功")
                        submitSuccessLiveData.postValue(true)
                    }
                }
                if (it.exception != null) {
                    message.postValue(it.exception?.msg)
                }
            }
        }
    }

    fun removePic(index: Int) {
        // An index outside picItems makes removeAt throw.
        picItems.removeAt(index)
        refreshPicItems()
    }

    fun choosePic(path: String) {
        viewModelScope.launch {
            // The new picture starts with id 0 and uploading set; its local path is the key used
            // later, since indexes shift as pictures are added or removed.
            picItems.add(0, QuestionFeedbackPicAdapter.PicItem(QuestionFeedbackPic.Data(0, "", path), true))
            // With three slots already used, the last slot is dropped, which is the placeholder
            // when one exists.
            if (picItems.size > 3) {
                picItems.removeAt(picItems.size - 1)
            }
            picsLiveData.postValue(picItems)
            val file = File(path)
            val image = MultipartBody.Part.createFormData("image", file.name, RequestBody.create(MediaType.parse("image/jpeg"), file))
            CourseRepository.instance.uploadQuestionFeedbackPic(image).also {
                if (it.isSuccess()) {
                    it.value?.let { data ->
                        picItems.forEach { item ->
                            if (item.picData?.localPath == path) {
                                item.uploading = false
                                item.picData?.id = data.data.id
                                item.picData?.url = data.data.url
                            }
                        }
                    }
                }
                if (it.exception != null) {
                    // On failure, every entry with this path is removed, and refreshPicItems
                    // restores a placeholder if there is room.
                    val iterator = picItems.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        if (item.picData?.localPath == path) {
                            iterator.remove()
                        }
                    }
                    refreshPicItems()
                }
                picsLiveData.postValue(picItems)
            }
        }
    }
}
