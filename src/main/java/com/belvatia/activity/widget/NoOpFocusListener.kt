/*
 * Audio focus listener that ignores every focus change it receives.
 */
package com.belvatia.activity.widget

import android.media.AudioManager

internal object NoOpFocusListener : AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {
    }
}
