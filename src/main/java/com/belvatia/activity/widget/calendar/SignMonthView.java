/*
 * Draws one month of a sign-in calendar, painting only the current month's days, each on a
 * rounded-square background whose look depends on whether the day has a SingleMonthInfo entry,
 * appears in the marked date strings, is today, or is the selected date. The constructor starts on
 * the server-time month; setDate replaces the month, the per-day infos and the marked dates,
 * resolves the default selection and requests layout and redraw. Each draw records which day sits
 * in each cell, and a single tap is mapped back through that table to a day, which becomes the
 * selected date and is reported to both listeners. The showSelection attribute turns off tap
 * selection, the outline around the selected day and the default selection outside today's month.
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

import com.belvatia.activity.data.model.course.SingleMonthInfo;
import com.belvatia.activity.utils.DateUtils;
import com.belvatia.activity.utils.DimensionUtils;
import com.belvatia.activity.utils.ListUtils;
import com.belvatia.xxb.composition.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * 签到的单月展示view
 */

public class SignMonthView extends View {

    private Paint paint;
    /**
     * Column width in pixels, the view width divided by 7 with the remainder dropped; recomputed
     * on every draw.
     */
    private int cellWidth;

    /**
     * Spacing in pixels (3dp here), used twice when finding each day's vertical centre.
     */
    private int smallPadding;
    /**
     * Converted with density rather than scaledDensity, so the text does not follow the system
     * font scale.
     */
    private int textSize;

    private int textColor;

    private int bottomOffset;
    private int topOffset;
    /**
     * Row height in pixels, the view height divided by rowCount.
     */
    private int rowHeight;

    private DateTime currentMonth;
    private DateTime today;

    /**
     * Day of month per row and column, rebuilt 6 by 7 on each draw and filled only with
     * current-month days; onCellTap reads it and treats 0 as a cell with no selectable day.
     */
    private int[][] dayCells;

    private int rowCount = 6;//行数

    private List<Integer> prevMonthDays = new ArrayList<>();//上个月的天数
    private List<Integer> nextMonthDays = new ArrayList<>();//下个月的天数

    private DateTime selectedDate;//用户选中的日期

    /**
     * Per-day entries for the month, matched by their yyyy-MM-dd date; a match draws the check
     * icon on that day.
     */
    private List<SingleMonthInfo> monthInfos;
    /**
     * Row of today (while userSelected is false) or of the last tapped day; read through
     * getCurrentRowTopHeight.
     */
    private int currentRow = 0;
    /**
     * Set by a tap so later draws stop moving currentRow back to today's row; cleared by setDate.
     */
    private boolean userSelected = false;//用户交互
    /**
     * When false, taps select nothing, the selected day gets no outline, and no default selection
     * is made outside today's month.
     */
    private boolean showSelection = true;
    private Picture checkIcon;

    private List<String> markedDates;

    /**
     * Receives the selected date after a tap, after innerClickListener has been told.
     */
    private DateSelectListener dateClickListener;

    private GestureDetector gestureDetector;//手势监听

    private DateTouchListener innerClickListener;

    private DisplayMetrics displayMetrics;

    public SignMonthView(Context context) {
        this(context, null);
    }

    public SignMonthView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignMonthView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // loadAttributes runs before initPaint, which sizes the text from textSize;
        // initCalendarState gives a starting month and row count before setDate is called.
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
        // Reads the styleable by index: showSelection defaults to true, text size to 16 and text
        // colour to white.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.belvatia.activity.R.styleable.SignMonthView);
        typedArray.getColor(3, Color.parseColor("#55bafe"));
        this.textColor = typedArray.getColor(2,//当前月有效色
                Color.parseColor("#FFFFFF"));

        this.textSize = typedArray.getInteger(1, 16);

        this.showSelection = typedArray.getBoolean(0, true);

        typedArray.recycle();
    }

    private void initCalendarState() {
        // Starts on today's month from the server clock, so the view can measure and draw before
        // setDate.
        this.today = DateUtils.getServerTime();
        this.currentMonth = today;
        this.rowCount = DateUtils.getWeekCount(currentMonth.getYear(), currentMonth.getMonthOfYear());
    }


    /**
     * 初始化画笔
     */
    private void initPaint() {
        displayMetrics = getResources().getDisplayMetrics();
        // At density 2, smallPadding is 6px, topOffset 32px and bottomOffset 8px.
        float density = displayMetrics.density;
        smallPadding = (int) (density * 3);
        topOffset = (int) (density * 16);
        bottomOffset = (int) (density * 4);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize * displayMetrics.density);
    }

    //得到上个月和下个月的日期数
    private void getPreAndNextMonthDays() {
        // firstDay - 1 previous-month days end on that month's last day, and the rest of rowCount
        // * 7 cells count up from the next month's day 1; for a 30-day month starting in column 1
        // with 5 rows, next days are 1 to 5. The lists are appended to.
        int totalCells = rowCount * 7;
        int daysInMonth = DateUtils.daysInMonth(currentMonth.getYear(), currentMonth.getMonthOfYear());
        int firstDay = DateUtils.getFirstDayOfMonthWeekday(currentMonth.getYear(), currentMonth.getMonthOfYear());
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
            if (totalPreAndCurrent < totalCells) {
                addDayRange(1, totalCells - totalPreAndCurrent, nextMonthDays);
            }
        }
    }

    private void initCheckIcon() {
        // Software layer so the recorded Picture is played back by the software renderer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_sign_month_punched);
        checkIcon = new Picture();
        // Records into 10dp square bounds; drawDayCell places the icon from these bounds.
        Canvas canvas = checkIcon.beginRecording(DimensionUtils.Companion.dpToPx(10.0f), DimensionUtils.Companion.dpToPx(10.0f));
        canvas.drawBitmap(bitmap, 0, 0, null);
        checkIcon.endRecording();
        bitmap.recycle();
    }

    private void updateCellSize() {
        // Truncating: a 705px-wide view gives 100px columns and a 5px right strip, which onCellTap
        // clamps into the last column.
        this.cellWidth = getWidth() / 7;
        this.rowHeight = getHeight() / rowCount;
    }

    public int getCurrentRowTopHeight() {
        return currentRow * rowHeight;
    }

    public int getMonth() {
        // Throws when selectedDate is null, which happens when showSelection is false and a month
        // other than today's is set.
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
        this.dayCells = new int[6][7];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes are recomputed here because they depend on the laid-out size; dayCells is rebuilt
        // before drawing so taps see the current month's layout.
        updateCellSize();//更新cell的高
        resetDayCells();
        drawMonthDays(canvas);
        if (this.innerClickListener != null && currentMonth != null) {
            this.innerClickListener.onTouchEnd();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            // Square cells when the height is wrap_content or unconstrained: width 630 and 6 rows
            // give 540px.
            height = rowCount * width / 7;
        }
        setMeasuredDimension(width, height);
    }

    private void initGestureDetector() {
        this.gestureDetector = new GestureDetector(this.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true on down lets the detector go on and report the tap.
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // With selection off the tap is still consumed but selects nothing.
                        if (!showSelection) {
                            return true;
                        }
                        onCellTap((int) e.getX(), (int) e.getY());
                        return true;
                    }
                });
    }

    /**
     * 根据点击坐标找到对应的日期并选中
     *
     * @param x 点击处X坐标
     * @param y 点击处Y坐标
     */
    private void onCellTap(int x, int y) {
        // Rejects taps below the view and taps before the first draw, when a row height or column
        // width of 0 would break the divisions below.
        if (y > getHeight() || rowHeight == 0 || cellWidth == 0) {
            return;
        }
        int row = y / rowHeight;
        // Clamped because the truncated column width leaves a strip on the right: with 100px
        // columns a tap at x 702 gives 7, mapped to 6.
        int col = Math.min(x / cellWidth, 6);
        int day = 0;
        // A tap exactly on the bottom edge gives row == rowCount, which with 6 rows falls outside
        // the table and leaves day 0.
        if (row < dayCells.length && col < dayCells[0].length) {
            day = dayCells[row][col];
        }
        // 0 means the cell has no current-month day (a leading or trailing cell), so the tap is
        // ignored.
        if (day == 0) {
            return;
        }
        float centerX = (float) (col * cellWidth + cellWidth * 0.5);
        // Same centre as used when drawing the cell; it is handed on to the listener.
        float centerY = (float) rowHeight * (row + 1) - bottomOffset - smallPadding * 2 - topOffset;
        currentRow = row;
        selectDay(centerX, centerY, day);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    /**
     * 选中日的处理
     *
     * @param x         日期格中心X坐标
     * @param y         日期格中心Y坐标
     * @param actualDay 选中的日
     */
    private void selectDay(float x, float y, int actualDay) {
        // Set before redrawing so drawMonthDays keeps currentRow on the tapped row instead of
        // moving it to today's.
        userSelected = true;
        String dateStr = currentMonth.getYear() + "-" + currentMonth.getMonthOfYear() + "-" + actualDay;
        this.selectedDate = DateTime.parse(dateStr);
        invalidate();

        // innerClickListener gets the cell centre and this view; dateClickListener then gets only
        // the date.
        if (this.innerClickListener != null) {
            this.innerClickListener.onDateTouch(this.selectedDate, x, y, this);
        }
        if (this.dateClickListener != null) {
            this.dateClickListener.onDateSelected(this.selectedDate);
        }
    }

    /**
     * Resets selection state and rebuilds data for the new month. The row count is refreshed
     * before the adjacent-day lists because their length depends on it, the lists are cleared
     * because they are appended to, and requestLayout runs because the height depends on the row
     * count. currentMonth must not be null, since these steps read its year and month.
     */
    public void setDate(DateTime currentMonth, List<SingleMonthInfo> monthInfos, List<String> dates) {
        this.currentMonth = currentMonth;
        this.monthInfos = monthInfos;
        this.selectedDate = null;
        this.markedDates = dates;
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
        // In another month, day 1 is selected only when showSelection is on and nothing otherwise;
        // in today's month the passed DateTime is kept with whatever day it carries.
        if (!isViewingToday()) {
            if (this.showSelection) {
                this.selectedDate = DateTime.parse(currentMonth.getYear()
                        + "-" + currentMonth.getMonthOfYear() + "-01");
            } else {
                this.selectedDate = null;
            }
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
        // currentMonth is set by the constructor, so drawing works even before setDate.
        int daysInMonth = DateUtils.daysInMonth(currentMonth.getYear(), currentMonth.getMonthOfYear());
        int firstDayOffset = DateUtils.getFirstDayOfMonthWeekday(currentMonth.getYear(), currentMonth.getMonthOfYear());
        for (int i = 0; i < daysInMonth; i++) {
            int day = i + 1;
            String text = String.valueOf(day);
            // Looks up this day's info by a linear scan, once per day on every draw.
            SingleMonthInfo monthInfo = getMonthInfo(day);
            // Grid index is i + firstDayOffset - 1, e.g. with firstDayOffset 1, day 8 sits in
            // column 0 of row 1.
            int col = (i + firstDayOffset - 1) % 7;
            int row = (i + firstDayOffset - 1) / 7;
            dayCells[row][col] = day;
            paint.setTextSize(textSize * displayMetrics.density);
            Typeface font = Typeface.DEFAULT;
            paint.setTypeface(font);
            paint.setColor(textColor);
            // Today shows 今, 3px smaller and coloured, and its row becomes currentRow unless a tap
            // has set userSelected.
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
                paint.setColor(Color.parseColor("#00A2FF"));
            }
            font = Typeface.defaultFromStyle(Typeface.BOLD);
            paint.setTypeface(font);
            // Background and icon first, so the text is drawn over them.
            drawDayCell(row, col, day, monthInfo, canvas);
            canvas.drawText(text, textX, textY, paint);
        }
    }

    private void addDayRange(int start, int end, List<Integer> target) {
        for (int i = start; i <= end; i++) {
            target.add(i);
        }
    }

    private boolean isToday(int day) {
        return today != null && currentMonth != null
                && day == today.getDayOfMonth()
                && today.getYear() == currentMonth.getYear()
                && today.getMonthOfYear() == currentMonth.getMonthOfYear();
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
     * Draws a 34dp rounded square (17dp half-side, 15dp corners) centred on the same point as the
     * text. A day with an info entry gets a light fill and the corner check icon, then returns
     * before the marked and today fills. Other days get a fill by marked state, then a translucent
     * overlay if today. In both paths the selected day gets the translucent overlay and, with
     * showSelection, an outline. Selection compares only selectedDate's day of month.
     */
    private void drawDayCell(int row, int col, int day, SingleMonthInfo monthInfo, Canvas canvas) {
        Paint backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setTextSize(textSize * displayMetrics.density);
        float centerX = (float) (col * cellWidth + cellWidth * 0.5);
        float centerY = (row + 1) * rowHeight - bottomOffset - smallPadding * 2 - topOffset;
        float cellRadius = DimensionUtils.Companion.dpToPx(17.f);
        float checkIconRight = centerX + cellRadius;
        float checkIconTop = centerY - cellRadius;
        float r = DimensionUtils.Companion.dpToPx(15.f);
        RectF rect = new RectF(centerX - cellRadius, checkIconTop, checkIconRight, centerY + cellRadius);

        if (monthInfo != null) {
            backgroundPaint.setColor(Color.parseColor("#F8F9FB"));
            canvas.drawRoundRect(rect, r, r, backgroundPaint);

            // Icon rectangle hangs over the top-right corner: 90% of its width and height inside
            // the square, 10% outside.
            float left = checkIconRight - checkIcon.getWidth() * 0.9f;
            float right = checkIconRight + checkIcon.getWidth() * 0.1f;
            float top = checkIconTop - checkIcon.getHeight() * 0.1f;
            float bottom = checkIconTop + checkIcon.getHeight() * 0.9f;
            RectF checkIconRect = new RectF(left, top, right, bottom);
            canvas.drawPicture(checkIcon, checkIconRect);
            if (selectedDate != null && day == selectedDate.getDayOfMonth()) {
                backgroundPaint.setColor(Color.parseColor("#0500A2FF"));
                canvas.drawRoundRect(rect, r, r, backgroundPaint);
                if (showSelection) {
                    drawOutlinedRect(canvas, backgroundPaint, rect, r, "#01AFFE");
                }
            }
            // Days with an info entry skip the marked, white and today fills below.
            return;
        }

        if (isMarked(day)) {
            backgroundPaint.setColor(Color.parseColor("#F6F6F6"));
            canvas.drawRoundRect(rect, r, r, backgroundPaint);
        } else {
            backgroundPaint.setColor(Color.WHITE);
            canvas.drawRoundRect(rect, r, r, backgroundPaint);
        }

        if (isToday(day)) {
            backgroundPaint.setColor(Color.parseColor("#0500A2FF"));
            canvas.drawRoundRect(rect, r, r, backgroundPaint);
        }

        if (selectedDate != null && day == selectedDate.getDayOfMonth()) {
            backgroundPaint.setColor(Color.parseColor("#0500A2FF"));
            canvas.drawRoundRect(rect, r, r, backgroundPaint);
            if (showSelection) {
                drawOutlinedRect(canvas, backgroundPaint, rect, r, "#01AFFE");
            }
        }
    }

    private boolean isMarked(int day) {
        // A null or empty marked list means no day is marked.
        if (ListUtils.INSTANCE.isNullOrEmpty(this.markedDates)) {
            return false;
        }
        String dateStr = currentMonth.getYear() + "-" + currentMonth.getMonthOfYear() + "-" + day;
        DateTime date = DateTime.parse(dateStr);
        // Formats with two-digit month and day, so entries must be in yyyy-MM-dd form to match.
        String formattedDateStr = date.toString("yyyy-MM-dd");
        return this.markedDates.contains(formattedDateStr);
    }

    /**
     * Fills once more with the current colour, then switches the same paint to a 0.5dp stroke in
     * the given colour and draws the outline. The paint stays in stroke mode, but this does not
     * reach other cells because drawDayCell creates a new paint for each cell and does not draw
     * with it afterwards.
     */
    private void drawOutlinedRect(Canvas canvas, Paint paint, RectF rect, float radius, String color) {
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DimensionUtils.Companion.dpToPx(0.5f));
        paint.setColor(Color.parseColor(color));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    private void refreshRowCount() {
        if (currentMonth != null) {
            // Cell size is recomputed with the current size; onDraw recomputes it after the new
            // layout.
            this.rowCount = DateUtils.getWeekCount(currentMonth.getYear(), currentMonth.getMonthOfYear());
            updateCellSize();
        }
    }

    /**
     * Returns the first info whose date equals this day in yyyy-MM-dd form, or null when the list
     * is empty or nothing matches.
     */
    private SingleMonthInfo getMonthInfo(int day) {
        if (this.monthInfos == null || this.monthInfos.size() == 0) {
            return null;
        }
        String date = currentMonth.getYear() + "-" + currentMonth.getMonthOfYear() + "-" + day;
        String formattedDateStr = DateTime.parse(date).toString("yyyy-MM-dd");
        for (SingleMonthInfo info : this.monthInfos) {
            if (info.getDate().equals(formattedDateStr)) {
                return info;
            }
        }
        return null;
    }

    public void setDateClickListener(DateSelectListener listener) {
        this.dateClickListener = listener;
    }

    public void setInnerClickListener(DateTouchListener listener) {
        this.innerClickListener = listener;
    }

    public void setSelectedDate(DateTime selectedDate) {
        // Only stores the date and redraws; currentRow and userSelected stay as they are, and
        // getMonth and getYear now read this date.
        this.selectedDate = selectedDate;
        invalidate();
    }
}
