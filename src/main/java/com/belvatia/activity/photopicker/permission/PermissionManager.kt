package com.belvatia.activity.photopicker.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.belvatia.activity.photopicker.app.PhotoPicker
import com.belvatia.activity.photopicker.model.InvokeParam
import com.belvatia.activity.photopicker.model.TContextWrap
import java.lang.reflect.Method

/**
 * The permissions the picker's calls need: taking a photo needs the camera and storage, picking
 * from the gallery needs storage; the other calls need none.
 */
object PermissionManager {

    enum class TPermissionType(val stringValue: String) {
        GRANTED("已获取权限"),
        DENIED("未获取权限"),
        WAIT("等待获取权限"),
        NOT_NEED("无需获取权限"),
        ONLY_CAMERA_DENIED("没有拍照权限"),
        ONLY_STORAGE_DENIED("没有读写SD卡权限")
    }

    const val REQUEST_CODE = 2000

    private val CAMERA_AND_STORAGE = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private val STORAGE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun permissionsOf(method: Method): Array<String>? = when {
        method.name.startsWith("onPickFromCapture") -> CAMERA_AND_STORAGE
        method.name.startsWith("onPickFromGallery") -> STORAGE
        else -> null
    }

    /**
     * GRANTED when the call's permissions are held, NOT_NEED when it needs none; otherwise the
     * missing ones are requested and the answer is WAIT.
     */
    fun checkPermission(contextWrap: TContextWrap, method: Method): TPermissionType {
        val needed = permissionsOf(method) ?: return TPermissionType.NOT_NEED
        val missing = needed.filter {
            ContextCompat.checkSelfPermission(contextWrap.activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return TPermissionType.GRANTED
        contextWrap.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
        return TPermissionType.WAIT
    }

    /**
     * Reads the answer to a request made by checkPermission; other requests are NOT_NEED.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray): TPermissionType {
        if (requestCode != REQUEST_CODE || permissions == null) return TPermissionType.NOT_NEED
        var cameraDenied = false
        var storageDenied = false
        permissions.forEachIndexed { index, permission ->
            if (grantResults.getOrNull(index) != PackageManager.PERMISSION_GRANTED) {
                if (permission == Manifest.permission.CAMERA) cameraDenied = true else storageDenied = true
            }
        }
        return when {
            cameraDenied && storageDenied -> TPermissionType.DENIED
            cameraDenied -> TPermissionType.ONLY_CAMERA_DENIED
            storageDenied -> TPermissionType.ONLY_STORAGE_DENIED
            else -> TPermissionType.GRANTED
        }
    }

    /**
     * Granted: the waiting call is made again. Denied: the listener hears that the pick failed.
     */
    fun handlePermissionsResult(
        activity: Activity,
        type: TPermissionType,
        invokeParam: InvokeParam,
        listener: PhotoPicker.TakeResultListener
    ) {
        when (type) {
            TPermissionType.GRANTED -> {
                val method = invokeParam.method ?: return
                val args = invokeParam.args ?: emptyArray()
                method.invoke(invokeParam.proxy, *args)
            }
            TPermissionType.DENIED, TPermissionType.ONLY_CAMERA_DENIED, TPermissionType.ONLY_STORAGE_DENIED -> {
                if (!activity.isFinishing) listener.takeFail(null, type.stringValue)
            }
            else -> {
            }
        }
    }
}
