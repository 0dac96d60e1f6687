/*
 * Shows a common-questions help page driven by a presenter, which reports back through the
 * ServiceCenterView callbacks for questions, unread count and login data. The "online" button and
 * the right toolbar text both call presenter.loadLoginData, and its result opens
 * QiyuMessageActivity, first showing a one-time permission notice. The presenter is created and
 * started in onCreate and stopped in onStop.
 */
package com.belvatia.activity.ui.service

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.data.model.common.LoginData
import com.belvatia.activity.data.model.mine.ServiceQuestionData
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.feedback.XXBFeedbackActivity
import com.belvatia.activity.widget.BadgeDrawable
import com.belvatia.activity.widget.CommonShapeButton
import com.belvatia.activity.widget.dialog.MessageDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ServiceCenterActivity : BaseActivity(), ServiceCenterView {

    private var presenter: ServiceCenterPresenterInterface? = null

    companion object {

        /**
         * Does nothing for a null context and passes the LoginData under the "login" extra.
         */
        fun start(context: Context?, data: LoginData?) {
            context?.let {
                val intent = Intent(context, ServiceCenterActivity::class.java)
                intent.putExtra("login", data)
                context.startActivity(intent)
            }
        }

    }

    override fun enableShadow(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "常见问题页"
        setToolbarTitle("常见问题")
        setRightTv("投诉")
        // The activity is passed both as the context and as the view, so that results come back to
        // the show* methods below.
        presenter = ServiceCenterPresenter(this, this)
        presenter?.start()
        // Only the layout manager is set here; the adapter is attached later in
        // showServiceQuestions.
        findViewById<RecyclerView>(R.id.rv_questions).layoutManager = LinearLayoutManager(this)
        findViewById<CommonShapeButton>(R.id.feedback).setOnClickListener {
            startActivity(Intent(this, XXBFeedbackActivity::class.java))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<CommonShapeButton>(R.id.sb_online).setOnClickListener {
            presenter?.loadLoginData()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Initialises the Unicorn SDK through AppLike before this page's chat entry points can
        // open QiyuMessageActivity.
        AppLike.instance.initUnicorn()
        presenter?.loadServiceQuestions()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    override fun provideLayout(): Int {
        return com.belvatia.xxb.composition.R.layout.activity_service_center
    }

    override fun showLoginData(data: LoginData) {
        // The flag is saved as soon as the dialog is shown, not when "继续" is pressed. Later
        // requests therefore skip the notice and go straight to the chat screen.
        if(AppKvStore.isQiyuPermissionAlerted().not()) {
            val messageDialog = MessageDialog(this)
            messageDialog.setTitle("温馨提示")
            messageDialog.setMessage("该服务在您需要发送图片或者语音时会需要申请您设备的\"拍照\"、\"拨打电话\"、\"存储\"和\"录音\"权限，望您知晓。")
            messageDialog.setHideLeft(true)
            messageDialog.setRightButton("继续"){
                QiyuMessageActivity.start(this, data)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            messageDialog.show()
            AppKvStore.setQiyuPermissionAlert(true)
        } else {
            QiyuMessageActivity.start(this, data)
        }
    }

    /**
     * The right-hand toolbar text leads to the same login-data and chat flow as the online button.
     */
    override fun onClickRightTv() {
        presenter?.loadLoginData()
    }

    override fun showServiceQuestions(questions: MutableList<ServiceQuestionData>) {
        // A new adapter is attached on every call, and the loading spinner is hidden once the
        // questions arrive.
        val serviceQuestionAdapter = ServiceQuestionAdapter(questions)
        findViewById<RecyclerView>(R.id.rv_questions).adapter = serviceQuestionAdapter
        findViewById<ProgressBar>(R.id.pb_questions).visibility = View.GONE
    }

    override fun showUnreadCount(count: Int) {
        // The badge view is hidden for a zero or negative count, but a drawable is still built and
        // set on it.
        findViewById<ImageView>(R.id.iv_badge).visibility = if(count > 0) View.VISIBLE else View.GONE
        val badgeDrawable = BadgeDrawable.Builder()
            .apply {
                withMode(1)
                withBackgroundColor(ContextCompat.getColor(this@ServiceCenterActivity, com.belvatia.xxb.composition.R.color.red))
                withState(count)
            }
            .build()
        findViewById<ImageView>(R.id.iv_badge).setImageDrawable(badgeDrawable)
    }
}
