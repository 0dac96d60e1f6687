/*
 * Shows and edits the user's profile screen: avatar, gender, name, grade, phone and parent
 * binding. The activity acts as the view for a PersonalPresenter created in onCreate, and the
 * presenter fills the rows by calling back the show methods. Gender and avatar choices are shown
 * on screen at once, before the presenter is asked to save them. An avatar pick needs camera and
 * storage permission first, then goes through the photo picker with a square crop, then reaches
 * takeSuccess, which displays the image and uploads it. Activity results go to the superclass
 * first and then to the presenter.
 */
package com.belvatia.activity.ui.personal

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import com.belvatia.activity.AppLike
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.extensions.requestPermissionsInActivity
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.photopicker.app.PhotoPickerActivity
import com.belvatia.activity.photopicker.model.CropOptions
import com.belvatia.activity.photopicker.model.TResult
import com.belvatia.activity.utils.FileStorageHelper
import com.belvatia.activity.utils.JumpUtils
import com.belvatia.activity.widget.dialog.GradeSelectDialog
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.activity_personal.*
import java.io.File

class PersonalActivity: PhotoPickerActivity(), PersonalView {

    companion object {
        /**
         * Does nothing when the context is null, so callers can pass a possibly detached context.
         */
        fun start(context: Context?) {
            context?.run {
                startActivity(Intent(context, PersonalActivity::class.java))
            }
        }
    }

    /**
     * Nullable because it is only assigned in onCreate, so every call through it uses a safe call.
     */
    private var presenter: PersonalPresenterContract? = null

    override fun provideLayout(): Int = R.layout.activity_personal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("个人信息页")
        setToolbarTitle("个人信息")
        // Shows the loading state before the presenter starts, so the screen stays in loading
        // until the presenter's results arrive.
        showContentLoading()
        // The activity is passed twice, as the context and as the PersonalView that receives
        // results.
        presenter = PersonalPresenter(this, this)
        presenter?.start()

        rl_avatar.setOnClickListener {
            showPhotoPickerDialog()
        }
        iiv_gender.setOnClickListener {
            showGenderDialog()
        }
        iiv_name.setOnClickListener {
            // Passes the name currently shown, or an empty string if there is none, so the edit
            // screen starts from the displayed value.
            ChangeNameActivity.start(this, iiv_name.getRightLabel()?:"", 112)
        }
        iiv_grade.setOnClickListener {
            showGradeDialog()
        }
        iiv_phone.setOnClickListener {
            presenter?.checkPhoneBinding()
        }
        iiv_parent.setOnClickListener {
            JumpUtils.route(this, ConfigStore.bindParentPath.orEmpty())
        }
        //隐藏年级切换
        iiv_grade.visibility = View.GONE
        // Called after every click listener is attached and after start, so the profile is
        // requested last in setup.
        presenter?.loadProfile()
    }

    private fun showGradeDialog() {
        val dialog = GradeSelectDialog(this)
        dialog.setListener(object : GradeSelectDialog.GradeSelectListener {
            override fun onGradeSelected(grade: String) {
                presenter?.changeGrade(grade)
            }
        })
        dialog.show()
    }

    override fun showGrade(grade: String?) {
        iiv_grade.setRightLabel(grade)
    }

    override fun showPhone(phone: String?) {
        iiv_phone.setRightLabel(phone)
    }

    private fun showPhotoPickerDialog() {
        val entries = arrayListOf(com.flyco.dialog.a.a_2("拍照", 0), com.flyco.dialog.a.a_2("从相册中选择", 0))
        val dialog = com.flyco.dialog.d.a_2(this, entries, null)
        dialog.a(false)
        dialog.c(ContextCompat.getColor(this, R.color.colorPrimaryText))
        dialog.b(ContextCompat.getColor(this, R.color.divider))
        dialog.a(ContextCompat.getColor(this, R.color.blue))
        dialog.show()
        dialog.a(object : com.flyco.dialog.b.a_2 {
            override fun a(adapterView: AdapterView<*>?, v: View?, postion: Int, id: Long) {
                dialog.dismiss()
                // Both permissions are requested together, and the pick only goes ahead in
                // grantedCallback, so a denial leaves the avatar unchanged.
                requestPermissionsInActivity(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), "为了您更好的学习，学宝\"修改头像\"功能需要申请设备的\"拍照\"和\"存储\"权限，以拍摄头像并保存于设备或者选取本地头像。",
                        grantedCallback = {
                            val file = File(FileStorageHelper.getCacheDirectory(AppLike.instance, true), "/temp/${System.currentTimeMillis()}.jpg")
                            if (!file.parentFile.exists()) {
                                // The temp folder may not exist yet on first use; without it the
                                // picker would have no place to write the cropped file.
                                file.parentFile.mkdirs()
                            }
                            val uri = Uri.fromFile(file)
                            when (postion) {
                                // Position 0 is the first entry, which takes a photo, and position
                                // 1 is the album. Any other position creates the file but starts
                                // no picker.
                                0 -> photoPicker.onPickFromCaptureWithCrop(uri, createCropOptions())
                                1 -> photoPicker.onPickFromGalleryWithCrop(uri, createCropOptions())
                            }
                        })
            }
        })
    }

    private fun createCropOptions(): CropOptions {
        // Aspect 500:500 makes the crop square, and the output is fixed at 500 by 500 pixels
        // whatever the source size.
        return CropOptions.Builder().setAspectX(500).setAspectY(500).setOutputX(500).setOutputY(500).create()
    }

    override fun takeSuccess(result: TResult) {
        // When the result has no image or no path, nothing is shown and nothing is uploaded.
        val imagePath = result.image?.originalPath
        if (imagePath != null) {
            // Passing a null gender selects the generic placeholder while the local file loads.
            showAvatarAndGender(imagePath, null)
            presenter?.uploadAvatar(imagePath)
        }
    }

    private fun showGenderDialog() {
        val entries = arrayListOf(com.flyco.dialog.a.a_2("男", 0), com.flyco.dialog.a.a_2("女", 0))
        val genderDialog = com.flyco.dialog.d.a_2(this, entries, null)
        genderDialog.a(false)
        genderDialog.c(ContextCompat.getColor(this, R.color.colorPrimaryText))
        genderDialog.b(ContextCompat.getColor(this, R.color.divider))
        genderDialog.a(ContextCompat.getColor(this, R.color.blue))
        genderDialog.show()
        genderDialog.a(object : com.flyco.dialog.b.a_2 {
            override fun a(adapterView: AdapterView<*>?, v: View?, postion: Int, id: Long) {
                genderDialog.dismiss()
                // The label is set before the presenter call, so the screen shows the new gender
                // even before any save result comes back.
                when (postion) {
                    0 -> {
                        showGender("男")
                        presenter?.changeGender("男")
                    }

                    1 -> {
                        showGender("女")
                        presenter?.changeGender("女")
                    }
                }
            }
        })
    }

    override fun showGender(gender: String?) {
        iiv_gender.setRightLabel(gender)
    }

    override fun showUserName(name: String?) {
        iiv_name.setRightLabel(name)
    }

    override fun showCity(city: String?) {
    }

    override fun showAvatarAndGender(avatarUrl: String?, gender: String?) {
        // Gender picks the placeholder: for example "女" gives the female image, and null or any
        // other value gives the generic holder.
        val holder = when (gender) {
            "男" -> R.mipmap.ic_user_avatar_male
            "女" -> R.mipmap.ic_user_avatar_female
            else -> R.mipmap.ic_user_avatar_holder
        }
        XXBImageLoader.instance.displayCircleImage(this, avatarUrl, iv_avatar, holder)
    }

    override fun showBindPhoneTip(required: Boolean) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The superclass runs first, so its handling of the result comes before the presenter sees
        // the same request code.
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun enableMultiStatus(): Boolean = true

    override fun showPhoneBound(bound: Boolean) {
        iiv_parent.setRightLabel(if (bound) "已绑定" else "未绑定")
    }


}
