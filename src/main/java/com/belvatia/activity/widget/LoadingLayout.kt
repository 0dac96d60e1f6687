/*
 * Each state view is built on first request, kept in its field and added as a full-size child;
 * show() then switches visibility so that exactly one layer is visible. Any child that is not a
 * built state view counts as content. The setters change the stored text or image and, when the
 * matching view already exists, update it through the tags set in createColumn. create and wrap
 * put a LoadingLayout into an existing view tree around the page content.
 */
package com.belvatia.activity.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.belvatia.activity.R

/**
 * Shows one of content, loading, empty, error or network error over the same area. Its own
 * children (from a layout, or the view passed to wrap) are the content; the other states are
 * built on first use and laid over them.
 */
class LoadingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var loadingView: View? = null
    private var emptyView: View? = null
    private var errorView: View? = null
    private var networkErrorView: View? = null

    /**
     * Used only when the built-in empty view is built; a view built earlier is updated by
     * setEmptyText.
     */
    private var emptyText: String = "暂无内容"
    @DrawableRes
    private var emptyImageRes: Int = 0
    @LayoutRes
    private var emptyLayoutRes: Int = 0
    private var retryListener: View.OnClickListener? = null

    private var errorText: String = "加载失败，请稍后重试"
    @DrawableRes
    private var errorImageRes: Int = 0

    fun setEmptyText(text: String) {
        emptyText = text
        // Finds the text view by the tag createColumn sets; a custom empty layout without that tag
        // is left unchanged.
        emptyView?.findViewWithTag<TextView>(TAG_TEXT)?.text = text
    }

    fun setEmptyImageRes(@DrawableRes resId: Int) {
        emptyImageRes = resId
        emptyView?.findViewWithTag<ImageView>(TAG_IMAGE)?.setImageResource(resId)
    }

    /**
     * A custom empty view replaces the built-in one; it is inflated on the next showEmpty.
     */
    fun setEmptyLayoutRes(@LayoutRes layoutRes: Int) {
        // Dropping the current empty view makes the next showEmpty inflate the new layout instead
        // of reusing the old view.
        emptyLayoutRes = layoutRes
        emptyView?.let { removeView(it) }
        emptyView = null
    }

    fun setErrorText(text: String) {
        errorText = text
        errorView?.findViewWithTag<TextView>(TAG_TEXT)?.text = text
    }

    fun setErrorImageRes(@DrawableRes resId: Int) {
        errorImageRes = resId
        errorView?.findViewWithTag<ImageView>(TAG_IMAGE)?.setImageResource(resId)
    }

    /**
     * The listener is read at click time, so it may be set before or after the retry views exist.
     */
    fun setRetryClickListener(listener: View.OnClickListener?) {
        retryListener = listener
    }

    fun showContent() {
        show(null)
    }

    fun showLoading() {
        show(loadingView ?: createLoadingView().also { loadingView = it })
    }

    fun showEmpty() {
        show(emptyView ?: createEmptyView().also { emptyView = it })
    }

    fun showDefaultError() {
        // The built-in error view takes errorText and errorImageRes as they stand at first use and
        // has a retry button.
        show(errorView ?: addState(createColumn(errorText, errorImageRes, true)).also { errorView = it })
    }

    fun showNetworkError() {
        // This state has a fixed message and no image; setErrorText and setErrorImageRes never
        // reach it.
        show(networkErrorView ?: createMessageView("网络不给力，请检查网络后重试", true).also { networkErrorView = it })
    }

    /**
     * Shows the given layout as the error state, in place of the built-in one; a tap on it retries.
     */
    fun showErrorLayout(@LayoutRes layoutRes: Int) {
        // Removes any earlier error view, built-in or custom, so only one error view exists; each
        // call inflates the layout again.
        errorView?.let { removeView(it) }
        val view = addState(LayoutInflater.from(context).inflate(layoutRes, this, false))
        view.setOnClickListener { v -> retryListener?.onClick(v) }
        errorView = view
        show(view)
    }

    /**
     * Only the states built so far; a state that was never built cannot be in the way.
     */
    private fun stateViews() = listOfNotNull(loadingView, emptyView, errorView, networkErrorView)

    /**
     * With null, every content child is shown and every state hidden; otherwise the content is
     * hidden and only the matching state is shown. Example: showLoading after showEmpty leaves
     * content GONE, empty GONE and loading VISIBLE.
     */
    private fun show(state: View?) {
        val states = stateViews()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !in states) {
                child.visibility = if (state == null) View.VISIBLE else View.GONE
            }
        }
        states.forEach { it.visibility = if (it === state) View.VISIBLE else View.GONE }
    }

    private fun addState(view: View): View {
        // Added last at full size, so the state is drawn over the content.
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        return view
    }

    private fun createLoadingView(): View {
        val box = FrameLayout(context)
        box.addView(ProgressBar(context).apply { isIndeterminate = true },
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        return addState(box)
    }

    private fun createEmptyView(): View {
        // 0 means no custom empty layout has been set.
        if (emptyLayoutRes != 0) {
            // Inflating against this but not attaching lets the view be added through addState,
            // which replaces its params with match-parent.
            return addState(LayoutInflater.from(context).inflate(emptyLayoutRes, this, false))
        }
        return addState(createColumn(emptyText, emptyImageRes, false))
    }

    private fun createMessageView(message: String, retry: Boolean): View {
        return addState(createColumn(message, 0, retry))
    }

    private fun createColumn(message: String, @DrawableRes imageRes: Int, retry: Boolean): View {
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.WHITE)
            // Taps on the state view must not reach the content below it.
            isClickable = true
        }
        column.addView(ImageView(context).apply {
            // Tags let the setters find these views after they are built.
            tag = TAG_IMAGE
            if (imageRes != 0) setImageResource(imageRes)
        }, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        column.addView(TextView(context).apply {
            tag = TAG_TEXT
            text = message
            gravity = Gravity.CENTER
            setTextColor(context.resources.getColor(R.color.colorSecondaryText))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setPadding(0, dp(12), 0, 0)
        }, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        if (retry) {
            column.addView(TextView(context).apply {
                text = "重新加载"
                gravity = Gravity.CENTER
                setTextColor(context.resources.getColor(R.color.colorPrimary))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                setPadding(dp(24), dp(8), dp(24), dp(8))
                setOnClickListener { v -> retryListener?.onClick(v) }
            }, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(16)
            })
        }
        return column
    }

    /**
     * Rounds to the nearest pixel: 12 dp at density 2.75 gives 33 + 0.5, truncated to 33.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        private const val TAG_IMAGE = "loading_layout_image"
        private const val TAG_TEXT = "loading_layout_text"

        /**
         * Wraps the page content of the activity: in BaseActivity's frame (fl_root holding toolbar,
         * content, shadow) that is the content at index 1, else the whole content view.
         */
        @JvmStatic
        fun create(activity: Activity): LoadingLayout {
            val frame = activity.findViewById<ViewGroup>(R.id.fl_root)
            // Needs at least three children (toolbar, content, shadow) before taking index 1 as
            // the content.
            if (frame != null && frame.childCount > 2) {
                return wrap(frame.getChildAt(1))
            }
            // Every activity has a content view; without one the layout is returned unattached.
            val content = activity.findViewById<ViewGroup?>(android.R.id.content) ?: return LoadingLayout(activity)
            return if (content.childCount > 0) {
                wrap(content.getChildAt(0))
            } else {
                // With an empty content view there is nothing to wrap, so a new layout with no
                // content is added; showContent then shows nothing.
                LoadingLayout(activity).also {
                    content.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                }
            }
        }

        /**
         * Puts a LoadingLayout in the view's place (same index and layout params) with the view
         * as its content.
         */
        @JvmStatic
        fun wrap(view: View): LoadingLayout {
            val layout = LoadingLayout(view.context)
            val parent = view.parent as? ViewGroup
            // A view without a parent is simply held by the layout; attaching the layout is left
            // to the caller.
            if (parent == null) {
                layout.addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                return layout
            }
            val index = parent.indexOfChild(view)
            val params = view.layoutParams
            // The view must leave its old parent before it can be added to the layout, and the
            // layout then takes its index and params so the page keeps the same arrangement.
            parent.removeViewAt(index)
            layout.addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            parent.addView(layout, index, params)
            return layout
        }
    }
}
