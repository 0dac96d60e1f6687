/*
 * Lets the user report a problem with a question by choosing a feedback type, writing text,
 * attaching photos and submitting. The screen draws its state from QuestionFeedbackVM, built with
 * the qid extra, through LiveData observers, and passes every user action back to it: type taps go
 * to selectType, text edits to setContentLength, picked photos to choosePic, deletes to removePic
 * and the button to submit. onCreate runs initViews before observeViewModel because the observers
 * write into the adapters and views that initViews sets up.
 */
package com.belvatia.activity.ui.feedback.question

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvatia.activity.AppLike
import com.belvatia.activity.extensions.defaultUiObserve
import com.belvatia.activity.extensions.requestPermissionsInActivity
import com.belvatia.activity.extensions.setSafeOnItemClickListener
import com.belvatia.activity.photopicker.app.PhotoPickerActivity
import com.belvatia.activity.photopicker.model.TResult
import com.belvatia.activity.utils.FileStorageHelper
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.activity_question_feed_back.*
import java.io.File

class QuestionFeedbackActivity : PhotoPickerActivity() {

    companion object {
        private const val KEY_QID = "qid"
    }

    private lateinit var viewmodel: QuestionFeedbackVM

    private val typeAdapter = QuestionFeedbackTypeAdapter(mutableListOf())

    /**
     * The position comes from the row's holder, so it indexes the list last pushed in through
     * getPics().
     */
    private val picAdapter = QuestionFeedbackPicAdapter(mutableListOf(), object : QuestionFeedbackPicAdapter.OnDeleteListener {
        override fun onDelete(position: Int) {
            viewmodel.removePic(position)
        }
    })

    /**
     * Shows a two-entry chooser; the tapped index selects capture or gallery only after the
     * permission request is granted.
     */
    private fun showPhotoPickerDialog() {
        val dialogList = ArrayList<com.flyco.dialog.a.a_2>()
        dialogList.add(com.flyco.dialog.a.a_2("拍照", 0))
        dialogList.add(com.flyco.dialog.a.a_2("从相册中选择", 0))

        val dialog = com.flyco.dialog.d.a_2(this, dialogList, null)
        dialog.a(false)
        dialog.c(ContextCompat.getColor(this, R.color.colorPrimaryText))
        dialog.b(ContextCompat.getColor(this, R.color.divider))
        dialog.a(ContextCompat.getColor(this, R.color.blue))

        dialog.show()
        dialog.a(object : com.flyco.dialog.b.a_2 {
            override fun a(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                dialog.dismiss()
                // Both permissions are requested for either choice because the two choices share
                // one grant callback.
                val permissions = listOf(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                requestPermissionsInActivity(
                        permissions, "使用反馈图片功能，${AppLike.instance.appLabel}\"反馈\"功能需要申请设备的\"拍照\"和\"存储\"权限，以拍摄图片并保存于设备或者选取本地图片。",
                        grantedCallback = {
                            val tmpFile = File(FileStorageHelper.imageDirectory, "/temp/${System.currentTimeMillis()}.jpg")
                            if (!tmpFile.parentFile.exists()) {
                                // The temp folder may not exist on first use; the timestamped file
                                // inside it is the capture target.
                                tmpFile.parentFile.mkdirs()
                            }
                            val imageUri = Uri.fromFile(tmpFile)
                            // 0: take a photo, 1: pick from the gallery
                            when (position) {
                                0 -> photoPicker.onPickFromCapture(imageUri)
                                // The gallery branch does not use imageUri; only capture writes to
                                // the temp file.
                                1 -> photoPicker.onPickFromGallery()
                                else -> {
                                }
                            }
                        })
            }
        })
    }

    private fun initViews() {
        setRetryClickListener(View.OnClickListener { viewmodel.loadChoices() })

        choices_rv.layoutManager = LinearLayoutManager(this)
        choices_rv.adapter = typeAdapter
        // The tap goes to the view model; the type list on screen changes only through the choices
        // observer.
        typeAdapter.setOnItemClickListener { _, _, position ->
            typeAdapter.getItem(position)?.let {
                viewmodel.selectType(it)
            }
        }

        // Only the add tile, whose picData is null, opens the picker; taps on existing photos do
        // nothing here.
        picAdapter.setSafeOnItemClickListener { _, _, position ->
            picAdapter.getItem(position)?.also {
                if (it.picData == null) {
                    showPhotoPickerDialog()
                }
            }
        }
        comment_pic_rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        comment_pic_rv.adapter = picAdapter

        content_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only the final length is forwarded; the counter label is updated from
                // getContentLength, not here.
                viewmodel.setContentLength(s?.length ?: 0)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // The safe call passes null to submit when the field has no text.
        submit_csb.setOnClickListener { viewmodel.submit(content_et.text?.toString()) }
    }

    private fun observeViewModel() {
        // A missing extra yields -1, which is handed to the factory unchanged.
        val factory = QuestionFeedbackVMFactory(intent.getIntExtra(QuestionFeedbackActivity.KEY_QID, -1))
        val vm = ViewModelProvider(this, factory).get(QuestionFeedbackVM::class.java).apply {
            defaultUiObserve(this)
            choices.observe(this@QuestionFeedbackActivity, Observer {
                // Null or empty lists are ignored, so a failed or empty load leaves the types
                // already shown in place.
                if (it.isNullOrEmpty()) return@Observer
                typeAdapter.replaceData(it)
            })
            getPics().observe(this@QuestionFeedbackActivity, Observer {
                picAdapter.replaceData(it)
            })
            getContentLength().observe(this@QuestionFeedbackActivity, Observer {
                // With 37 characters this shows 37/500; 500 is a fixed denominator in this label.
                content_count_tv.text = "$it/500"
            })
            // Only the fill color tracks the submittable state; clicks still reach submit either
            // way.
            getSubmittable().observe(this@QuestionFeedbackActivity, Observer {
                if (it) {
                    submit_csb.fillColor = Color.parseColor("#3BA1FF")
                } else {
                    submit_csb.fillColor = Color.parseColor("#D5DBE0")
                }
            })
            // Any emission counts as success: the caller gets RESULT_OK and the screen closes.
            getSubmitSuccess().observe(this@QuestionFeedbackActivity, Observer {
                setResult(Activity.RESULT_OK)
                finish()
            })

            loadChoices()
        }
        // The listeners set up in initViews read this lateinit field, so an event that reached
        // them before this assignment would throw.
        viewmodel = vm
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle("题目反馈")
        initViews()
        observeViewModel()
    }

    override fun enableShadow(): Boolean = false

    override fun softInputMode(): Int {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    }

    override fun provideLayout(): Int = R.layout.activity_question_feed_back

    override fun takeCancel() {
        // The picker base calls this when the user backs out without a result.
        toast("取消选择图片")
    }

    override fun takeSuccess(result: TResult) {
        // Only the original path is forwarded; a result with no image or no path is dropped.
        result.image?.originalPath?.also {
            viewmodel.choosePic(it)
        }
    }

    override fun enableMultiStatus(): Boolean = true
}
