/*
 * Lays out adapter-supplied child views in a grid with a fixed number of columns. Style 0 sizes
 * each cell by its content and uses per-row heights. Style 1 makes equal square cells from the
 * available width. Set the column count, spacing and style first, then setAdapter; it calls
 * reloadData, which derives the item and row counts, syncs the children through updateItems, and
 * allocates the row and column arrays. onMeasure fills those arrays (style 0) or itemSize (style
 * 1), and onLayout then reads them to place each child.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class FlexibleGridView : ViewGroup {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    companion object

    /**
     * Null until setAdapter; onLayout does nothing while it is null.
     */
    private var adapter: Adapter? = null
    private var onItemClickListener: OnItemClickListener? = null
    private var itemCount: Int = 0
    private var rowCount: Int = 0
    /**
     * Filled per row by onMeasure in style 0 and read by onLayout; sized to rowCount by
     * reloadData.
     */
    private var rowHeights: IntArray? = null
    private var rowWidths: IntArray? = null
    /**
     * Scratch buffer for one row's cell heights in style 0; sized to columnCount at the last
     * reloadData.
     */
    private var columnHeights: IntArray? = null
    /**
     * Side length of every square cell in style 1, computed in onMeasure.
     */
    private var itemSize: Int = 0
    private var columnCount: Int = 3
    private var verticalSpace: Int = 16
    private var horizontalSpace: Int = 16
    /**
     * 0 means content-sized cells and 1 means equal squares; any other value skips both measuring
     * and layout branches.
     */
    private var style: Int = 1

    interface Adapter {
        fun getCount(): Int
        
        fun createView(parent: ViewGroup): View
        
        fun bindView(view: View, position: Int)
    }

    /**
     * Makes the child list match itemCount and rebinds every position. A first load creates and
     * binds every view. Later loads trim surplus children from the end or append fresh ones, then
     * rebind all of them. For example, 5 children and 3 items calls removeViews(3, 2).
     */
    private fun updateItems() {
        val childCount = childCount
        if (childCount == 0) {
            for (i in 0 until itemCount) {
                val itemView = adapter!!.createView(this)
                adapter!!.bindView(itemView, i)
                itemView.setOnClickListener(createClickListener(itemView, i))
                addView(itemView, generateDefaultLayoutParams())
            }
        } else {
            if (childCount > itemCount) {
                removeViews(itemCount, childCount - itemCount)
            } else if (childCount < itemCount) {
                for (i in 0 until itemCount - childCount) {
                    addView(adapter!!.createView(this), generateDefaultLayoutParams())
                }
            }
            for (i in 0 until itemCount) {
                val view = getChildAt(i)
                adapter!!.bindView(view, i)
                // Listeners are recreated so each reused view reports its current position.
                view.setOnClickListener(createClickListener(view, i))
            }
        }
    }

    /**
     * Ceiling division with a minimum of one row: 7 items in 3 columns gives 7/3 = 2 plus 1 for
     * the remainder, so 3 rows; 2 items or 0 items give 1.
     */
    private fun getRowCount(): Int {
        return if (itemCount >= columnCount) {
            if (itemCount % columnCount == 0) itemCount / columnCount else itemCount / columnCount + 1
        } else {
            1
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (adapter == null) {
            return
        }
        when (style) {
            // cells sized by their content
            0 -> {
                // Style 0 places cells left to right at their measured widths, starting at 0
                // without padding. Each child gets its row's full height from rowHeights.
                var cTop = 0
                for (row in 0 until rowCount) {
                    var cLeft = 0
                    for (column in 0 until columnCount) {
                        val position = columnCount * row + column
                        // Stops the last, partly filled row.
                        if (position > itemCount - 1) {
                            break
                        }
                        val childView = getChildAt(position)
                        val cRight = cLeft + childView.measuredWidth
                        childView.layout(cLeft, cTop, cRight, cTop + rowHeights!![row])
                        if (column != columnCount) {
                            cLeft = cRight + horizontalSpace
                        }
                    }
                    cTop += rowHeights!![row] + verticalSpace
                }
            }
            // square cells of equal size
            1 -> {
                // Style 1 example: 1080 px wide, no padding, spacing 16 and 3 columns give
                // itemSize 349. Item 4 is row 1, column 1, so its left and top are both 349 + 16 =
                // 365.
                for (i in 0 until itemCount) {
                    val childView = getChildAt(i)
                    val row = i / columnCount
                    val column = i % columnCount
                    var cLeft = column * itemSize + horizontalSpace * column
                    val cTop = row * itemSize + verticalSpace * row + paddingTop
                    cLeft += paddingLeft
                    val cRight = cLeft + itemSize
                    val cBottom = cTop + itemSize
                    childView.layout(cLeft, cTop, cRight, cBottom)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Sets a default size first; with no items that size is kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (itemCount == 0) {
            return
        }
        when (style) {
            0 -> {
                // Children are measured with the grid's own specs before their sizes are summed
                // per row.
                measureChildren(widthMeasureSpec, heightMeasureSpec)
                var rowMaxValue = 0
                for (i in 0 until rowCount) {
                    var columnsTotal = 0
                    // Cleared per row so a short last row does not pick up heights from the row
                    // above.
                    columnHeights!!.fill(0)
                    for (j in 0 until columnCount) {
                        val position = columnCount * i + j
                        if (position > itemCount - 1) {
                            break
                        }
                        val childView = getChildAt(position)
                        columnsTotal += childView.measuredWidth
                        // A cell's height is the larger of its measured height and its minimum
                        // height.
                        childView.minimumHeight.let {
                            if (childView.measuredHeight < it) {
                                columnHeights!![j] = it
                            } else {
                                columnHeights!![j] = childView.measuredHeight
                            }
                        }
                    }
                    rowWidths!![i] = columnsTotal
                    rowHeights!![i] = maxValue(columnHeights!!)
                    rowMaxValue += rowHeights!![i]
                }
                val columnMaxValue = maxValue(rowWidths!!)
                // Width is the widest row plus the gaps between columns. For example, rows 300 and
                // 200 wide with 3 columns and spacing 16 give 300 + 32 = 332.
                setMeasuredDimension(columnMaxValue + horizontalSpace * (columnCount - 1), rowMaxValue + (rowCount - 1) * verticalSpace)
            }
            1 -> {
                val width = View.MeasureSpec.getSize(widthMeasureSpec)
                // Divides the width left after padding and column gaps evenly among the columns.
                itemSize = (width - paddingLeft - paddingRight - horizontalSpace * (columnCount - 1)) / columnCount
                // For example, 3 rows of 349 with vertical spacing 16 give 1047 + 32 = 1079, plus
                // the top and bottom padding.
                setMeasuredDimension(width, itemSize * rowCount + verticalSpace * (rowCount - 1) + paddingTop + paddingBottom)
            }
        }
    }

    // JVM name differs from the private adapter property's setter, which has the same signature.
    @JvmName("setGridAdapter")
    fun setAdapter(flexibleGridViewAdapter: Adapter) {
        adapter = flexibleGridViewAdapter
        if (adapter == null) {
            return
        }
        reloadData()
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        onItemClickListener = itemClickListener
    }

    /**
     * Reads the adapter again. Column-count changes only reach the grid through this call, since
     * rowCount and the arrays are derived here.
     */
    fun reloadData() {
        itemCount = adapter!!.getCount()
        rowCount = getRowCount()
        updateItems()
        rowHeights = IntArray(rowCount)
        rowWidths = IntArray(rowCount)
        columnHeights = IntArray(columnCount)
    }

    fun setColumnCount(columnCount: Int) {
        this.columnCount = columnCount
    }

    fun setSpace(verticalSpace: Int, horizontalSpace: Int) {
        this.verticalSpace = verticalSpace
        this.horizontalSpace = horizontalSpace
    }

    fun setStyle(style: Int) {
        this.style = style
    }

    /**
     * Starts at 0, so an empty or all-negative array yields 0.
     */
    private fun maxValue(temp: IntArray): Int {
        var max = 0
        for (i in temp) {
            if (i > max) {
                max = i
            }
        }
        return max
    }

    private fun createClickListener(itemView: View, position: Int): OnClickListener {
        // Reads onItemClickListener at click time, so a listener set after loading still gets
        // clicks.
        return OnClickListener { onItemClickListener?.onItemClick(itemView, position) }
    }

    interface OnItemClickListener {
        fun onItemClick(itemView: View, position: Int)
    }
}
