/*
 * Lists the dictation steps of a section and hands every user action to DictationSecondPresenter
 * through DictationSecondPresenterContract. onCreate first lays out the status bar, padding,
 * loading retry, back button and scroll tracking. Only then does it create the presenter and call
 * start. Resume and destroy are forwarded to it, and the presenter drives the screen back through
 * the DictationSecondView callbacks.
 */
package com.belvatia.activity.ui.dictation.second

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.activity_dictation_second.*

class DictationSecondActivity : BaseActivity(), DictationSecondView {

  companion object {
  }

  private var adapter: DictationSecondAdapter? = null

  private var presenter: DictationSecondPresenterContract? = null

  override fun showMessage(sectionTitle: String) {
    titleTv.text = sectionTitle
  }

  override fun showWords(steps: List<DictationSecondAdapter.DictationStepWrapper>) {
    // A new adapter replaces the old one on each call; the click listener reads from the adapter
    // field, so it resolves positions against the current list.
    adapter = DictationSecondAdapter(steps, object : DictationSecondAdapter.OnStepClickListener {
      override fun onStepClick(position: Int) {

        val dictationStepWrapper =
          adapter?.getItem(position)

        // Steps whose wrapper is not available ignore taps, as do positions the adapter returns
        // null for.
        if (dictationStepWrapper != null && dictationStepWrapper.available) {
          presenter?.openStepFrom(position)
        }

      }
    })
    stepRv.adapter = adapter
  }

  override fun provideLayout(): Int {
    return R.layout.activity_dictation_second
  }

  override fun enableToolbar(): Boolean {
    return false
  }

  override fun enableMultiStatus(): Boolean {
    return true
  }

  override fun enableLightStatusBar(): Boolean {
    return false
  }

  override fun baseMode(): Boolean {
    return false
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setTitle("听写章节目录页")
    // 状态栏设置
    val immersionBar: ImmersionBar = ImmersionBar.with(this)
    immersionBar.statusBarDarkFont(true, 0.2f)
    immersionBar.init()
    ImmersionBar.setTitleBar(this, clTop)
    val top = ImmersionBar.getStatusBarHeight(this)

    val paddingLeft = stepRv.paddingLeft
    // Top padding grows by the offset returned from ImmersionBar.getStatusBarHeight(this), so the first step starts below it.
    val paddingTop = stepRv.paddingTop + top
    val paddingRight = stepRv.paddingRight
    val paddingBottom = stepRv.paddingBottom
    stepRv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)

    // Retry on the loading layout asks the presenter to reload rather than restarting the
    // activity.
    loadingLl.setRetryClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        presenter?.loadQuestions()
      }
    })

    back.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        onClickBack()
      }
    })

    stepRv.layoutManager = LinearLayoutManager(this)
    // Accumulates the vertical scroll offset across calls and passes its negation to fitImageLl,
    // so that view shifts opposite to the list, e.g. after scrolling 30 then 20 pixels down it
    // gets -50.
    stepRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {

      // 累计滚动距离
      private var totalDy = 0f

      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        totalDy += dy
        fitImageLl.dy = -totalDy
      }
    })


    // The presenter is built after all views are configured, so callbacks fired from start find
    // the list and loading layout ready.
    presenter = DictationSecondPresenter(this, this)

    presenter!!.start()
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter?.stop()
  }

  override fun onResume() {
    super.onResume()
    // Each return to this screen lets the presenter refresh, for example the selected position
    // shown through showPosition.
    presenter?.resume()
  }

  override fun showContent() {
    loadingLl.showContent()
  }

  override fun showContentLoading() {
    loadingLl.showLoading()
  }

  override fun showEmpty() {
    loadingLl.showEmpty()
  }

  override fun showError() {
    loadingLl.showDefaultError()
  }

  override fun showNetworkUnavailable() {
    loadingLl.showNetworkError()
  }

  override fun showPosition(position: Int) {
    adapter?.setSelectedPosition(position)
  }
}
