/*
 * Base fragment that gives subclasses a photo picker wrapped in a permission-checking proxy, plus
 * empty result callbacks to override. The fragment is both the picker's result listener and the
 * proxy's invoke listener. Create, activity-result and saved-state events reach the picker before
 * the base class. A call held back by a WAIT answer is stored and passed to PermissionManager
 * together with the host activity once permission results come in.
 */
package com.belvatia.activity.photopicker.app

import android.content.Intent
import android.os.Bundle

import com.belvatia.activity.photopicker.model.InvokeParam
import com.belvatia.activity.photopicker.model.TContextWrap
import com.belvatia.activity.photopicker.model.TResult
import com.belvatia.activity.photopicker.permission.InvokeListener
import com.belvatia.activity.photopicker.permission.PermissionManager
import com.belvatia.activity.photopicker.permission.TakePhotoInvocationHandler
import com.belvatia.activity.ui.base.BaseFragment

abstract class PhotoPickerFragment : BaseFragment(), PhotoPicker.TakeResultListener,
    InvokeListener {

    /**
     * Holds the call whose permission check answered WAIT until the permission result arrives.
     */
    private var invokeParam: InvokeParam? = null
    private var photoPickerInstance: PhotoPicker? = null


    // Lazily created proxy that routes calls through the permission check
    val photoPicker: PhotoPicker
        get() {
            // Built on first read from a PhotoPickerImpl reporting to this fragment, wrapped by
            // TakePhotoInvocationHandler bound to this fragment, then reused.
            if (photoPickerInstance == null) {
                photoPickerInstance =
                    TakePhotoInvocationHandler.of(this).bind(PhotoPickerImpl(this, this)) as PhotoPicker
            }
            return photoPickerInstance!!
        }

    /**
     * Checks permissions for the intercepted call's method against this fragment's context and
     * returns the answer to the proxy.
     */
    override fun invoke(invokeParam: InvokeParam): PermissionManager.TPermissionType {
        val permissionType =
            PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.method!!)
        if (PermissionManager.TPermissionType.WAIT == permissionType) {
            this.invokeParam = invokeParam
        }
        return permissionType
    }

    /**
     * Empty defaults; subclasses override the outcomes they need.
     */
    override fun takeSuccess(result: TResult) {

    }

    override fun takeFail(result: TResult?, msg: String) {

    }

    override fun takeCancel() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reading photoPicker here creates the proxy and gives it the saved bundle before the base
        // fragment handles it.
        photoPicker.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        photoPicker.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        photoPicker.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The raw result is turned into a permission type before any stored call is handled.
        val permissionType = com.belvatia.activity.photopicker.permission.PermissionManager.onRequestPermissionsResult(
            requestCode,
            permissions as Array<String>?,
            grantResults!!
        )
        // A local copy keeps the null check and the call on the same value; a detached fragment
        // has no activity.
        val activity = activity
        // Both a stored waiting call and an attached activity are required; otherwise the result
        // is ignored.
        if (invokeParam != null && activity != null) {
            PermissionManager.handlePermissionsResult(activity, permissionType, invokeParam!!,this)
        }
    }

}
