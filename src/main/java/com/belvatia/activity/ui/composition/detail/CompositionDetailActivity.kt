/*
 * Shows one composition's title, subtitle and body, fetched by an id and a type read from the
 * launching intent. loadData reads the extras and hands off to loadDetail, which uses the
 * material-composition request when the type is 3 and the ordinary detail request otherwise, then
 * fills the three text views through showContent3. Loading is shown before each request and hidden
 * after it, whether or not the request failed, and the same loadData path serves as the retry
 * action. SyncTimeHelper recording starts on resume and stops on pause, so it only runs while the
 * screen is in the foreground.
 */
package com.belvatia.activity.ui.composition.detail

import android.os.Bundle
import android.view.View
import com.belvatia.activity.data.model.tools.CompositionDetail
import com.belvatia.activity.data.model.tools.MaterialCompositionDetail
import com.belvatia.activity.http.repository.CompositionRepository
import com.belvatia.activity.mainScope
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.activity_composition_detail.*
import kotlinx.coroutines.launch

class CompositionDetailActivity: BaseActivity() {

    companion object

    private var contentType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "作文详情页"
        setToolbarTitle("作文")
        loadData()
        //重试
        setRetryClickListener(View.OnClickListener { loadData() })
    }

    override fun onPause() {
        super.onPause()
        SyncTimeHelper.singleton.stopRecording(17)
    }

    override fun onResume() {
        super.onResume()
        SyncTimeHelper.singleton.startRecording(17)
    }

    /**
     * Returns null without loading when there is no intent; missing extras default to 0, so a bare
     * intent requests id 0 through the non-material branch.
     */
    fun loadData(): Unit? {
        val intent = intent ?: return null
        contentType = intent.getIntExtra("type", 0)
        loadDetail(this, intent.getIntExtra("id", 0))
        return Unit
    }

    fun loadDetail(lifecycleOwner: CompositionDetailActivity, id: Int) {
        if (contentType == 3) {
            mainScope().launch {
                showLoading()
                val result = CompositionRepository.instance.getMaterialCompositionDetailPage(id)

                val data = result.value
                if (data is MaterialCompositionDetail) {
                    val detail = data.data
                    if (detail != null) showContent3(detail.title, detail.subtitle, detail.content)
                }

                // A failed request only shows a toast, and the content views keep whatever they
                // last held.
                val error = result.exception
                if (error != null) {
                    toast(error.msg)
                }

                hideLoading()
            }
        } else {
            mainScope().launch {
                showLoading()
                val result = CompositionRepository.instance.getCompositionDetailAsync(id)

                val data = result.value
                if (data is CompositionDetail) {
                    val detail = data.data
                    if (detail != null) showContent3(detail.title, detail.subtitle, detail.content)
                }

                val error = result.exception
                if (error != null) {
                    toast(error.msg)
                }
                hideLoading()
            }
        }
    }

    fun showContent3(title: String, subtitle: String, content: String) {
        tv_composition_title.text = title
        tv_subtitle.text = subtitle
        tv_content.text = content
    }

    override fun enableMultiStatus(): Boolean {
        return true
    }

    override fun provideLayout(): Int {
        return R.layout.activity_composition_detail
    }

}
