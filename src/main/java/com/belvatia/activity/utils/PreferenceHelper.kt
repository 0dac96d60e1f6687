/*
 * Reads and writes strings in the shared-preferences file xxb, opened with mode 0.
 */
package com.belvatia.activity.utils

import android.content.Context

object PreferenceHelper {

    fun getPreference(context: Context, key: String, defaultValue: String?): String {
        val preference = context.getSharedPreferences("xxb", 0)
        // A null default becomes an empty string, so the result is never null.
        val re = preference.getString(key, defaultValue ?: "")
        return re ?: ""
    }

    fun putPreference(context: Context, key: String, value: String): Boolean {
        val preference = context.getSharedPreferences("xxb", 0)
        val editor = preference.edit()
        editor.putString(key, value)
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit()
    }


}
