/*
 * Builds a catalog screen from a cover image header, a toolbar drawn over it and a vertical
 * RecyclerView list, with subclasses supplying the adapter, the item handling and the presenter.
 * onCreate sets up the loading layout, sizes the toolbar and header for the status bar, and
 * installs the adapter from createAdapter. It then calls getHeaderConfig and initData, and starts
 * the presenter last. Scrolling fades in the toolbar background and switches the toolbar between
 * two colour modes tracked in lightMode. A downward over-scroll enlarges the cover, and on release
 * the shared animator shrinks it back to scale 1.
 */
package com.belvatia.activity.ui.index.base

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.R
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.widget.LoadingLayout
import com.belvatia.activity.widget.OverScrollLayout

/**
 * Lint's Registered check flags activities missing from the manifest, and this abstract base is
 * never launched itself.
 */
@SuppressLint("Registered")
abstract class BaseCatalogActivity<in B, D, H : BaseViewHolder, A : BaseQuickAdapter<D, H>, P : CatalogPresenter<B, D>>
    : BaseActivity(), CatalogView<D, A> {

    /**
     * Every forwarded lifecycle call uses a safe call, so it does nothing until a subclass assigns
     * the presenter, and start only runs if it is set before the end of onCreate.
     */
    protected var presenter: P? = null
    private var adapter: A? = null
    private var headView: View? = null
    private var emptyView: View? = null
    private var animator: ValueAnimator? = null
    /**
     * True once the black back icon and dark status-bar text are applied. It starts false to match
     * the white-font setup in onCreate, and it lets repeated mode calls skip re-initialising
     * ImmersionBar.
     */
    private var lightMode = false
    private val scrollListener = ToolbarScrollListener()
    private val overScrollHandler = OverScrollHandler()

    override fun provideLayout(): Int = R.layout.activity_base_catalog

    override fun enableLightStatusBar(): Boolean = false

    override fun enableToolbar(): Boolean = false

    override fun getLoadingLayout(): LoadingLayout? = findViewById(R.id.loadingLayout)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both the empty state and the retry button are configured here, and retry goes through
        // the overridable retryLoad.
        getLoadingLayout()?.let {
            it.setEmptyImageRes(R.mipmap.course_ic_course_list_empty)
            it.setEmptyText("老师正在准备课程中...")
            it.setEmptyLayoutRes(R.layout.layout_home_catalog_preschool_empty)
            it.setRetryClickListener(View.OnClickListener { retryLoad() })
        }

        //toolbar init
        ImmersionBar.with(this).run {
            statusBarDarkFont(false)
            init()
        }
        // From KitKat on, content is laid out under the status bar, so each height adds the status
        // bar height. For example, a 72 px status bar plus 132 px from dpToPx(44F) gives a 204 px
        // toolbar background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
            val toolBarHeight = statusBarHeight + DimensionUtils.dpToPx(44F)
            findViewById<View>(R.id.toolbarBg).run {//Title background
                layoutParams.height = toolBarHeight
            }
            findViewById<ConstraintLayout>(R.id.headCl).run {//Header layout in scroll cover
                layoutParams.height = statusBarHeight + DimensionUtils.dpToPx(210F)
            }
            findViewById<ImageView>(R.id.indexBack).run {//Title back button
                val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                // Adds the status bar height to the existing top margin so the back button sits
                // below the status bar.
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + statusBarHeight, layoutParams.rightMargin, layoutParams.bottomMargin)
            }
        }
        findViewById<ImageView>(R.id.indexBack).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.indexSwitch).setOnClickListener { onSwitchClick() }
        //config content recycler
        findViewById<RecyclerView>(R.id.contentRecycler).run {
            layoutManager = LinearLayoutManager(this@BaseCatalogActivity)
        }
        //set listener to control toolbar background and cover expand
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(scrollListener)
        findViewById<OverScrollLayout>(R.id.overScrollLayout).setScrollListener(overScrollHandler)

        //init adapter
        if (headView == null) {
            headView = findViewById(R.id.headCl)
        }

        if (emptyView == null) {
            // The recycler is passed only so the root gets its layout params, and false keeps the
            // view unattached.
            emptyView = LayoutInflater.from(this).inflate(R.layout.layout_index_book_empty, findViewById(R.id.contentRecycler), false)
        }

        adapter = createAdapter()
        // A stale position yields a null item and is ignored, and canOpenItem can veto the open.
        adapter?.setOnItemClickListener { _, _, position ->
            adapter?.getItem(position)?.let {
                if (canOpenItem(it)) {
                    openItem(it, position)
                }
            }
        }

        findViewById<RecyclerView>(R.id.contentRecycler).adapter = adapter

        // Runs after the adapter is installed, so subclass hooks can already reach it through
        // getAdapter().
        getHeaderConfig()
        initData()

        presenter?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the cover animation so its listener no longer scales the view after destruction.
        animator?.cancel()
        presenter?.stop()
    }

    override fun showContent() {
        super.showContent()
        // Loaded content shows the cover again, so the toolbar returns to its white icon, while
        // loading switches it to the light mode.
        setDarkToolbar()
    }

    override fun showContentLoading() {
        super.showContentLoading()
        setLightToolbar()
    }

    override fun showEmpty() {
        // Posted to the UI thread so a presenter callback on another thread can trigger the empty
        // state.
        runOnUiThread {
            super.showEmpty()
        }
    }

    open fun retryLoad() {
        presenter?.reload()
    }

    protected fun getAdapter(): A? {
        return adapter
    }

    private fun setLightToolbar() {
        if (!lightMode) {
            findViewById<ImageView>(R.id.indexBack).setImageResource(R.mipmap.ic_toolbar_back_black)
            findViewById<TextView>(R.id.indexSwitch).setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText))
            ImmersionBar.with(this).run {
                statusBarDarkFont(true, 0.2f)
                init()
            }
            lightMode = true
        }
    }

    private fun setDarkToolbar() {
        if (lightMode) {
            findViewById<ImageView>(R.id.indexBack).setImageResource(R.mipmap.ic_toolbar_back_white)
            findViewById<TextView>(R.id.indexSwitch).setTextColor(Color.WHITE)
            ImmersionBar.with(this).run {
                statusBarDarkFont(false)
                init()
            }
            lightMode = false
        }
    }

    private inner class ToolbarScrollListener : NestedScrollView.OnScrollChangeListener {
        /**
         * Scroll distance at which the toolbar background becomes fully opaque.
         */
        private val scrollThreshold = DimensionUtils.dpToPx(158F)
        override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            // Scrolling 79 dp against the 158 dp threshold gives alpha 0.5, which already selects
            // the light toolbar, and any distance past 158 dp is clamped to 1.
            var alpha = Math.abs(scrollY).toFloat() * 1.0f / scrollThreshold
            if (alpha > 1) {
                alpha = 1f
            }
            findViewById<View>(R.id.toolbarBg).alpha = alpha
            findViewById<View>(R.id.toolbarShadow).alpha = alpha
            if (alpha < 0.5f) {
                setDarkToolbar()
            } else {
                setLightToolbar()
            }
            // Moves the cover up by the full scroll amount so it tracks the scrolled content.
            findViewById<ImageView>(R.id.cover).translationY = -scrollY.toFloat()
        }
    }

    inner class OverScrollHandler : OverScrollLayout.ScrollListener {

        private val headHeight = DimensionUtils.dpToPx(210F)
        /**
         * Shared by drag, release and the animation listener, so each continues from the cover's
         * current size.
         */
        var scale = 1f

        /**
         * A new drag cancels a running shrink, so the finger takes over from the current scale.
         */
        override fun onOverScroll(offset: Float) {
            animator?.let { a ->
                if (a.isRunning) {
                    a.cancel()
                }
            }
            // Only negative offsets enlarge the cover. An offset of -105 dp in pixels against a
            // 210 dp head gives 1 + 105*2/210 = 2.
            if (offset < 0) {
                scale = 1 + Math.abs(offset) * 2 / headHeight
                findViewById<ImageView>(R.id.cover).let {
                    it.scaleX = scale
                    it.scaleY = scale
                }
            }
        }

        override fun onScrollRelease(distance: Int) {
            animator?.let { a ->
                if (a.isRunning) {
                    a.cancel()
                }
            }
            // Nothing is animated if the cover was not enlarged.
            if (scale <= 1) return
            // Shrinks from the current scale to 1 over 500 ms, slowing toward the end.
            animator = ValueAnimator.ofFloat(scale, 1F).apply {
                duration = 500
                interpolator = DecelerateInterpolator()
                addUpdateListener(CoverScaleListener())
                start()
            }
        }

        inner class CoverScaleListener : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                // Writing the value back keeps scale in step, so an interrupting drag does not
                // jump.
                scale = animator.animatedValue as Float
                findViewById<ImageView>(R.id.cover).let {
                    it.scaleX = scale
                    it.scaleY = scale
                }
            }
        }
    }

    /**
     * Invoked when the indexSwitch text in the toolbar is tapped.
     */
    abstract fun onSwitchClick()

}
