/*
 * Backs a feedback form in which the user picks exactly one feedback type, enters text, and
 * attaches up to three pictures, each uploaded as soon as it is chosen. Type selection and content
 * length both feed updateSubmitEnabled, which posts whether submission is allowed. submit then
 * sends the selected type ids and the ids of uploaded pictures as JSON. Pictures live in one
 * mutable list that is reposted to pics after each change, with a trailing empty item acting as
 * the add entry. loadTypes must run before selectType or submit, since both read types.value.
 */
package com.belvatia.activity.ui.feedback

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.belvatia.activity.data.model.common.QuestionFeedBackTypeList.Type
import com.belvatia.activity.data.model.common.QuestionFeedbackPic
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.http.repository.CourseRepository
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.ui.base.BaseViewModel
import com.belvatia.activity.ui.feedback.XXBFeedbackPicAdapter.Item
import kotlinx.coroutines.launch
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class XXBFeedbackVM: BaseViewModel() {

    /**
     * These are the four fixed options, and loadTypes posts this list itself, so selectType
     * mutates these same objects.
     */
    private val typeOptions = ArrayList<Type>()
    private val hintVisibility = MutableLiveData<Int>()

    val types = MutableLiveData<List<Type>>()
    val pics = MutableLiveData<List<Item>>()
    val contentLength = MutableLiveData<Int>()
    val submitEnabled = MutableLiveData<Boolean>()
    val submitSuccess = MutableLiveData<Boolean>()

    private val pictures = ArrayList<Item>()

    init {
        typeOptions.add(Type("功能异常", 1, null, false))
        typeOptions.add(Type("优化建议", 2, null, false))
        typeOptions.add(Type("题目有问题", 3, null, false))
        typeOptions.add(Type("其他反馈", 4, null, false))

        // empty slot used as the "add picture" entry
        pictures.add(Item(null, false))
        pics.postValue(pictures)
    }

    private fun hideHint() {
        types.value?.forEach { type ->
        }
        hintVisibility.value = View.GONE
    }

    private fun updateSubmitEnabled() {
        var typeSelected = 0
        types.value?.forEach { type ->
            if(type.selected) {
                ++typeSelected
            }
        }

        var result = false
        // Needs at least one selected type and at least five characters: one type with length 5
        // gives true, while length 4 or no selected type gives false, and a null length counts as
        // 0.
        if(typeSelected > 0 && (contentLength.value ?: 0) >= 5) {
            result = true
        }
        submitEnabled.postValue(result)
    }

    private fun refreshPictures() {
        // keep an empty "add picture" slot while fewer than 3 entries exist
        if(pictures.size < 3) {
            val last = pictures.lastOrNull()
            if(last?.pic != null) {
                pictures.add(Item(null, false))
            }
        }
        pics.postValue(pictures)
    }

    fun selectType(option: Type) {
        types.value?.forEach { type ->
            type.selected = type.id == option.id
        }
        // Reassigning the same list notifies observers, since the items were changed in place.
        types.value = types.value
        hideHint()
        updateSubmitEnabled()
    }

    fun onPicChosen(path: String) {
        choosePic(path)
    }

    fun loadTypes() {
        types.postValue(typeOptions)
    }

    fun setContentLength(length: Int) {
        contentLength.value = length
        updateSubmitEnabled()
    }

    fun submit(content: String?) {
        // The same five-character minimum as updateSubmitEnabled is checked again here before
        // sending.
        if(content.isNullOrEmpty() || content.length < 5) {
            message.postValue("请完整填写反馈内容")
            return
        }

        val typeIds = ArrayList<Long>()
        types.value?.forEach { type ->
            if(type.selected) {
                typeIds.add(type.id)
            }
        }

        if(typeIds.isNullOrEmpty()) {
            message.postValue("请完整填写反馈内容")
            return
        }

        val picIds = ArrayList<Long>()
        pictures.forEach { item ->
            item.pic?.let { pic ->
                if(pic.id != 0L) {
                    picIds.add(pic.id)
                }
            }
        }

        viewModelScope.launch {
            state.setState(6)
            // Gson turns the id lists into JSON arrays, for example [2] and [15, 17].
            val typeIdsJson = Gson().toJson(typeIds)
            val picIdsJson = Gson().toJson(picIds)
            val res = CommonRepository.instance.postFeedbackContent(typeIdsJson, content, picIdsJson)
            if(res.isSuccess()) {
                res.value?.let {
                    submitSuccess.postValue(true)
                }
            }
            res.exception?.let {
                message.postValue(it.msg)
            }
            state.setState(7)
        }
    }

    fun removePicture(position: Int) {
        pictures.removeAt(position)
        refreshPictures()
    }

    fun choosePic(path: String) {
        viewModelScope.launch {
            val item = Item(QuestionFeedbackPic.Data(0, "", path), true)
            // New pictures go to the front, so adding to [p1, p2, empty] gives four items and the
            // last one, the empty slot, is dropped.
            pictures.add(0, item)
            if(pictures.size > 3) {
                pictures.removeAt(pictures.size - 1)
            }
            pics.postValue(pictures)
            val file = File(path)
            val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
            val part = MultipartBody.Part.createFormData("image", file.name, requestFile)

            val res = CourseRepository.instance.uploadQuestionFeedbackPic(part)
            if(res.isSuccess()) {
                res.value?.let {
                    // Items are matched by local path because the item was created with id 0 and
                    // an empty url.
                    pictures.forEach { item ->
                        if(item.pic?.localPath == path) {
                            item.setUploading(false)
                            item.pic?.id = it.data.id
                            item.pic?.url = it.data.url
                        }
                    }
                }
            }

            res.exception?.let {
                // On failure every item with this path is removed, and refreshPictures restores
                // the add slot if one is needed.
                val iterator = pictures.iterator()
                while(iterator.hasNext()) {
                    if(iterator.next().pic?.localPath == path) {
                        iterator.remove()
                    }
                }
                refreshPictures()
            }
            pics.postValue(pictures)
        }
    }
}
