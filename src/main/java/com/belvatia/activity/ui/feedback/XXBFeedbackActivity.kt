/*
 * Drives a feedback form where the user picks a feedback type, writes a description, attaches
 * pictures and submits. The activity forwards each input to XXBFeedbackVM: type taps, text length,
 * picked or deleted pictures and the submit tap. It then redraws from the view model's LiveData:
 * types and pics refill the two adapters, contentLength drives the counter, submitEnabled sets the
 * button colour, and submitSuccess opens XXBFeedbackCompleteActivity and closes this screen. The
 * view model is created after the listeners are set up, which works because those listeners only
 * touch it on user action.
 */
package com.belvatia.activity.ui.feedback

import android.Manifest
import android.content.Intent
import android.graphics.Color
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
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.extensions.defaultUiObserve
import com.belvatia.activity.extensions.requestPermissionsInActivity
import com.belvatia.activity.extensions.setSafeOnItemClickListener
import com.belvatia.activity.photopicker.app.PhotoPickerActivity
import com.belvatia.activity.photopicker.model.TResult
import com.belvatia.activity.utils.FileStorageHelper
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.activity_xxb_feed_back.*
import android.net.Uri
import java.io.File

class XXBFeedbackActivity : PhotoPickerActivity() {
    private lateinit var viewmodel: XXBFeedbackVM

    private val typeAdapter =
        XXBFeedbackTypeAdapter(mutableListOf())

    /**
     * The delete callback runs only on a tap, after onCreate has assigned the lateinit viewmodel,
     * and the row disappears only when the pics observer replaces the list.
     */
    private val picAdapter = XXBFeedbackPicAdapter(mutableListOf(),
        object : XXBFeedbackPicAdapter.DeleteListener {
            override fun onDelete(position: Int) {
                viewmodel.removePicture(position)
            }
        })

    override fun enableMultiStatus(): Boolean {
        return true
    }

    /**
     * Resizes the window when the soft keyboard opens, instead of panning it.
     */
    override fun softInputMode(): Int {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("用户建议反馈页")
        setToolbarTitle("问题反馈")
        initViews()
        initViewModel()
    }

    override fun provideLayout(): Int {
        return R.layout.activity_xxb_feed_back
    }

    override fun enableShadow(): Boolean {
        return false
    }

    private fun initViews() {
        // Retry repeats the same type request that onCreate makes.
        setRetryClickListener(View.OnClickListener {
            viewmodel.loadTypes()
        })

        choices_rv.layoutManager = LinearLayoutManager(this)
        choices_rv.adapter = typeAdapter
        // The adapter's selection is not changed here: the view model updates the types, and the
        // types observer redraws them.
        typeAdapter.setOnItemClickListener { _, view, position ->
            typeAdapter.getItem(position)?.let {
                viewmodel.selectType(it)
            }
        }

        // Only the add tile, whose pic is null, opens the picker, and taps on an attached picture
        // do nothing here.
        picAdapter.setSafeOnItemClickListener { _, view, position ->
            picAdapter.getItem(position)?.let {
                if (it.pic == null) {
                    //click add item
                    showPhotoPickerDialog()
                }
            }
        }
        comment_pic_rv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        comment_pic_rv.adapter = picAdapter

        content_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as 0 characters.
                viewmodel.setContentLength(s?.length ?: 0)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // Submit is called whatever submitEnabled is, and only the button colour reflects that
        // state, so the view model decides whether anything is sent.
        submit_csb.setOnClickListener { viewmodel.submit(content_et.text?.toString()) }
    }

    private fun initViewModel() {
        viewmodel = ViewModelProvider(this).get(XXBFeedbackVM::class.java).also {
            defaultUiObserve(it)
        }

        // A null or empty list is ignored, so a failed reload keeps the types already shown.
        viewmodel.types.observe(this, Observer { types ->
            if (!types.isNullOrEmpty()) {
                typeAdapter.replaceData(types)
            }
        })

        viewmodel.pics.observe(this, Observer { items ->
            picAdapter.replaceData(items)
        })

        // The 500 is only displayed text, and nothing here caps the input.
        viewmodel.contentLength.observe(this, Observer { count ->
            content_count_tv.text = "$count/500"
        })

        viewmodel.submitEnabled.observe(this, Observer { enabled ->
            if (enabled) {
                submit_csb.setFillColor(Color.parseColor("#3BA1FF"))
            } else {
                submit_csb.setFillColor(Color.parseColor("#D5DBE0"))
            }
        })

        viewmodel.submitSuccess.observe(this, Observer {
            Intent(this, XXBFeedbackCompleteActivity::class.java).also {
                startActivity(it)
            }
            // Finishing right after starting the complete screen means Back from it does not
            // return to the filled form.
            finish()
        })

        viewmodel.loadTypes()

        // A screenshot path passed in by the caller is attached at start through onPicChosen, and
        // a missing or empty path adds nothing.
        intent.getStringExtra("screenshotPath")?.also {
            if (it.isNotEmpty()) {
                viewmodel.onPicChosen(it)
            }
        }
    }

    /**
     * Camera and gallery results both arrive here and go to choosePic by originalPath, and a
     * result without an image or path is dropped.
     */
    override fun takeSuccess(result: TResult) {
        result.image?.originalPath?.also {
            viewmodel.choosePic(it)
        }
    }

    override fun takeCancel() {
        toast("取消选择图片")
    }

    private fun showPhotoPickerDialog() {
        val choices = arrayListOf<com.flyco.dialog.a.a>()
        choices.add(com.flyco.dialog.a.a("拍照", 0))
        choices.add(com.flyco.dialog.a.a("从相册中选择", 0))

        val dialog = com.flyco.dialog.d.a(this, choices, null)
        with(dialog) {
            a(false)
            c(ContextCompat.getColor(this@XXBFeedbackActivity, R.color.colorPrimaryText))
            b(ContextCompat.getColor(this@XXBFeedbackActivity, R.color.divider))
            a(ContextCompat.getColor(this@XXBFeedbackActivity, R.color.blue))
        }
        dialog.show()

        dialog.a(object : com.flyco.dialog.b.a {
            override fun a(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                dialog.dismiss()
                // Camera and storage permissions are requested together with a rationale, and the
                // picker is started only from grantedCallback.
                requestPermissionsInActivity(
                    listOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), "使用反馈图片功能，学宝\"反馈\"功能需要申请设备的\"拍照\"和\"存储\"权限，以拍摄图片并保存于设备或者选取本地图片。", grantedCallback = {
                        val cropFile = File(
                            FileStorageHelper.imageDirectory,
                            "/temp/${System.currentTimeMillis()}.jpg"
                        )

                        if (!cropFile.parentFile.exists()) {
                            // The capture target is a new file named by the current time in a temp
                            // folder under imageDirectory, and the folder is created first if
                            // missing.
                            cropFile.parentFile.mkdirs()
                        }

                        val cropUri = Uri.fromFile(cropFile)

                        when (position) {
                            //from capture
                            0 -> {
                                // Position 0 captures into cropUri, position 1 picks from the
                                // gallery without it, and any other position starts nothing.
                                photoPicker.onPickFromCapture(cropUri)
                            }
                            //from gallery
                            1 -> {
                                photoPicker.onPickFromGallery()
                            }
                        }
                    }
                )
            }
        })
    }

}
