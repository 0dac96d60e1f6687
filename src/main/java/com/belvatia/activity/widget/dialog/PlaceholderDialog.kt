/*
 * Passes null to its superclass, returns no view from a() and does nothing in b().
 */
package com.belvatia.activity.widget.dialog

import android.view.View
import com.flyco.dialog.d.b.a_2

class PlaceholderDialog protected constructor(): a_2<PlaceholderDialog>(null) {
    override fun a(): View? {
        return null
    }

    override fun b() {

    }

}
