/*
 * Shows the dialog_question_collect_alert layout. Tapping the known view records in AppKvStore
 * that the alert was shown, then closes the dialog.
 */
package com.belvatia.activity.widget.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.flyco.dialog.d.b.a_2
import com.belvatia.xxb.composition.R
import com.belvatia.activity.data.store.AppKvStore

class CollectAlertDialog(context: Context) : a_2<CollectAlertDialog>(context) {
    override fun a(): View {
        c(0.8f)
        val contentView = View.inflate(context, R.layout.dialog_question_collect_alert, null)
        return contentView
    }

    override fun b() {
        findViewById<TextView>(R.id.known).setOnClickListener {
            // In this class the flag is written only by this tap, so other ways of closing leave
            // it unchanged.
            AppKvStore.setCollectAlertShown(true)
            dismiss()
        }
    }
}
