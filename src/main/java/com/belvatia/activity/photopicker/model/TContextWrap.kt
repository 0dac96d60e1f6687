package com.belvatia.activity.photopicker.model

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * The screen a picker works for: an activity, or a fragment and its activity. Requests started
 * through it come back to that screen's onActivityResult / onRequestPermissionsResult.
 */
class TContextWrap private constructor(val activity: Activity, val fragment: Fragment?) {

    fun startActivityForResult(intent: Intent, requestCode: Int) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivityForResult(intent, requestCode)
        }
    }

    fun requestPermissions(permissions: Array<String>, requestCode: Int) {
        if (fragment != null) {
            fragment.requestPermissions(permissions, requestCode)
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }
    }

    companion object {
        fun of(activity: Activity) = TContextWrap(activity, null)

        fun of(fragment: Fragment) = TContextWrap(fragment.requireActivity(), fragment)
    }
}
