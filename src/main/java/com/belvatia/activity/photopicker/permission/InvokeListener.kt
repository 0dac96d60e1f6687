package com.belvatia.activity.photopicker.permission

import com.belvatia.activity.photopicker.model.InvokeParam

/**
 * Asked before every call on the picker proxy whether that call may run now.
 */
interface InvokeListener {
    fun invoke(invokeParam: InvokeParam): PermissionManager.TPermissionType
}
