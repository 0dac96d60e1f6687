/*
 * Base fragment for the app's screens: it builds the content view once, passes lifecycle events to
 * a VisibleDelegate, and maps the BaseView contract onto a LoadingLayout or the host BaseActivity.
 * In base mode, onCreateView wraps the provideLayout content in the shared base layout; otherwise
 * it inflates the content alone. Either way the result is kept in root so later calls reuse it.
 * Lifecycle overrides call super first, then the delegate, then the analytics helper.
 * onSupportVisible tells the first appearance after each onCreateView apart from later ones, and
 * disposables added through addDisposable are cleared in onDestroyView.
 */
package com.belvatia.activity.ui.base

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.belvatia.activity.AppLike
import com.belvatia.activity.toast
import com.belvatia.activity.ui.login.onestep.ShanyanLoginHelper
import com.belvatia.activity.widget.LoadingLayout
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.xxb.composition.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment(), VisibilityAware, BaseView {

    /**
     * Set only when baseMode is true, enableMultiStatus is true and provideLayout is non-zero;
     * otherwise it stays null, and every page-state method below does nothing.
     */
    private var _loadingLayout: LoadingLayout? = null

    /**
     * Open so a subclass can supply its own LoadingLayout; the page-state methods read this
     * property, not the field.
     */
    protected open val loadingLayout: LoadingLayout?
        get() = _loadingLayout

    /**
     * Cached content view; once non-null, onCreateView returns it again instead of inflating.
     */
    private var root: ViewGroup? = null

    /**
     * True between onAttach and onDetach.
     */
    private var attached = false

    /**
     * Created in onCreate and never set back to null, so it is non-null from onCreate onward.
     */
    private var composite: CompositeDisposable? = null

    private var _visibleDelegate: VisibleDelegate? = null

    /**
     * Reset to true by each onCreateView, so a fragment whose view is rebuilt gets onFirstAppear
     * again.
     */
    private var firstLoad: Boolean = true

    protected val isAttached: Boolean
        get() = attached

    /**
     * Null while detached, even if an activity reference still exists.
     */
    protected val intent: Intent?
        get() = if (attached) {
            activity?.intent
        } else {
            null
        }

    protected open fun enableMultiStatus() = false

    /**
     * When false, provideLayout is inflated on its own and enableMultiStatus has no effect.
     */
    protected open fun baseMode() = true

    /**
     * Layout resource for the content; in base mode, 0 shows only the base layout.
     */
    abstract fun provideLayout(): Int

    override fun isSupportVisible(): Boolean {
        return visibleDelegate.isSupportVisible()
    }

    override val visibleDelegate: VisibleDelegate
        get() = _visibleDelegate ?: VisibleDelegate(this).also {
            _visibleDelegate = it
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attached = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        composite = CompositeDisposable()
        visibleDelegate.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        firstLoad = true
        if (root == null) {
            if (baseMode()) {
                val base = inflater.inflate(R.layout.fragment_base, container, false)
                // If the inflated root is not a ViewGroup, root stays null, null is returned and
                // the next call inflates again.
                root = base as? ViewGroup
                if (provideLayout() != 0) {
                    // Inflated with root only for layout params; addView below attaches it at
                    // match-parent size.
                    val child = layoutInflater.inflate(provideLayout(), root, false)
                    val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    root?.addView(child, params)
                    if (enableMultiStatus()) {
                        // Only the content child is handed to LoadingLayout.wrap, not the base
                        // layout.
                        _loadingLayout = LoadingLayout.wrap(child)
                    }
                }
            } else {
                val child = inflater.inflate(provideLayout(), container, false)
                root = child as? ViewGroup
            }
        }
        return root
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        visibleDelegate.onActivityCreated(savedInstanceState)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        visibleDelegate.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        visibleDelegate.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        visibleDelegate.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        visibleDelegate.onSaveInstanceState(outState)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        visibleDelegate.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        visibleDelegate.onDestroyView()
        // clear disposes every added Disposable but, unlike dispose, leaves composite usable for a
        // view created later.
        composite?.clear()
    }

    override fun onDetach() {
        super.onDetach()
        attached = false
    }

    override fun onSupportVisible() {
        // Example: the view is created and shown, giving onFirstAppear; it is hidden and shown
        // again, giving onVisible; the view is rebuilt and shown, giving onFirstAppear again.
        if (firstLoad) {
            onFirstAppear()
            firstLoad = false
        } else {
            onVisible()
        }
    }

    override fun onSupportInvisible() {
        onInvisible()
    }

    protected open fun onFirstAppear() {
    }

    protected open fun onVisible() {
    }

    protected open fun onInvisible() {
    }

    /**
     * 启动屏幕方向横屏
     */
    fun landScape() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * 启动屏幕方向竖屏
     */
    fun portrait() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * 全屏
     */
    fun fullScreen() {
        // Does nothing unless the host is a BaseActivity; cancelFullScreen, showLoading and
        // hideLoading follow the same rule.
        val activity = (activity as? BaseActivity)
        activity?.fullScreen()
    }

    /**
     * 取消全屏
     */
    fun cancelFullScreen() {
        val activity = (activity as? BaseActivity)
        activity?.cancelFullScreen()
    }

    override fun finish() {
        activity?.finish()
    }

    /**
     * 显示网络异常
     */
    override fun showNetworkUnavailable() {
        loadingLayout?.showNetworkError()
    }

    /**
     * 显示默认的错误
     */
    override fun showError() {
        loadingLayout?.showDefaultError()
    }

    /**
     * 显示视图为空
     */
    override fun showEmpty() {
        loadingLayout?.showEmpty()
    }

    override fun showContent() {
        loadingLayout?.showContent()
    }

    /**
     * 显示加载弹窗
     */
    override fun showLoading(cancelable: Boolean?) {
        (activity as? BaseActivity)?.showLoading(cancelable)
    }

    /**
     * 显示页面加载
     */
    override fun showContentLoading() {
        loadingLayout?.showLoading()
    }

    /**
     * 隐藏加载弹窗
     */
    override fun hideLoading() {
        (activity as? BaseActivity)?.hideLoading()
    }

    override fun toast(message: String?) {
        // A null message shows nothing.
        message ?: return
        // Posting on root queues the toast on the main thread from any caller; with no root
        // nothing is shown.
        root?.post {
            context?.toast(message)
        }
    }

    override fun addDisposable(disposable: Disposable) {
        // Before onCreate, composite is null and the disposable is not kept.
        composite?.add(disposable)
    }

    fun getCompositeDisposable(): CompositeDisposable {
        // Throws NullPointerException if called before onCreate.
        return composite!!
    }

    /**
     * 设置重试监听
     */
    protected fun setRetryClickListener(listener: View.OnClickListener) {
        loadingLayout?.setRetryClickListener(listener)
    }

    override fun openLoginPage() {
        // Login starts only when AppLike reports a visitor. Otherwise the call does nothing.
        if (AppLike.instance.isVisitor) {
            // Uses BaseView's default, cancelable true, and shows the loading dialog only when the
            // host is a BaseActivity.
            showLoading()
            ShanyanLoginHelper.instance.login(isFullScreen = false)
        }
    }

    /**
     * 显示请求权限弹窗
     */
    protected fun showRequestPermissionAlert(message: String, success: () -> Unit) {
        // Skips the dialog while the host is finishing or destroyed; a null activity passes both
        // checks.
        if (activity?.isFinishing == true || activity?.isDestroyed == true) {
            return
        }
        // Needs an attached fragment, since context!! throws otherwise.
        MessageDialog(context!!).apply {
            setTitle("授权提示")
            setMessage(message)
            setLeftButton("拒绝", null)
            // The left button has no listener; the right one runs success through
            // PermissionClickListener, which also records the click.
            setRightButton("去授权", PermissionClickListener(success))
            show()
        }
    }
}
