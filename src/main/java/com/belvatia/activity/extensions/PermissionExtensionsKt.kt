/*
 * Wraps PermissionX for fragments and activities. If every requested permission is already
 * granted, the granted callback runs at once. Otherwise a MessageDialog asks first, and only its
 * right button starts the PermissionX request. Denials that can be asked again get a
 * PermissionExplainDialog with the request message, while permanent denials get a settings prompt
 * naming the denied permission groups. The fragment and activity versions follow the same flow and
 * differ in their guards and in the wording of the settings dialog.
 */
package com.belvatia.activity.extensions

import android.Manifest
import android.content.Context
import android.os.Build
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.activity.widget.dialog.PermissionExplainDialog
import com.permissionx.guolindev.PermissionX

fun joinPermissionGroupLabels(context: Context, permissions: List<String>): String {
    return buildPermissionGroupLabels(context, permissions)
}

/**
 * Each permission's group is looked up by the API level rule, and each distinct group adds its
 * label plus the separator; permissions with no group are skipped. For example, two permissions
 * sharing one group plus one in another group build "A、B、", which is returned as "A、B". An empty
 * list returns an empty string.
 */
private fun buildPermissionGroupLabels(context: Context, permissions: List<String>): String {
    val sb = StringBuilder()
    val groups = HashSet<String?>()
    // API Q uses PermissionX's Q lookup and API R and later use its R lookup; lower levels read
    // the group from PermissionInfo.
    val apiLv = Build.VERSION.SDK_INT
    permissions.forEach { permission ->
        val group = when (apiLv) {
            Build.VERSION_CODES.Q -> com.permissionx.guolindev.dialog.permissionMapOnQ[permission]
            Build.VERSION_CODES.R -> com.permissionx.guolindev.dialog.permissionMapOnR[permission]
            else -> if (apiLv > Build.VERSION_CODES.R) {
                com.permissionx.guolindev.dialog.permissionMapOnR[permission]
            } else {
                context.packageManager.getPermissionInfo(permission, 0).group
            }
        }
        // The set keeps a group's label from appearing twice when several permissions share that
        // group.
        if (group != null && !groups.contains(group)) {
            val groupInfo = context.packageManager.getPermissionGroupInfo(group, 0)
            val label = context.getString(groupInfo.labelRes)
            sb.append(label).append("、")
            groups.add(group)
        }
    }
    // drop the trailing separator
    return if (sb.isEmpty()) "" else sb.substring(0, sb.length - 1)
}

/**
 * An empty list counts as all granted. return@forEach only leaves the current lambda call, so
 * later permissions are still checked, but granted never goes back to true.
 */
fun hasAllPermissions(context: Context, permissions: List<String>): Boolean {
    var granted = true
    permissions.forEach {
        if (!PermissionX.isGranted(context, it)) {
            granted = false
            return@forEach
        }
    }
    return granted
}

/**
 * permissions - 请求授权范围；requestMessage - 申请介绍提示文案；featureName - 适用功能名称；
 * grantedCallback - 授权成功回调；deniedCallback - 授权失败回调；cancelCallback - 授权取消回调；
 */
fun Fragment.requestPermissionsInFragment(
    permissions: List<String>,
    requestMessage: String,
    featureName: String? = null,
    grantedCallback: (() -> Unit)? = null,
    deniedCallback: ((deniedList: List<String>) -> Unit)? = null,
    cancelCallback: (() -> Unit)? = null
) {
    // Without an attached context, or with a finishing or destroyed activity, no dialog is shown
    // and no callback runs.
    if (this.context == null) {
        return
    }
    if (this.activity?.isFinishing == true || this.activity?.isDestroyed == true) {
        return
    }
    // Fast path: no dialog is shown and the granted callback fires synchronously, after the IMEI
    // report when READ_PHONE_STATE was requested.
    if (hasAllPermissions(this.context!!, permissions)) {
        if (permissions.contains(Manifest.permission.READ_PHONE_STATE))
            SensorsTracker.reportImei()
        grantedCallback?.invoke()
        return
    }

    // This listener is built here but only runs when the user taps the right button of the dialog
    // below, so PermissionX does not start until the user agrees.
    val grantingListener = View.OnClickListener {
        PermissionX.init(this)
            .permissions(permissions)
            .onExplainRequestReason { explainScope, deniedList, _ ->
                val dialog = PermissionExplainDialog(this.context!!).apply {
                    setMessage(requestMessage)
                    setPermissions(deniedList)
                }
                explainScope.showRequestReasonDialog(dialog)
            }
            .onForwardToSettings { forwardScope, deniedList ->
                val dialog = PermissionExplainDialog(this.context!!)
                val permissionGroupLabels = joinPermissionGroupLabels(this.context!!, deniedList)
                // With no featureName, the name is left out and the message still ends with the
                // fixed suffix.
                val message = "请在\"设置-应用-${AppLike.instance.appLabel}-权限\"中开启" +
                        permissionGroupLabels + "权限，以正常使用" + (if (!featureName.isNullOrEmpty()) {
                    featureName
                } else {
                    ""
                }) + "功能"
                dialog.setMessage(message)
                dialog.setRightText("去设置")
                dialog.setPermissions(deniedList)
                forwardScope.showForwardToSettingsDialog(dialog)
            }
            .request { allGranted, grantedList, deniedList ->
                if (grantedList.contains(Manifest.permission.READ_PHONE_STATE) &&
                    permissions.contains(Manifest.permission.READ_PHONE_STATE)
                ) {
                    SensorsTracker.reportImei()
                }
                // A partial grant counts as a denial, and the denied callback receives the denied
                // list.
                if (allGranted) {
                    grantedCallback?.invoke()
                } else {
                    deniedCallback?.invoke(deniedList)
                }
            }
    }

    val dialog = MessageDialog(this.activity!!)
    dialog.setTitle("授权提示")
    dialog.setMessage(requestMessage)
    // Declining here never starts PermissionX; only cancelCallback runs, not deniedCallback.
    dialog.setLeftButton("拒绝") {
        cancelCallback?.invoke()
    }
    dialog.setRightButton("去授权", grantingListener)
    dialog.show()
}

fun FragmentActivity.requestPermissionsInActivity(
    permissions: List<String>,
    requestMessage: String,
    featureName: String? = null,
    grantedCallback: (() -> Unit)? = null,
    deniedCallback: ((deniedList: List<String>) -> Unit)? = null,
    cancelCallback: (() -> Unit)? = null
) {
    // Same flow as the fragment version, guarded by this activity's own state.
    if (this.isFinishing || this.isDestroyed) {
        return
    }
    if (hasAllPermissions(this, permissions)) {
        if (permissions.contains(Manifest.permission.READ_PHONE_STATE))
            SensorsTracker.reportImei()
        grantedCallback?.invoke()
        return
    }

    val grantingListener = View.OnClickListener {
        PermissionX.init(this)
            .permissions(permissions)
            .onExplainRequestReason { explainScope, deniedList, _ ->
                val dialog = PermissionExplainDialog(this).apply {
                    setMessage(requestMessage)
                    setPermissions(deniedList)
                }
                explainScope.showRequestReasonDialog(dialog)
            }
            .onForwardToSettings { forwardScope, deniedList ->
                val dialog = PermissionExplainDialog(this)
                val permissionGroupLabels =
                    joinPermissionGroupLabels(this, deniedList)
                // Unlike the fragment version, the settings dialog gets a title, which is only the
                // fixed suffix when featureName is missing.
                dialog.setTitle(
                    (if (!featureName.isNullOrEmpty()) {
                        featureName
                    } else {
                        ""
                    }) + "权限被禁用"
                )
                val message = "请在\"设置-应用-${AppLike.instance.appLabel}-权限\"中开启" +
                        permissionGroupLabels + "权限，以正常使用" +
                        (if (!featureName.isNullOrEmpty()) {
                            featureName
                        } else {
                            "此"
                        }) + "功能"
                dialog.setMessage(message)
                dialog.setRightText("去设置")
                dialog.setPermissions(deniedList)
                forwardScope.showForwardToSettingsDialog(dialog)
            }
            .request { allGranted, grantedList, deniedList ->
                if (grantedList.contains(Manifest.permission.READ_PHONE_STATE) &&
                    permissions.contains(Manifest.permission.READ_PHONE_STATE)
                ) {
                    SensorsTracker.reportImei()
                }
                if (allGranted) {
                    grantedCallback?.invoke()
                } else {
                    deniedCallback?.invoke(deniedList)
                }
            }
    }

    val dialog = MessageDialog(this)
    dialog.setTitle("授权提示")
    dialog.setMessage(requestMessage)
    dialog.setLeftButton("拒绝") {
        cancelCallback?.invoke()
    }
    dialog.setRightButton("去授权", grantingListener)
    dialog.show()
}
