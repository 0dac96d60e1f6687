/*
 * Declares the profile actions the screen can request, plus forwarding of activity results that
 * carry edited values.
 */
package com.belvatia.activity.ui.personal

import android.content.Intent

import com.belvatia.activity.ui.base.Startable

interface PersonalPresenterContract : Startable {

    fun loadProfile()

    fun changeGender(gender: String)

    fun uploadAvatar(path: String)

    fun changeGrade(grade: String)

    fun checkPhoneBinding()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
