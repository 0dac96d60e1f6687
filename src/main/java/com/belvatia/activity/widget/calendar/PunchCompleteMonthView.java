/*
 * Draws a punch-in completion grid for one month: greyed trailing days of the previous month, the
 * current month's days each on a circular background, then greyed leading days of the next month,
 * with a small check icon on days listed in the marked date strings. setDate supplies the month
 * and marked dates, fixes the row count, resolves the selected date, rebuilds the previous and
 * next month day lists and requests layout and redraw. onDraw recomputes the cell size from the
 * laid-out size and paints the three groups in order, sharing the paint, the cell size and a
 * running grid index that carries the current month on into the next. Taps are consumed by a
 * gesture detector but change nothing.
 */
package com.belvatia.activity.widget.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.belvatia.activity.utils.DateUtils;
import com.belvatia.activity.utils.DimensionUtils;
import com.belvatia.xxb.composition.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * 打卡月完成度view
 */

public class PunchCompleteMonthView extends View {

    private Paint paint;
    /**
     * Width of one column in pixels, the view width divided by 7 with the remainder dropped;
     * recomputed on every draw.
     */
    private int cellWidth;

    /**
     * Spacing in pixels (2dp here); twice this value, plus topOffset and bottomOffset, is
     * subtracted from a row's bottom to find the vertical centre of each day.
     */
    private int smallPadding;
    /**
     * Size in sp-like units from the attribute, turned into pixels with scaledDensity wherever the
     * paint is sized, so it follows the system font scale.
     */
    private int textSize;

    private int textColor;

    private int bottomOffset;
    private int topOffset;
    /**
     * Height of one row in pixels, the view height divided by rowCount.
     */
    private int rowHeight;

    private DateTime currentMonth;
    private DateTime today;

    /**
     * Day of month for each row and column, filled only for current-month days; 0 marks a cell
     * holding an adjacent-month day or nothing. Rebuilt as 6 by 7 on every draw.
     */
    private int[][] dayCells;

    /**
     * Stays 6 until setDate supplies a month, because currentMonth is still null when the
     * constructor runs.
     */
    private int rowCount = 6;//行数

    private List<Integer> prevMonthDays = new ArrayList<>();//上个月的天数
    private List<Integer> nextMonthDays = new ArrayList<>();//下个月的天数

    private DateTime selectedDate;//用户选中的日期

    /**
     * Row holding today, set while drawing the current month unless userSelected is true;
     * otherwise 0.
     */
    private int currentRow = 0;
    private boolean userSelected = false;

    private Picture checkIcon;

    /**
     * Dates as yyyy-MM-dd strings that get the check icon; set by setDate and read for every
     * current-month day on each draw.
     */
    private List<String> markedDates;

    private GestureDetector gestureDetector;//手势监听

    /**
     * Told through onTouchEnd after each draw once a month has been set.
     */
    private DateTouchListener innerClickListener;

    private DisplayMetrics displayMetrics;

    /**
     * After drawMonthDays it holds the month's last grid index (daysInMonth - 1);
     * drawNextMonthDays increments it once per next-month day so those days continue in the cells
     * after the month.
     */
    private int lastDrawnIndex;//递加，最后绘制的日期索引

    /**
     * 1-based column of day 1 (1 puts it in the first column), copied from drawMonthDays for
     * drawNextMonthDays.
     */
    private int firstDayOffset;//月第一天的偏移

    public PunchCompleteMonthView(Context context) {
        this(context, null);
    }

    public PunchCompleteMonthView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are loaded first because initPaint sizes the text from textSize.
     */
    public PunchCompleteMonthView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        initPaint();
        initCalendarState();
        initGestureDetector();
        initCheckIcon();
    }

    /**
     * 加载属性
     *
     * @param context 上下文
     * @param attrs   attrs
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        // Reads the text colour and text size from the styleable by index, falling back to white
        // and 15.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.belvatia.activity.R.styleable.MonthView);
        typedArray.getColor(2, Color.parseColor("#55bafe"));
        this.textColor = typedArray.getColor(1,//当前月有效色
                Color.parseColor("#FFFFFF"));

        this.textSize = typedArray.getInteger(0, 15);

        typedArray.recycle();
    }

    private void initCalendarState() {
        // Today comes from the server clock, not the device clock; rowCount is refreshed only if a
        // month is already set.
        today = DateUtils.getServerTime();
        if (currentMonth != null) {
            this.rowCount = DateUtils.getWeekCount(currentMonth.getYear(), currentMonth.getMonthOfYear());
        }
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        displayMetrics = getResources().getDisplayMetrics();
        // Offsets scale with density: at density 2, smallPadding is 4px, topOffset 32px and
        // bottomOffset 8px.
        float density = displayMetrics.density;
        smallPadding = (int) (density * 2);
        topOffset = (int) (density * 16);
        bottomOffset = (int) (density * 4);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize * displayMetrics.scaledDensity);
    }

    //得到上个月和下个月的日期数
    private void getPreAndNextMonthDays() {
        // firstDay is the 1-based column of day 1, so firstDay - 1 leading cells come from the
        // previous month. Example: firstDay 3, a 30-day previous month, a 31-day month and 5 rows
        // give previous days 29 and 30, 2 + 31 = 33 used cells, and next days 1 and 2 for the last
        // 2 of 35. The lists are appended to, so they must be cleared first.
        int totalCells = rowCount * 7;
        int daysInMonth = DateUtils.daysInMonth(currentMonth.getYear(), currentMonth.getMonthOfYear());
        int firstDay = DateUtils.getFirstDayOfMonthWeekday(currentMonth.getYear(), currentMonth.getMonthOfYear());
        // Month starts in the first column: no previous-month days, and every remaining cell goes
        // to the next month.
        if (firstDay == 1) {
            //下月天数
            addDayRange(1, totalCells - daysInMonth, nextMonthDays);
        } else {
            DateTime date = currentMonth.minusMonths(1);//上个月
            //上个月天数
            int prevMonthDays = DateUtils.daysInMonth(date.getYear(), date.getMonthOfYear());
            //上个月天数计算
            int firstDayPrevMonth = prevMonthDays - (firstDay - 1) + 1;
            int totalPreAndCurrent = firstDay - 1 + daysInMonth;
            addDayRange(firstDayPrevMonth, prevMonthDays, this.prevMonthDays);
            // Skipped when the leading days and the month already fill every cell.
            if (totalPreAndCurrent < totalCells) {
                addDayRange(1, totalCells - totalPreAndCurrent, nextMonthDays);
            }
        }
    }

    private void initCheckIcon() {
        // Software layer so the recorded Picture is played back by the software renderer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.learn_page_punch_complete_icon);
        checkIcon = new Picture();
        // Records the bitmap into a Picture with 10dp by 10dp bounds; drawCheckMark sizes the
        // icon's destination rectangle from these bounds.
        Canvas canvas = checkIcon.beginRecording(DimensionUtils.Companion.dpToPx(10.0f), DimensionUtils.Companion.dpToPx(10.0f));
        canvas.drawBitmap(bitmap, 0, 0, null);
        checkIcon.endRecording();
        bitmap.recycle();
    }

    private void updateCellSize() {
        // Truncating division: a 705px-wide view gives 100px columns and a 5px strip on the right.
        this.cellWidth = getWidth() / 7;
        this.rowHeight = getHeight() / rowCount;
    }

    public int getCurrentRowTopHeight() {
        // Top pixel of today's row, e.g. row 2 with 100px rows gives 200; meaningful only after a
        // draw has set both values.
        return currentRow * rowHeight;
    }

    public int getMonth() {
        // Throws if called before setDate, since selectedDate is null until then.
        return selectedDate.getMonthOfYear();
    }

    public DateTime getSelectedDate() {
        return selectedDate;
    }

    public int getSingleRowSize() {
        return rowHeight;
    }

    public int getYear() {
        return selectedDate.getYear();
    }

    private void resetDayCells() {
        this.dayCells = new int[6][7];//月份 行列的具体日期
    }

    /**
     * 绘制上月、当前月和下月的日期
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes are recomputed here because they depend on the laid-out size. The three draw steps
        // must stay in this order: drawMonthDays leaves lastDrawnIndex and firstDayOffset for
        // drawNextMonthDays.
        updateCellSize();//更新cell的高
        resetDayCells();
        drawPrevMonthDays(canvas, prevMonthDays);
        drawMonthDays(canvas);
        drawNextMonthDays(canvas, nextMonthDays);
        if (this.innerClickListener != null && currentMonth != null) {
            this.innerClickListener.onTouchEnd();
        }
    }

    /**
     * 上月的日期
     *
     * @param canvas 画布
     * @param days   day
     */
    private void drawPrevMonthDays(Canvas canvas, List<Integer> days) {
        if (days == null || days.size() == 0) {
            return;
        }
        for (int i = 0; i < days.size(); i++) {
            String text = String.valueOf(days.get(i));
            // Previous-month days take the first cells of row 0 from column 0, which are the
            // leading cells before day 1.
            int col = i % 7;
            int row = i / 7;
            paint.setTextSize(textSize * displayMetrics.scaledDensity);
            Typeface font = Typeface.defaultFromStyle(Typeface.BOLD);
            paint.setTypeface(font);
            int drawTextColor = Color.parseColor("#D0D1D3");
            paint.setColor(drawTextColor);

            // Centres the text horizontally in its column.
            int textX = (int) (col * cellWidth + (cellWidth - paint.measureText(text)) / 2);
            // Baseline that centres the text vertically on the circle's centre: the row bottom
            // minus bottomOffset, two smallPaddings and topOffset, then minus half of ascent +
            // descent. With 100px rows at density 2, row 0's centre is 100 - 8 - 8 - 32 = 52.
            int textY = (int) ((row + 1) * rowHeight - bottomOffset - smallPadding * 2 - topOffset - (paint.ascent() + paint.descent()) / 2);
            canvas.drawText(text, textX, textY, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With wrap_content or no constraint the height gives square cells: width 700 and 5 rows
        // yield 500px.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            height = rowCount * width / 7 + DimensionUtils.Companion.dpToPx(0.0f);
        }
        setMeasuredDimension(width, height);
    }

    private void initGestureDetector() {
        this.gestureDetector = new GestureDetector(this.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true on down lets the detector receive the rest of the
                        // gesture; the tap itself selects nothing.
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    /**
     * Resets selection state, then rebuilds the grid data. refreshRowCount must run before
     * getPreAndNextMonthDays because the trailing day count depends on rowCount, and requestLayout
     * is needed because the row count changes the measured height.
     */
    public void setDate(DateTime currentMonth, List<String> dates) {
        this.currentMonth = currentMonth;
        this.markedDates = dates;
        this.selectedDate = null;
        this.currentRow = 0;
        this.userSelected = false;
        refreshRowCount();
        resolveSelectedDate(currentMonth);
        clearDayLists();
        resetDayCells();
        getPreAndNextMonthDays();
        requestLayout();
        invalidate();
    }

    /**
     * 拿到要选中的日期
     *
     * @param actualMonth 现在的月
     */
    private void resolveSelectedDate(DateTime actualMonth) {
        // Outside today's month the first of the month is selected; in today's month the passed
        // DateTime is kept as given, with whatever day it carries.
        if (!isViewingToday()) {
            this.selectedDate = DateTime.parse(currentMonth.getYear()
                    + "-" + currentMonth.getMonthOfYear() + "-01");
            this.currentRow = 0;
        } else {
            this.selectedDate = actualMonth;
        }
    }

    /**
     * 判断view当前展示的是否为当天所在月
     */
    private boolean isViewingToday() {
        // Compares only year and month against the server-time today taken at construction.
        return today.getYear() == currentMonth.getYear()
                && today.getMonthOfYear() == currentMonth.getMonthOfYear();
    }

    /**
     * 绘制当前月天
     *
     * @param canvas 画布
     */
    private void drawMonthDays(Canvas canvas) {
        if (currentMonth == null) {
            return;
        }
        int daysInMonth = DateUtils.daysInMonth(currentMonth.getYear(), currentMonth.getMonthOfYear());
        int firstDayOffset = DateUtils.getFirstDayOfMonthWeekday(currentMonth.getYear(), currentMonth.getMonthOfYear());
        int day = 1;
        for (int i = 0; i < daysInMonth; i++) {
            day = i + 1;
            String text = String.valueOf(day);
            // Grid index is i + firstDayOffset - 1: with firstDayOffset 3, day 1 lands at index 2
            // (column 2, row 0) and day 6 at index 7 (column 0, row 1).
            int col = (i + firstDayOffset - 1) % 7;
            int row = (i + firstDayOffset - 1) / 7;
            // Only current-month days are stored, so adjacent-month cells stay 0.
            dayCells[row][col] = day;
            paint.setTextSize(textSize * displayMetrics.scaledDensity);
            Typeface font = Typeface.DEFAULT;
            paint.setTypeface(font);
            paint.setColor(textColor);
            // Today is drawn as the character 今, 3px smaller and in its own colour, and its row
            // becomes currentRow unless userSelected is set.
            if (isToday(day)) {
                if (!userSelected) {
                    this.currentRow = row;
                }
                paint.setTextSize(paint.getTextSize() - 3);
                text = "今";
            }
            int textX = (int) (col * cellWidth + (cellWidth - paint.measureText(text)) / 2);
            int textY = (int) ((row + 1) * rowHeight - bottomOffset - smallPadding * 2 - topOffset - (paint.ascent() + paint.descent()) / 2);
            paint.setColor(textColor);
            if (text.equals("今")) {
                paint.setColor(Color.parseColor("#31BFFF"));
            }
            font = Typeface.defaultFromStyle(Typeface.BOLD);
            paint.setTypeface(font);
            // The circle and check icon are drawn first so the number sits on top.
            drawCheckMark(row, col, day, canvas);
            canvas.drawText(text, textX, textY, paint);
        }
        // Last grid index of the month, e.g. 30 for a 31-day month; drawNextMonthDays continues
        // from here.
        this.lastDrawnIndex = day - 1;
        this.firstDayOffset = firstDayOffset;
    }

    /**
     * 绘制下月天数
     *
     * @param canvas 画布
     * @param days   天数
     */
    private void drawNextMonthDays(Canvas canvas, List<Integer> days) {
        if (days == null || days.size() == 0) {
            return;
        }
        for (int i = 0; i < days.size(); i++) {
            String text = String.valueOf(days.get(i));
            // Incremented before use, so the first next-month day takes index daysInMonth: with 31
            // days and firstDayOffset 3 that is index 33, column 5 of row 4.
            this.lastDrawnIndex++;
            int col = (lastDrawnIndex + this.firstDayOffset - 1) % 7;
            int row = (lastDrawnIndex + this.firstDayOffset - 1) / 7;
            paint.setTextSize(textSize * displayMetrics.scaledDensity);
            Typeface font = Typeface.defaultFromStyle(Typeface.BOLD);
            paint.setTypeface(font);
            int drawTextColor = Color.parseColor("#D0D1D3");
            paint.setColor(drawTextColor);
            int textX = (int) (col * cellWidth + (cellWidth - paint.measureText(text)) / 2);
            int textY = (int) ((row + 1) * rowHeight - bottomOffset - smallPadding * 2 - topOffset - (paint.ascent() + paint.descent()) / 2);
            canvas.drawText(text, textX, textY, paint);
        }
    }

    /**
     * 是否是展示月份中的今日
     *
     * @param day 日
     * @return boolean
     */
    private boolean isToday(int day) {
        // True only when the day number matches today and the shown month is today's month, so the
        // same day number in other months is not today.
        return today != null && currentMonth != null
                && day == today.getDayOfMonth()
                && today.getYear() == currentMonth.getYear()
                && today.getMonthOfYear() == currentMonth.getMonthOfYear();
    }

    /**
     * Adds start through end inclusive; adds nothing when end < start.
     */
    private void addDayRange(int start, int end, List<Integer> target) {
        for (int i = start; i <= end; i++) {
            target.add(i);
        }
    }

    private void clearDayLists() {
        if (prevMonthDays != null) {
            prevMonthDays.clear();
        }

        if (nextMonthDays != null) {
            nextMonthDays.clear();
        }
    }

    /**
     * 绘制日期背景及打卡标记
     *
     * @param row    行
     * @param col    列
     * @param day    日
     * @param canvas 画布
     */
    private void drawCheckMark(int row, int col, int day, Canvas canvas) {
        Paint backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setTextSize(textSize * displayMetrics.scaledDensity);
        // Circle centre: the middle of the column, and the same vertical centre the text baseline
        // is built around.
        float centerX = (float) (col * cellWidth + cellWidth * 0.5);
        float centerY = (row + 1) * rowHeight - bottomOffset - smallPadding * 2 - topOffset;
        // 17dp radius; the icon is placed relative to the circle's right and bottom edges.
        float cellRadius = DimensionUtils.Companion.dpToPx(17.f);
        float checkIconRight = centerX + cellRadius;
        float checkIconBottom = centerY + cellRadius;
        DimensionUtils.Companion.dpToPx(10.f);
        backgroundPaint.setColor(Color.parseColor("#F6F6F6"));
        String dateStr = currentMonth.getYear() + "-" + currentMonth.getMonthOfYear() + "-" + day;
        DateTime selectedTime = DateTime.parse(dateStr);
        // The server clock is read for every cell; a positive comparison of this day against it
        // switches the fill to white, otherwise the grey fill stays.
        if (DateUtils.compareDays(selectedTime, DateUtils.getServerTime()) > 0) {
            backgroundPaint.setColor(Color.WHITE);
        }
        canvas.drawCircle(centerX, centerY, cellRadius, backgroundPaint);
        if (isMarked(day)) {
            // Icon rectangle rests on the circle's bottom edge and straddles its right edge, 80%
            // of the icon width inside and 20% outside.
            float left = checkIconRight - checkIcon.getWidth() * 0.8f;
            float right = checkIconRight + checkIcon.getWidth() * 0.2f;
            float top = checkIconBottom - checkIcon.getHeight();
            float bottom = checkIconBottom;
            RectF rect = new RectF(left, top, right, bottom);
            canvas.drawPicture(checkIcon, rect);
        }
    }

    private boolean isMarked(int day) {
        // Rebuilds the date from the shown month and the day, then formats it with two-digit month
        // and day, so markedDates entries must be in yyyy-MM-dd form; markedDates must already be
        // set by setDate.
        String dateStr = currentMonth.getYear() + "-" + currentMonth.getMonthOfYear() + "-" + day;
        DateTime date = DateTime.parse(dateStr);
        String formattedDateStr = date.toString("yyyy-MM-dd");
        return markedDates.contains(formattedDateStr);
    }

    /**
     * 刷新行数
     */
    private void refreshRowCount() {
        if (currentMonth != null) {
            // Cell size is recomputed with the current size; onDraw recomputes it again after the
            // new layout.
            this.rowCount = DateUtils.getWeekCount(currentMonth.getYear(), currentMonth.getMonthOfYear());
            updateCellSize();
        }
    }

    public void setDateClickListener(DateSelectListener listener) {
        //暂未使用
    }

    public void setInnerClickListener(DateTouchListener listener) {
        this.innerClickListener = listener;
    }

    public void setSelectedDate(DateTime selectedDate) {
        // Only stores the date and redraws; currentRow and userSelected are left unchanged.
        this.selectedDate = selectedDate;
        invalidate();
    }
}
