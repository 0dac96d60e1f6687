/*
 * Lays out the items of a matching exercise in two columns and draws a straight line for each
 * left–right link the user makes. setData builds one child per LinkItem, either a TextView or a
 * LinkLineImageView, in list order. onLayout puts the first pairCount children in the left column
 * and the rest in the right. onMeasure sizes the columns from the width, and onDraw paints every
 * ItemModelPair in mPairList in a color chosen from the mode, the review/result flags and
 * correctness. Taps go through a two-step state (isSelectingStart, pendingModel, startViewIndex),
 * and the result is reported to LinkLineCallback. videoPanelMode swaps in fixed item sizes and
 * styling that only handles text.
 */
package com.belvatia.activity.widget.linklineview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belvatia.activity.R.styleable
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 贯穿线
 */
class LinkLineView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(mContext, attrs, defStyleAttr) {

    /**
     * 数据集合
     */
    private var models: List<LinkItem>? = null
    /**
     * 连线集合
     */
    var mPairList: ArrayList<ItemModelPair> = ArrayList()
    /**
     * 连线回调接口
     */
    private var listener: LinkLineCallback? = null
    /**
     * 起始位置
     */
    private var isSelectingStart = true
    /**
     * 起始位置的纵列
     */
    private var startColumn = -1
    /**
     * 起始位置的横行
     */
    private var startRow = -1
    /**
     * 起始结束中间状态数据
     */
    private var pendingModel: ItemModel? = null
    /**
     * 起始位置在在ViewGroup的位置
     */
    private var startViewIndex = -1
    /**
     * 文本款
     */
    private var itemWidth = 0
    /**
     * 文本高
     */
    private var itemHeight = 0
    /**
     * 文本着色
     */
    private var textColor: Int = Color.parseColor("#2B333A")
    /**
     * 文本大小
     */
    private var textSize = DimensionUtils.dpToPx(20f)

    /**
     * 贯穿线数量
     */
    private var pairCount = 0
    /**
     * 行间距
     */
    private var rowSpacing = 20
    /**
     * 最小高度
     */
    private val minItemHeight: Int
    /**
     * 线大小
     */
    private val strokeWidth: Int
    /**
     * 图片圆角
     */
    private val cornerRadius: Int
    /**
     * 画笔
     */
    private val linePaint: Paint
    /**
     * 上下文
     */
    private val context: Context
    /**
     * 模式
     */
    var mode = 1

    /**
     * 视图界面模式 默认不是
     */
    private var videoPanelMode = false

    init {
        this.context = mContext

        // The typed array is recycled right after the text size is read, so every other attribute
        // here comes from fixed dp values.
        val t = getContext().obtainStyledAttributes(attrs, styleable.LinkLineView)

        textSize = t.getDimensionPixelSize(styleable.LinkLineView_answerTextSize, DimensionUtils.dpToPx(20f))

        t.recycle()

        strokeWidth = DimensionUtils.dpToPx(2f)
        rowSpacing = DimensionUtils.dpToPx(20f)
        minItemHeight = DimensionUtils.dpToPx(60f)
        val minItemWidth = DimensionUtils.dpToPx(3f)

        cornerRadius = DimensionUtils.dpToPx(10f)

        // One Paint is shared by all lines, and onDraw sets its color again before each pair.
        linePaint = Paint()
        linePaint.setColor(Color.GREEN)
        linePaint.isAntiAlias = true
        linePaint.strokeWidth = strokeWidth.toFloat()

        // A ViewGroup skips onDraw by default, and without this call no link lines would be
        // painted.
        setWillNotDraw(false)
    }

    /**
     * Every call returns a new listener. The first tap on a free item stores it in pendingModel as
     * the start, and the next tap in the other column completes the pair. Tapping the pending item
     * again, or another item in the same column, starts the selection over from that item.
     */
    private fun getOnclickListener(): View.OnClickListener {
        return object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                // Once completed, taps are only tracked and never change links.
                if (mCompleted) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }

                var linkItem: LinkItem? = null

                if (v is TextView) {
                    // Text items carry their LinkItem as the view tag, and image items are looked
                    // up in imageViewModels.
                    linkItem = v.tag as LinkItem
                } else if (v is LinkLineImageView) {
                    linkItem = imageViewModels?.get(v)
                }

                if (linkItem == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }

                val itemModel = Point()

                // Tapping the pending item itself keeps start mode, so the branch below rebuilds
                // pendingModel from it.
                if (linkItem.column == startColumn && linkItem.row == startRow) {
                    isSelectingStart = true
                } else if (linkItem.column == startColumn) {
                    getChildAt(startViewIndex)?.setSelected(false)
                    isSelectingStart = true
                }

                startColumn = linkItem.column
                startRow = linkItem.row

                selectPairViews()

                if (isSelectingStart) {
                    v.isSelected = true

                    // The anchor is the inner edge facing the other column, at the vertical
                    // center. For a left item with left=0, right=300, top=100 and height=80, the
                    // point is (300, 140).
                    if (linkItem.column == 0) {
                        itemModel.x = v.right
                    } else if (linkItem.column == 1) {
                        itemModel.x = v.left
                    }
                    itemModel.y = v.top + v.height / 2

                    pendingModel = ItemModel()
                    pendingModel?.let {

                        it.column = linkItem.column
                        it.row = linkItem.row
                        it.position = linkItem.position
                        it.point = itemModel
                    }


                    isSelectingStart = false
                    // The child index is kept so the highlight can be cleared after the second
                    // tap.
                    startViewIndex = indexOfChild(v)
                    pendingModel?.inViewGroupLocation = startViewIndex
                } else {
                    if (linkItem.column == 0) {
                        itemModel.x = v.right
                    } else if (linkItem.column == 1) {
                        itemModel.x = v.left
                    }
                    itemModel.y = v.top + v.height / 2

                    val endModel = ItemModel()
                    endModel.column = linkItem.column
                    endModel.row = linkItem.row
                    endModel.position = linkItem.position
                    endModel.point = itemModel
                    endModel.inViewGroupLocation = indexOfChild(v)
                    // Any existing pair that touches either endpoint is dropped first, so each
                    // item ends up in one line at most.
                    removeMatchingPairs(pendingModel, endModel)
                    val pair = ItemModelPair(pendingModel!!, endModel)
                    // A pair counts as correct when both ends share the same position value.
                    pair.right = pendingModel!!.position == endModel.position
                    mPairList.add(pair)
                    startRow = -1
                    startColumn = -1
                    isSelectingStart = true
                    getChildAt(startViewIndex).setSelected(false)
                    v.isSelected = false
                    startViewIndex = -1
                    // The full callback fires only when the number of links equals pairCount. With
                    // pairCount 3, the third distinct link calls onLinkChanged, and any other
                    // count calls onLinkCleared.
                    if (pairCount == mPairList.size) {
                        listener?.onLinkChanged(isAllCorrect(), mPairList)
                    } else {
                        listener?.onLinkCleared()
                    }
                    // Only the strip between the two columns is invalidated, because lines start
                    // and end at the inner column edges.
                    invalidate(itemWidth, 0, measuredWidth - itemWidth, measuredHeight)
                }

                updateTextColors()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
    }

    /**
     * 根据选项多说调整行间距
     */
    private fun setVideoPanelStatus(length: Int) {

        // Spacing changes only in video panel mode. Otherwise the 20dp from init stays. For
        // example, 3 options give 30dp.
        if (!videoPanelMode)
            return

        rowSpacing = when (length) {
            2 -> DimensionUtils.dpToPx(40f) // 选项2个 间隔
            3 -> DimensionUtils.dpToPx(30f) // 选项3个 间隔
            4 -> DimensionUtils.dpToPx(15f) // 选项4个 间隔
            else -> {
                DimensionUtils.dpToPx(15f)
            }
        }
    }


    @SuppressLint("ResourceAsColor")
    private fun setVideoPanelTextView(textView: TextView) {
        if (!videoPanelMode)
            return

        // The text size is in dip here, while addItemViews uses pixels from the attribute, so this
        // call replaces that size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        textView.setTextColor(textColor)
        textView.setLines(1)
        textView.setSingleLine(true)
        textView.setBackgroundResource(R.drawable.video_panel_line_item_selector)
        textView.setPadding(DimensionUtils.dpToPx(10f), 0, DimensionUtils.dpToPx(10f), 0)
    }

    /**
     * 设置视图界面错误线
     */
    private fun setVideoResultErrorLinePaintColor(paint: Paint) {
        if (!videoPanelMode)
            return

        // This is called after onDraw sets its own wrong-line color, so in video panel mode this
        // color wins.
        paint.color = Color.parseColor("#FF735B")
    }

    /**
     * 设置视图界面正确线
     */
    private fun setVideoResultRightLinePaintColor(paint: Paint) {
        if (!videoPanelMode)
            return

        // This replaces the correct-line color chosen just before in onDraw, but only in video
        // panel mode.
        paint.color = Color.parseColor("#00CD8F")
    }

    /**
     * In mode 1, review lines use one neutral color, completed or result lines are colored by
     * correctness, and all other lines use the in-progress color. Other modes always use the
     * in-progress color.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mPairList.size == 0) {
            return
        }

        // In video panel mode, every highlight is cleared first so that setPairSelected below
        // marks only views that are in a pair.
        resetChildStates()

        for (pair in mPairList) {
            val start = pair.start
            val end = pair.end

            // 设置线的颜色
            if (mode == 1) {
                if (isReview) {
                    linePaint.color = Color.parseColor("#2B333A")
                } else if (mCompleted || showResult) {
                    if (start.position == end.position) {
                        linePaint.color = Color.parseColor("#00DEAB")
                        setVideoResultRightLinePaintColor(linePaint)
                    } else {
                        linePaint.color = Color.parseColor("#FF7C64")
                        setVideoResultErrorLinePaintColor(linePaint)
                    }
                } else {
                    linePaint.color = Color.parseColor("#01AFFE")
                }
            } else {
                linePaint.color = Color.parseColor("#01AFFE")
            }

            setPairSelected(start, end, true)
            canvas.drawLine(start.point.x.toFloat(), start.point.y.toFloat(), end.point.x.toFloat(), end.point.y.toFloat(), linePaint)
        }
    }

    /**
     * i / row picks the column and i % row the row. Each row's top is childIndex * (itemHeight +
     * gap). With pairCount 3, itemHeight 150 and gap 60, child 4 goes in the right column at row
     * 1, with top 210 and bottom 360.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val itemWidth = this.itemWidth
        val gap = rowSpacing
        val row = pairCount
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            val childIndex = i % row
            val markItem: Int
            var childLeft: Int
            var childRight: Int
            if (i / row == 0) {
                childLeft = 0
                childRight = itemWidth
            } else {
                childLeft = measuredWidth - itemWidth
                childRight = measuredWidth
            }
            var childTop: Int
            var childBottom: Int
            if (childIndex == 0) {
                childTop = 0
                childBottom = this.itemHeight
            } else {
                markItem = this.itemHeight
                childTop = markItem * childIndex + childIndex * gap
                childBottom = markItem + childTop
            }

            val markItem1: LinkItem?

            childView.layout(childLeft, childTop, childRight, childBottom)
            if (childView is TextView) {
                markItem1 = childView.tag as LinkItem
            } else if (childView is LinkLineImageView) {
                markItem1 = imageViewModels!![childView]
            } else {
                markItem1 = null
            }

            if (markItem1 == null) {
                continue
            }

            // This copies the laid-out positions into the endpoints of pairs that came from data,
            // since those do not get coordinates from taps.
            updateLinePoints(markItem1, childLeft, childRight, childTop, childView.getHeight())
        }

    }

    /**
     * Children are first measured AT_MOST at 2/5 of the width to find their natural height, then
     * measured again EXACTLY at the final item size. With width 1000, childWidth is 400. If any
     * item is an image, itemHeight is 280. With pairCount 3 and spacing 60, the height is
     * 3*280+120=960.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isEmptyList(models)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val defaultWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec)
        val itemSpace = rowSpacing * (pairCount - 1)
        val childWidth = defaultWidth * 2 / 5
        // The second argument is a height, even though the helper names it row.
        measureChildrenWithMode(childWidth, childWidth, MeasureSpec.AT_MOST)
        if (hasImageItems()) {
            this.itemHeight = childWidth * 7 / 10
        } else {
            this.itemHeight = computeItemHeight(childWidth)
        }

        this.itemWidth = childWidth
        // In video panel mode this replaces the sizes just computed with fixed values, before the
        // exact measure.
        initItemSizes()
        measureChildrenWithMode(this.itemWidth, itemHeight, MeasureSpec.EXACTLY)
        val height = pairCount * itemHeight + itemSpace
        val width = defaultWidth
        this.setMeasuredDimension(width, height)
    }

    /**
     * is review model
     */
    private var isReview = false

    /**
     * 是否展示结果
     */
    private var showResult = false

    /**
     * This is for answering or reviewing. It rebuilds all children, clears links and the completed
     * flag, and in review mode fills mPairList with the correct pairs. With an empty list it
     * stores the list, pairCount and isReview, then returns before anything else changes.
     */
    fun setData(list: List<LinkItem>, pairCount: Int, isReview: Boolean, videoPanelMode: Boolean = false) {
        models = list
        this.pairCount = pairCount
        this.isReview = isReview

        if (isEmptyList(list)) {
            return
        }

        this.videoPanelMode = videoPanelMode
        // 根据选项个数设置行间距
        setVideoPanelStatus(pairCount)

        // The image lookup is rebuilt for the new children, and addItemViews fills it.
        imageViewModels = HashMap(models!!.size)

        if (childCount != 0) {
            removeAllViews()
        }

        mPairList.clear()

        mCompleted = false

        addItemViews(models!!)

        if (isReview) {
            buildInitialPairs()
        }

        requestLayout()
    }

    fun setOnCompleteListener(onLinkLineCompleteListener: LinkLineCallback) {
        this.listener = onLinkLineCompleteListener
    }

    private fun measureChildrenWithMode(childWidth: Int, row: Int, mode: Int) {
        measureChildren(
                MeasureSpec.makeMeasureSpec(childWidth, mode),
                MeasureSpec.makeMeasureSpec(row, mode)
        )
    }

    /**
     * 展示 做题结果
     */
    fun setData(list: List<LinkItem>, userAnswerList: ArrayList<ItemModelPair>, pairCount: Int) {
        models = list
        // The caller's list object becomes mPairList itself, so changes made through either
        // reference show in both.
        this.mPairList = userAnswerList
        this.pairCount = pairCount
        // showResult makes addItemViews disable the children in mode 1 and makes updateLinePoints
        // position the given pairs.
        this.showResult = true

        if (isEmptyList(list)) {
            return
        }

        imageViewModels = HashMap(models!!.size)

        if (childCount != 0) {
            removeAllViews()
        }

        addItemViews(models!!)

        if (mode == 1) {
            applyResultStyles()
        }

        requestLayout()

        // This is set after the result styles are applied, and from then on taps are ignored.
        mCompleted = true
    }

    /**
     * The caller already passes the vertical center as top. Only x depends on the column, using
     * the inner edge.
     */
    private fun setPointCoords(model: ItemModel, left: Int, right: Int, top: Int) {
        if (model.column == 0) {
            model.point.x = right
        } else if (model.column == 1) {
            model.point.x = left
        }
        model.point.y = top
    }

    /**
     * 1 正确，2 错误，3 无连线
     */
    private fun getItemState(item: LinkItem): Int {
        // State 3 means there are no links at all. An item that has no link while other links
        // exist is reported as 2, and the first pair touching the item decides its state.
        if (mPairList.size == 0) {
            return 3
        }
        for (lie in mPairList) {
            if (lie.start.column == item.column && lie.start.row == item.row) {
                return if (lie.right) {
                    1
                } else {
                    2
                }
            } else if (lie.end.column == item.column && lie.end.row == item.row) {
                return if (lie.right) {
                    1
                } else {
                    2
                }
            }
        }

        return 2
    }

    /**
     * Only review and result modes need this. Interactive pairs get their points when tapped. One
     * item can update the start of one pair and the end of another.
     */
    private fun updateLinePoints(item: LinkItem?, left: Int, right: Int, top: Int, height: Int) {
        if (item == null) {
            return
        }
        if (isReview || showResult) {
            if (mPairList.size == 0) {
                return
            }
            for (pairModel in mPairList) {
                val startModel = pairModel.start
                val endModel = pairModel.end

                if (item.column == startModel.column && item.row == startModel.row) {
                    setPointCoords(startModel, left, right, top + height / 2)
                } else if (item.column == endModel.column && item.row == endModel.row) {
                    setPointCoords(endModel, left, right, top + height / 2)
                }
            }
        }
    }

    /**
     * This returns false for an empty list or when fewer than pairCount links exist. Otherwise
     * every pair must have matching positions.
     */
    fun isAllCorrect(): Boolean {
        if (mPairList.isEmpty()) {
            return false
        }
        if (mPairList.size < pairCount) {
            return false
        }
        for (pair in mPairList) {
            if (pair.start.position != pair.end.position) {
                return false
            }
        }
        return true
    }

    private fun removeMatchingPairs(startModel: ItemModel?, endModel: ItemModel) {
        // Removal goes through the iterator, so the list can shrink while it is walked. Given
        // pairs L0–R2 and L1–R0, a new L0–R0 link removes both.
        val iterator = mPairList.iterator()
        while (iterator.hasNext()) {
            val pair = iterator.next()
            if (pair.start.column == startModel!!.column && pair.start.row == startModel.row) {
                iterator.remove()
            } else if (pair.end.column == startModel.column && pair.end.row == startModel.row) {
                iterator.remove()
            } else if (pair.start.column == endModel.column && pair.start.row == endModel.row) {
                iterator.remove()
            } else if (pair.end.column == endModel.column && pair.end.row == endModel.row) {
                iterator.remove()
            }
        }
    }

    /**
     * When this is true, taps are ignored, onDraw uses result colors, and video panel text colors
     * are no longer reset.
     */
    var mCompleted = false
    /**
     * Image views have no tag, so this map is their only link back to their LinkItem.
     */
    private var imageViewModels: HashMap<LinkLineImageView, LinkItem>? = null

    /**
     * 重置
     */
    fun reset() {
        // This rebuilds the children from the stored models, so setData must have run before. It
        // keeps the isReview and showResult flags as they are.
        imageViewModels?.clear()
        if (childCount != 0) {
            removeAllViews()
        }
        mPairList.clear()
        mCompleted = false
        addItemViews(models!!)
        requestLayout()
        invalidate()
    }

    /**
     * 标记完成
     */
    fun markCompleted() {
        // This freezes the exercise and restyles every child by correctness before redrawing.
        mCompleted = true
        applyResultStyles()
        invalidate()
    }

    companion object {
        const val TEXT = 0
        const val IMAGE = 1
    }

    private fun isEmptyList(list: List<LinkItem>?): Boolean {
        return list == null || list.isEmpty()
    }

    /**
     * The tallest measured child is clamped between minItemHeight and the column width, and the
     * width is checked last. A tallest child of 100px with a 180px minimum and 400px width gives
     * 180.
     */
    private fun computeItemHeight(childWidth: Int): Int {
        var maxChildHeight = 0

        for (i in 0 until childCount) {
            val childHeight = getChildAt(i).measuredHeight
            if (childHeight > maxChildHeight) {
                maxChildHeight = childHeight
            }
        }
        if (maxChildHeight <= minItemHeight) {
            maxChildHeight = minItemHeight
        }

        if (maxChildHeight > childWidth) {
            maxChildHeight = childWidth
        }

        return maxChildHeight
    }


    /**
     * 设置连线两端视图的选中状态与文字颜色
     */
    private fun setPairSelected(start: ItemModel, end: ItemModel, isSelect: Boolean) {
        // The stored child indices locate the views. The casts require text children, which is how
        // video panel mode is used.
        if (!videoPanelMode)
            return

        getChildAt(start.inViewGroupLocation).isSelected = isSelect
        getChildAt(end.inViewGroupLocation).isSelected = isSelect

        if (!mCompleted) {
            (getChildAt(start.inViewGroupLocation) as TextView).setTextColor(Color.parseColor("#01AFFE"))

            (getChildAt(end.inViewGroupLocation) as TextView).setTextColor(Color.parseColor("#01AFFE"))
        }
    }

    /**
     * 设置结果背景与文字颜色
     */
    private fun setResultBackground(view: View, isCorrect: Boolean) {
        if (!videoPanelMode)
            return

        // The selected or normal result drawable and the matching text color both follow
        // isCorrect.
        view.setBackgroundResource(if (isCorrect) R.drawable.video_panel_line_item_result_sel_bg else R.drawable.video_panel_line_item_result_nor_bg)
        (view as TextView).setTextColor(if (isCorrect) Color.parseColor("#00CD8F") else Color.parseColor("#FF735B"))
    }

    /**
     * 选中已连线的视图
     */
    private fun selectPairViews() {
        // This is called on every tap before the new selection, so links that already exist stay
        // highlighted.
        if (!videoPanelMode)
            return

        for (lie in mPairList) {
            getChildAt(lie.end.inViewGroupLocation).isSelected = true
            getChildAt(lie.start.inViewGroupLocation).isSelected = true
        }
    }

    /**
     * 设置文字颜色
     */
    private fun updateTextColors() {
        // After each tap, selected text is recolored to the active color and the rest to the
        // default, until the exercise is completed.
        if (!videoPanelMode)
            return

        if (!mCompleted) {
            for (i in 0 until childCount) {
                (getChildAt(i) as TextView).setTextColor(if (getChildAt(i).isSelected) Color.parseColor("#01AFFE") else Color.parseColor("#2B333A"))
            }
        }
    }

    /**
     * 重置文本
     */
    private fun resetChildStates() {

        // onDraw calls this before it highlights paired views, so views that are no longer linked
        // lose their highlight.
        if (!videoPanelMode)
            return

        for (i in 0 until childCount) {
            getChildAt(i).isSelected = false
            if (!mCompleted) {
                (getChildAt(i) as TextView).setTextColor(Color.parseColor("#2B333A"))
            }
        }
    }

    /**
     * One image item is enough to switch onMeasure to the fixed 7/10 height ratio.
     */
    private fun hasImageItems(): Boolean {
        for (item in models!!) {
            if (item.type == IMAGE) {
                return true
            }
        }
        return false
    }

    /**
     * The first pairCount models form the left column and the rest form the right column. Each
     * left item is paired with every right item that has the same position. The child index equals
     * the list index because addItemViews adds views in list order. The points stay at zero until
     * onLayout fills them.
     */
    private fun buildInitialPairs() {
        val startList = models!!.subList(0, pairCount)
        val endList = models!!.subList(pairCount, models!!.size)
        for ((startIndex, startItem) in startList.withIndex()) {
            val startPosition = startItem.position
            for ((endIndex, endItem) in endList.withIndex()) {
                if (startPosition == endItem.position) {
                    val startModel = ItemModel()
                    startModel.column = startItem.column
                    startModel.row = startItem.row
                    startModel.position = startItem.position
                    startModel.point = Point()
                    startModel.inViewGroupLocation = startIndex
                    val endModel = ItemModel()
                    endModel.column = endItem.column
                    endModel.row = endItem.row
                    endModel.position = endItem.position
                    endModel.point = Point()
                    endModel.inViewGroupLocation = pairCount + endIndex
                    val pair = ItemModelPair(startModel, endModel)
                    mPairList.add(pair)
                }
            }
        }
    }

    private fun initItemSizes() {

        // These fixed sizes replace the width-based ones only in video panel mode.
        if (!videoPanelMode)
            return

        itemWidth = DimensionUtils.dpToPx(150f)
        itemHeight = DimensionUtils.dpToPx(44f)
    }

    /**
     * Children are added in list order, which the column and row math in onLayout depends on.
     */
    private fun addItemViews(itemEntries: List<LinkItem>) {
        for (lie in itemEntries) {
            if (lie.type == TEXT) {
                val textView = TextView(context)
                // textSize is a pixel value from the attribute or its default, so the unit here is
                // COMPLEX_UNIT_PX.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                textView.setTextColor(textColor)
                textView.gravity = Gravity.CENTER
                textView.ellipsize = TextUtils.TruncateAt.END
                textView.text = lie.content

                if (isReview) {
                    textView.setBackgroundResource(R.drawable.bg_black_stroke_round_10dp)
                } else {
                    textView.setBackgroundResource(R.drawable.selector_link_line)
                }

                setVideoPanelTextView(textView)

                textView.tag = lie
                addView(textView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                // In mode 1, review and result children are disabled and get no listener. In other
                // modes every child is clickable.
                if (mode == 1) {
                    if (isReview || showResult) {
                        textView.isEnabled = false
                    } else {
                        textView.setOnClickListener(getOnclickListener())
                    }
                } else {
                    textView.setOnClickListener(getOnclickListener())
                }
            } else if (lie.type == IMAGE) {
                val imageView = LinkLineImageView(context)
                imageView.setRound(cornerRadius)
                XXBImageLoader.instance.displayImageWithCallback(context, lie.content, imageView) { }
                if (isReview) {
                    imageView.setSelectedColor(Color.parseColor("#2B333A"))
                    imageView.showSelectedBorder()
                } else {
                    imageView.setSelectedColor(Color.parseColor("#01AFFE"))
                }

                // This must run before layout or clicks, because both look up image items through
                // this map.
                imageViewModels!![imageView] = lie
                addView(imageView, generateDefaultLayoutParams())
                if (mode == 1) {
                    if (isReview || showResult) {
                        imageView.isEnabled = false
                    } else {
                        imageView.setOnClickListener(getOnclickListener())
                    }
                } else {
                    imageView.setOnClickListener(getOnclickListener())
                }
            }
        }
    }

    /**
     * Each child is styled by getItemState and then disabled. Text uses the result selector, with
     * selected meaning correct, and images get setResult.
     */
    private fun applyResultStyles() {
        for (index in 0 until childCount) {
            val childView = getChildAt(index)
            val linkItem: LinkItem?
            if (childView is TextView) {
                linkItem = childView.tag as LinkItem
            } else if (childView is LinkLineImageView) {
                linkItem = imageViewModels!![childView]
            } else {
                linkItem = null
            }

            if (linkItem == null) {
                continue
            }

            val status = getItemState(linkItem)

            if (status == 3) {
                childView.isEnabled = false
                return
            }

            if (linkItem.type == LinkLineView.TEXT && childView is TextView) {
                childView.setBackgroundResource(R.drawable.selector_link_line_result)
                // The result selector drawable presumably shows the correct look for the selected
                // state and the wrong look otherwise.
                childView.isSelected = (status == 1)

                setResultBackground(childView, (status == 1))
            } else if (linkItem.type == LinkLineView.IMAGE && childView is LinkLineImageView) {
                childView.setResult(status == 1)
            }

            childView.isEnabled = false
        }
    }
}
