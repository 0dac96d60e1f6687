/*
 * A debug screen whose switches keep their flags in AppKvStore and whose input fields open other
 * screens by ID. onCreate reads the stored flags to set each toggle's lock icon and which tool
 * rows are visible. It then wires click listeners that flip the stored flag and the icon together.
 * Picking a preset host fills the host field and presses the save button, so a picked host and a
 * typed host are saved the same way. A video ID is looked up through getVideoDataById before
 * VideoSearchActivity opens, while a subject ID goes straight to ShowSubjectActivity.
 */
package com.belvatia.activity.ui.debug

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.http.repository.VideoRepository
import com.belvatia.activity.safeMainScope
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.NetworkUtils
import kotlinx.android.synthetic.main.activity_debug.*
import kotlinx.coroutines.launch

class DebugActivity: BaseActivity() {

    /**
     * Runs the lookup in safeMainScope between showLoading and hideLoading. The three checks that
     * follow are independent, so one failed call while offline can show both the not-found toast
     * and the network toast. A success whose value is null opens nothing.
     */
    private fun getVideoDataById(id: String) {
        safeMainScope.launch {
            showLoading()

            val videoData = VideoRepository.instance.searchVideoById(id)
            if (videoData.isSuccess()) {
                videoData.value?.apply {
                    val intent = Intent(this@DebugActivity, VideoSearchActivity::class.java)
                    // The key "videoData" must match the one VideoSearchActivity reads with
                    // getParcelableExtra.
                    intent.putExtra("videoData", this.data)
                    startActivity(intent)
                }
            }

            if (videoData.exception != null) {
                toast("该视频不存在")
            }

            // Checked after the lookup and whatever its outcome, so the offline hint is added on
            // top of any other toast.
            if (!NetworkUtils.isNetworkAvailable(AppLike.instance)) {
                toast("网络未连接，请检查网络后重试")
            }
            hideLoading()
        }
    }

    override fun provideLayout(): Int = R.layout.activity_debug

    /**
     * Preset hosts for hostRv. A row click reads this list by position, so the row order is this
     * list's order.
     */
    private val hosts = arrayListOf(
        "https://main.example",
        "https://test.main.example",
        "https://backup.example",
        "https://test.backup.example",
        "http://refactor.backup.example"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "调试页"
        setToolbarTitle("调试模式")

        // The starting state comes from the store. The toggle below reads the store again on each
        // click, so the icon and the stored flag stay in step while only these listeners change
        // them.
        if (AppKvStore.isDebugMode()) {
            showDebugTools()
        } else {
            hideDebugTools()
        }

        iiv_teacher.setOnClickListener {
            if (AppKvStore.isDebugMode()) {
                hideDebugTools()
                AppKvStore.setDebugMode(false)
            } else {
                showDebugTools()
                AppKvStore.setDebugMode(true)
            }
        }

        // 微信小程序
        iiv_debug_miniprogram.setOnClickListener {
            if (AppKvStore.isWxMiniprogramTestType()) {
                iiv_debug_miniprogram.setRightIconRes(R.mipmap.ic_lock_off)
                AppKvStore.setWxMiniprogramTestType(false)
            } else {
                iiv_debug_miniprogram.setRightIconRes(R.mipmap.ic_lock_on)
                AppKvStore.setWxMiniprogramTestType(true)
            }
        }

        // Both containers are hidden on every create, and no code in this class makes them visible
        // again.
        debugMiniProgramLl.visibility = View.GONE

        debugHostLl.visibility = View.GONE

        if (AppKvStore.isDebugHostEnabled()) {
            iiv_custom_host.setRightIconRes(R.mipmap.ic_lock_on)
        } else {
            iiv_custom_host.setRightIconRes(R.mipmap.ic_lock_off)
        }

        if (AppKvStore.isWxMiniprogramTestType()) {
            iiv_debug_miniprogram.setRightIconRes(R.mipmap.ic_lock_on)
        } else {
            iiv_debug_miniprogram.setRightIconRes(R.mipmap.ic_lock_off)
        }

        iiv_custom_host.setOnClickListener {
            if (AppKvStore.isDebugHostEnabled()) {
                iiv_custom_host.setRightIconRes(R.mipmap.ic_lock_off)
                AppKvStore.setDebugHostEnabled(false)
            } else {
                // Enabling only stores the flag, and the toast tells the user that the host takes
                // effect after a full app restart.
                iiv_custom_host.setRightIconRes(R.mipmap.ic_lock_on)
                AppKvStore.setDebugHostEnabled(true)
                toast("完全重启应用生效Host")
            }
        }

        // Prefills the field with the stored host. saveHost stores whatever text is in the field,
        // including an empty string.
        debugHostEt.setText(AppKvStore.getDebugHost())
        saveHost.setOnClickListener {
            AppKvStore.setDebugHost(debugHostEt.text.toString())
            toast("Host已保存")
        }

        hostRv.isNestedScrollingEnabled = false
        hostRv.layoutManager = LinearLayoutManager(this)
        val adapter: BaseQuickAdapter<String, BaseViewHolder> = Adapter(hosts)
        // Sets the text and then clicks save, so saving and its toast go through the single save
        // listener.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            debugHostEt.setText(hosts[position])
            saveHost.performClick()
        }
        hostRv.adapter = adapter

        tv_get_topic.setOnClickListener {
            // Only an empty field is rejected; text made of spaces still opens
            // ShowSubjectActivity.
            if (et_topic.text.isEmpty()) {
                toast("请输入题目ID")
            } else {
                val intent = Intent(this, ShowSubjectActivity::class.java)
                // The key "subId" must match the extra that ShowSubjectActivity reads.
                intent.putExtra("subId", et_topic.text.toString())
                startActivity(intent)
            }
        }

        jump_subclass_btn.setOnClickListener {
            if (course_id_et.text.isEmpty()) {
                toast("请输入课程ID")
            }
        }

        jump_video_btn.setOnClickListener {
            val id = video_id_et.text.toString()
            if (id.isEmpty()) {
                toast("请输入视频id")
            } else {
                getVideoDataById(id)
            }
        }

        jump_web_btn.setOnClickListener {
            val webUrl = web_url_et.text.toString()
            if (webUrl.isEmpty()) {
                toast("请输入跳转地址")
            }
        }

        chanel.text = "当前渠道：${AppLike.instance.channel}"
    }

    /**
     * The reverse of showDebugTools. The AI entry is hidden here in every case, while
     * showDebugTools shows it only to admins.
     */
    fun hideDebugTools() {
        iiv_teacher.setRightIconRes(R.mipmap.ic_lock_off)
        debugTopic.visibility = View.GONE
        debug_subclass_ll.visibility = View.GONE
        debug_video_ll.visibility = View.GONE
        debug_web_ll.visibility = View.GONE
        debug_ai_tv.visibility = View.GONE
    }

    /**
     * Turns on the lock icon and the ID tool rows. debug_ai_tv is made visible only when
     * AppLike.instance.isAdmin is true.
     */
    fun showDebugTools() {
        iiv_teacher.setRightIconRes(R.mipmap.ic_lock_on)
        debugTopic.visibility = View.VISIBLE
        debug_subclass_ll.visibility = View.VISIBLE
        debug_video_ll.visibility = View.VISIBLE
        debug_web_ll.visibility = View.VISIBLE
        if (AppLike.instance.isAdmin) {
            debug_ai_tv.visibility = View.VISIBLE
            debug_ai_tv.setOnClickListener { }
        }
    }

    /**
     * 调试 Host 列表适配器
     */
    class Adapter(list: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_debug_host_item, list) {
        /**
         * Writes each host string into the row's hostTv.
         */
        override fun convert(helper: BaseViewHolder, item: String?) {
            helper.itemView.findViewById<TextView>(R.id.hostTv).text = item
        }
    }

    companion object
}
