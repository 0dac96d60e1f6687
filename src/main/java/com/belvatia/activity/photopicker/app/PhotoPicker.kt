package com.belvatia.activity.photopicker.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.belvatia.activity.photopicker.compress.CompressConfig
import com.belvatia.activity.photopicker.model.CropOptions
import com.belvatia.activity.photopicker.model.TResult
import com.belvatia.activity.photopicker.permission.PermissionManager

/**
 * Takes a photo with the camera or picks one from the gallery, optionally crops and compresses
 * it, and tells its TakeResultListener how that ended. The screen hands on its lifecycle and
 * results (onCreate, onSaveInstanceState, onActivityResult).
 */
interface PhotoPicker {

    fun onPickFromCapture(outPutUri: Uri)

    fun onPickFromCaptureWithCrop(outPutUri: Uri, options: CropOptions)

    fun onPickFromGallery()

    fun onPickFromGalleryWithCrop(outPutUri: Uri, options: CropOptions)

    fun onEnableCompress(config: CompressConfig?, showCompressDialog: Boolean)

    fun onCreate(savedInstanceState: Bundle?)

    fun onSaveInstanceState(outState: Bundle)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun permissionNotify(type: PermissionManager.TPermissionType)

    interface TakeResultListener {
        fun takeSuccess(result: TResult)

        fun takeFail(result: TResult?, msg: String)

        fun takeCancel()
    }
}
