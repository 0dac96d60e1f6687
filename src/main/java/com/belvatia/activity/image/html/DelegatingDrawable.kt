package com.belvatia.activity.image.html

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A delegating drawable that will forward [Drawable] drawing calls
 * to an interior drawable instance; this allows the drawable references to
 * be "hooked up" to an actual drawable after the fact.
 */
class DelegatingDrawable : Drawable(), Drawable.Callback {

    private var drawable: Drawable? = null

    /**
     * Set the drawable that the [draw] and other
     * methods should delegate to.
     *
     * @param drawable The interior drawable instance.
     */
    fun setDrawable(drawable: Drawable) {
        // Detach the previous inner drawable so its invalidations stop reaching this wrapper.
        this.drawable?.callback = null

        // Inner invalidate and schedule requests return here and are forwarded to this wrapper's
        // own callback.
        drawable.callback = this
        this.drawable = drawable
    }

    /**
     * Draws nothing until setDrawable has been called.
     */
    override fun draw(canvas: Canvas) {
        drawable?.draw(canvas)
    }

    override fun getOpacity(): Int {
        // UNKNOWN is reported until an inner drawable is set.
        return if (drawable == null) {
            PixelFormat.UNKNOWN
        } else drawable!!.opacity
    }

    override fun invalidateDrawable(who: Drawable) {
        callback?.invalidateDrawable(who)
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        callback?.scheduleDrawable(who, what, `when`)
    }

    override fun setAlpha(alpha: Int) {
        drawable?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable?.colorFilter = colorFilter
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        callback?.unscheduleDrawable(who, what)
    }
}
