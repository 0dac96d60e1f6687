/*
 * Asks for confirmation; on confirm it writes an empty value through
 * AppKvStore.setRecodeUserSearchCompositionWord, runs onConfirm, then dismisses.
 */
package com.belvatia.activity.widget.dialog

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.TextView
import com.flyco.dialog.d.b.a_2
import com.belvatia.activity.R.id
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.xxb.composition.R

/**
 * 清除搜索历史弹窗
 */
class ClearSearchHistoryDialog(context: Context) : a_2<ClearSearchHistoryDialog>(context) {

    var onConfirm: (() -> Unit)? = null

    override fun b() {
        // Safe calls skip attaching a listener when the view isn't found in the inflated layout.
        findViewById<TextView>(id.clear_confirm)?.setOnClickListener {
            AppKvStore.setRecodeUserSearchCompositionWord("")
            onConfirm?.invoke()
            dismiss()
        }

        findViewById<TextView>(id.clear_cancel)?.setOnClickListener {
            dismiss()
        }
    }

    override fun a(): View? {
        // If b_4 isn't an Activity the cast yields null, which differs from portrait, so 0.6 is
        // used.
        if ((b_4 as? Activity)?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            c(0.6f)
        } else {
            c(0.8f)
        }
        return View.inflate(context, R.layout.dialog_clear_search_history, null)
    }
}
