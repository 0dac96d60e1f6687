/*
 * Holds the click and enable-state wiring for the input keyboard panel's buttons.
 * ButtonStateListener is a Boolean callback that switches the left and right arrow images between
 * their available and unavailable drawables, sets whether the arrows are clickable, and enables or
 * disables the confirm text. Each of the fifteen InputClickListener classes asks its
 * InputKeyboardPanel to open a page using the container's context and an empty string. It then
 * reports the click to SensorsData tracking. The two kinds share only the container view they are
 * built with.
 */
package com.belvatia.keyboard.input

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvatia.keyboard.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

// Switches the arrow buttons and the confirm button between their enabled and disabled look.
class ButtonStateListener(private val container: View) : (Boolean) -> Unit {

    /**
     * Because the class implements (Boolean) -> Unit, an instance can be handed to anything
     * expecting a plain Boolean callback. The call goes straight to updateButtons, so both entry
     * points behave the same.
     */
    override fun invoke(value: Boolean) {
        updateButtons(value)
    }

    /**
     * Every call looks the three views up again with findViewById, so the container must already
     * contain views with these ids. A missing id gives null, and the member access on it then
     * throws a NullPointerException.
     */
    fun updateButtons(value: Boolean) {
        container.findViewById<ImageView>(R.id.input_left_iv).setImageResource(if (value) R.drawable.keyboard_ic_input_left_available else R.drawable.keyboard_ic_input_left_unavailable)
        container.findViewById<ImageView>(R.id.input_right_iv).setImageResource(if (value) R.drawable.keyboard_ic_input_right_available else R.drawable.keyboard_ic_input_right_unavailable)
        // Without this step a disabled arrow would only look unavailable and would still react to
        // touches. Setting a click listener on the arrow after a false update turns isClickable
        // back on, because View.setOnClickListener does that.
        container.findViewById<ImageView>(R.id.input_left_iv).isClickable = value
        container.findViewById<ImageView>(R.id.input_right_iv).isClickable = value
        // The confirm text uses isEnabled rather than isClickable, so a disabled confirm ignores
        // clicks and also reports a disabled state to any state-based styling.
        container.findViewById<TextView>(R.id.input_confirm_tv).isEnabled = value
    }

}

/**
 * The context passed to openPage comes from the stored container, not from the clicked view v, so
 * the listener still works when v is null.
 */
internal class InputClickListener(private val container: View, private val panel: InputKeyboardPanel) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        panel.openPage(container.context, "")
        // Tracking runs only after openPage returns, so if openPage throws, this click is not
        // reported.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

/**
 * Behaves the same as InputClickListener: it opens the page through the panel with the container's
 * context, then reports the click.
 */
internal class InputClickListener2(private val container: View, private val panel: InputKeyboardPanel) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        panel.openPage(container.context, "")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

internal class InputClickListener3(private val container: View, private val panel: InputKeyboardPanel) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        panel.openPage(container.context, "")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

internal class InputClickListener4(private val container: View, private val panel: InputKeyboardPanel) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        panel.openPage(container.context, "")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

internal class InputClickListener5(private val container: View, private val panel: InputKeyboardPanel) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        panel.openPage(container.context, "")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

internal class InputClickListener6(private val container: View, private val panel: InputKeyboardPanel) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        panel.openPage(container.context, "")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

internal class InputClickListener7(private val container: View, private val panel: InputKeyboardPanel) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        panel.openPage(container.context, "")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

internal class InputClickListener8(private val container: View, private val panel: InputKeyboardPanel) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        panel.openPage(container.context, "")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

internal class InputClickListener9(private val container: View, private val panel: InputKeyboardPanel) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        panel.openPage(container.context, "")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

/**
 * The container and panel are fixed when the listener is constructed. Reusing one instance on
 * several views therefore always opens the page through that same panel.
 */
internal class InputClickListener10(private val container: View, private val panel: InputKeyboardPanel) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        panel.openPage(container.context, "")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

internal class InputClickListener11(private val container: View, private val panel: InputKeyboardPanel) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        panel.openPage(container.context, "")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

internal class InputClickListener12(private val container: View, private val panel: InputKeyboardPanel) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        panel.openPage(container.context, "")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

internal class InputClickListener13(private val container: View, private val panel: InputKeyboardPanel) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        panel.openPage(container.context, "")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

internal class InputClickListener14(private val container: View, private val panel: InputKeyboardPanel) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        panel.openPage(container.context, "")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

/**
 * The order is the same as in the other listeners: it opens the page first and then tracks the
 * click.
 */
internal class InputClickListener15(private val container: View, private val panel: InputKeyboardPanel) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        panel.openPage(container.context, "")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
