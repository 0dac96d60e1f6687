/*
 * Draws one calendar month as a seven-column grid and lets the user pick a day by tapping. setDate
 * stores the month, recomputes the row count, picks a default selection and builds the greyed
 * filler days from the previous and next month. onDraw then paints the leading filler, the month's
 * own days (writing each day number into dayGrid) and the trailing filler. Taps pass through a
 * GestureDetector to selectCellAt, which looks the day up in the dayGrid left by the latest draw
 * and notifies both listeners. selectedRow and cellHeight are exposed so callers can find the row
 * that holds the selection.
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
import com.belvatia.activity.utils.DimensionUtils;
import com.belvatia.activity.utils.DateUtils;
import com.belvatia.xxb.composition.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class MonthView extends View {
    private Paint paint;
    private DateTime today;
    private DateTime currentMonth;
    private DateTime selectedDate;
    private int cellWidth;
    private int cellHeight;
    /**
     * Starts at 6 and stays there until setDate replaces it; onMeasure uses it for the default
     * height and updateCellSize for the row height.
     */
    private int rowCount = 6;
    private int dayTextColor;
    private int smallPadding, largePadding, tinyPadding;
    private List<Integer> prevMonthDays = new ArrayList<>();
    private List<Integer> nextMonthDays = new ArrayList<>();
    /**
     * Filled by drawDays with the current month's day numbers at [row][col]; cells left at 0 hold
     * filler days or nothing, and taps on them are ignored.
     */
    private int[][] dayGrid;
    private DateSelectListener dateClickListener;
    private DateTouchListener innerClickListener;
    /**
     * selectedRow follows today's row on each draw until a tap sets dateSelected; setDate resets
     * both.
     */
    private int selectedRow = 0;
    private boolean dateSelected = false;
    private int textSize;
    private List<SingleMonthInfo> monthInfos;
    private List<String> markedDates;
    /**
     * cellCount and firstWeekday are saved by drawDays so drawNextMonthDays can keep counting
     * cells after the last day of the month.
     */
    private int cellCount;
    private int firstWeekday;
    private DisplayMetrics displayMetrics;
    private Picture iconPicture;
    private GestureDetector gestureDetector;

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // loadAttributes must run before initPaint, which reads textSize; currentMonth is still
        // null here, so initToday leaves rowCount at 6.
        loadAttributes(context, attrs);
        initPaint();
        initToday();
        initGestureDetector();
        initIcon();
    }

    private void loadAttributes(Context context, AttributeSet attrs){
        TypedArray array = context.obtainStyledAttributes(attrs, com.belvatia.activity.R.styleable.MonthView);
        array.getColor(2, Color.parseColor("#55bafe"));
        // Attributes are read by position in the MonthView styleable: index 1 gives the day text
        // color (white by default) and index 0 the text size, which initPaint multiplies by
        // scaledDensity.
        dayTextColor = array.getColor(1, Color.parseColor("#FFFFFF"));
        textSize = array.getInteger(0, 15);
        array.recycle();
    }

    private void initIcon(){
        // Switches the view to software rendering so the recorded Picture can be drawn with
        // drawPicture in drawDayCell.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_single_complete);
        iconPicture = new Picture();
        // The picture's bounds are 10dp square, and drawDayCell uses that width and height to
        // place the completion icon.
        iconPicture.beginRecording(DimensionUtils.Companion.dpToPx(10.0F), DimensionUtils.Companion.dpToPx(10.0F)).drawBitmap(bitmap, 0, 0, null);
        iconPicture.endRecording();
        bitmap.recycle();
    }

    private void initGestureDetector(){
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                selectCellAt((int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
    }

    private void initToday() {
        today = DateUtils.getServerTime();
        if(currentMonth != null){
            rowCount = DateUtils.getWeekCount(currentMonth.getYear(), currentMonth.getMonthOfYear());
        }
    }

    private void initPaint() {
        displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // These three paddings set the text centre line of each row: cellHeight*(row+1) - tiny -
        // 2*small - large. At density 2 that is 8 + 12 + 32 = 52px above the bottom of the row.
        smallPadding = (int) (3 * density);
        largePadding = (int) (16 * density);
        tinyPadding = (int) (4 * density);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize * displayMetrics.scaledDensity);
    }

    /**
     * Order matters. refreshLayout must update rowCount before getPreAndNextMonthDays sizes the
     * filler from it, and the lists are cleared first so repeated calls don't keep adding to them.
     * The cell size computed here uses the old view size; onDraw computes it again.
     */
    public void setDate(DateTime currentDate, List<SingleMonthInfo> monthInfos, List<String> markedDates) {
        this.currentMonth = currentDate;
        this.monthInfos = monthInfos;
        this.selectedDate = null;
        this.markedDates = markedDates;
        this.selectedRow = 0;
        this.dateSelected = false;
        refreshLayout();
        updateSelection(currentDate);
        clearDayLists();
        initDayGrid();
        getPreAndNextMonthDays();
        requestLayout();
        invalidate();
    }

    private void refreshLayout() {
        if (currentMonth != null) {
            rowCount = DateUtils.getWeekCount(currentMonth.getYear(), currentMonth.getMonthOfYear());
            updateCellSize();
        }
    }

    private void clearDayLists() {
        if (prevMonthDays != null) prevMonthDays.clear();
        if (nextMonthDays != null) nextMonthDays.clear();
    }

    private void initDayGrid() {
        dayGrid = new int[6][7];
    }

    /**
     * firstDayOfWeek is a 1-based column, so firstDayOfWeek-1 previous-month days fill the first
     * row. Example: a 31-day month starting in column 4 with 5 rows gives 35 cells; a 30-day
     * previous month adds 28, 29, 30, and since 31+3=34 < 35, next month adds 1. If the needed
     * count is zero or negative, addDayRange adds nothing.
     */
    private void getPreAndNextMonthDays() {
        int totalCells = rowCount * 7;
        int daysInCurrentMonth = DateUtils.daysInMonth(currentMonth.getYear(), currentMonth.getMonthOfYear());
        int firstDayOfWeek = DateUtils.getFirstDayOfMonthWeekday(currentMonth.getYear(), currentMonth.getMonthOfYear());

        // 第一天落在第一列时，前面不需要添加上一月的天数
        if (firstDayOfWeek == 1) {
            // 只需要在后面补上下一个月的天数
            int neededDaysFromNextMonth = totalCells - daysInCurrentMonth;
            addDayRange(1, neededDaysFromNextMonth, nextMonthDays);
        } else {
            // 需要添加上一个月的最后几天
            DateTime previousMonth = currentMonth.minusMonths(1);
            int daysInPreviousMonth = DateUtils.daysInMonth(previousMonth.getYear(), previousMonth.getMonthOfYear());
            int daysNeededFromPrevious = firstDayOfWeek - 1; // 需要添加的上一月的天数
            int lastDayToShow = daysInCurrentMonth + daysNeededFromPrevious;

            addDayRange(daysInPreviousMonth - daysNeededFromPrevious + 1, daysInPreviousMonth, prevMonthDays);

            // 如果还有剩余格子，则补上下个月的天数
            if (lastDayToShow < totalCells) {
                int neededDaysFromNext = totalCells - lastDayToShow;
                addDayRange(1, neededDaysFromNext, nextMonthDays);
            }
        }
    }

    /**
     * Appends start..end inclusive; when start > end nothing is added.
     */
    private void addDayRange(int start, int end, List<Integer> targetList) {
        for (int i = start; i <= end; i++) {
            targetList.add(i);
        }
    }

    private void updateCellSize() {
        cellWidth = getWidth() / 7;
        cellHeight = getHeight() / rowCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec size whatever the mode. Without an exact height, rows are made square:
        // 700px wide with 5 rows gives 500px.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int defaultHeight = rowCount * desiredWidth / 7;
        int height;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            height = defaultHeight;
        } else {
            height = availableHeight;
        }
        setMeasuredDimension(desiredWidth, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cell size is recomputed from the current view size, and the grid is reset each draw so
        // entries from the previous month are cleared before drawDays refills them.
        updateCellSize();
        initDayGrid();
        drawPrevMonthDays(canvas, prevMonthDays);
        drawDays(canvas);
        drawNextMonthDays(canvas, nextMonthDays);
        // After each draw with a month set, the inner listener is told the touch has ended.
        if (innerClickListener != null && currentMonth != null) {
            innerClickListener.onTouchEnd();
        }
    }

    private void drawPrevMonthDays(Canvas canvas, List<Integer> prevMonthDays) {
        if(prevMonthDays == null || prevMonthDays.size() == 0) return;
        for (int i = 0; i < prevMonthDays.size(); i++) {
            String day = String.valueOf(prevMonthDays.get(i));
            // Filler days take cell indices 0..n-1, i.e. the start of row 0 before the first day
            // of the month.
            int tcol = (i) % 7;
            int trow = (i) / 7;
            paint.setTextSize(textSize * displayMetrics.scaledDensity);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            paint.setColor(Color.parseColor("#D0D1D3"));
            float x1 = (int) (tcol * cellWidth + (cellWidth - paint.measureText(day)) / 2);
            // Subtracting (ascent+descent)/2 centres the text vertically on the same line
            // drawDayCell uses as the centre of its background.
            float y1 = (int) (cellHeight * (trow + 1) - tinyPadding
                    - smallPadding * 2 - largePadding
                    - (paint.ascent() + paint.descent()) / 2);
            canvas.drawText(day, x1, y1, paint);
        }
    }

    private void drawDays(Canvas canvas) {
        if(currentMonth == null) return;
        int totalDays = DateUtils.daysInMonth(currentMonth.getYear(), currentMonth.getMonthOfYear());
        int firstDay = DateUtils.getFirstDayOfMonthWeekday(currentMonth.getYear(), currentMonth.getMonthOfYear());
        for (int i = 0; i < totalDays; i++) {
            int dayNumber = i + 1;
            String day = String.valueOf(i + 1);
            SingleMonthInfo monthInfo = findMonthInfo(dayNumber);
            // The cell index is offset by firstDay-1. With firstDay 4, day 1 goes to row 0 column
            // 3 and day 5 to index 7, i.e. row 1 column 0.
            int col = (i + firstDay - 1) % 7;
            int row = (i + firstDay - 1) / 7;
            dayGrid[row][col] = dayNumber;
            paint.setTextSize(textSize * displayMetrics.scaledDensity);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setColor(dayTextColor);
            // Today is drawn as the character 今 in #31BFFF at 3px smaller. Until the user taps,
            // its row becomes selectedRow.
            if(isToday(dayNumber)){
                if(!dateSelected) selectedRow = row;
                paint.setTextSize(paint.getTextSize() - 3);
                day = "今";
            }
            float x1 = (int) (col * cellWidth + (cellWidth - paint.measureText(day)) / 2);
            float y1 = (int) (cellHeight * (row + 1) - tinyPadding
                    - smallPadding * 2 - largePadding
                    - (paint.ascent() + paint.descent()) / 2);
            paint.setColor(dayTextColor);
            if(day.equals("今")) {
                paint.setColor(Color.parseColor("#31BFFF"));
            }
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The cell background is painted before the text so the number sits on top;
            // drawDayCell uses its own Paint, so the text paint set above is left as it is.
            drawDayCell(row, col, dayNumber, monthInfo, canvas);
            canvas.drawText(day, x1, y1, paint);
        }
        cellCount = totalDays;
        firstWeekday = firstDay;
    }

    private void drawNextMonthDays(Canvas canvas, List<Integer> nextMonthDays) {
        if(nextMonthDays == null || nextMonthDays.size() == 0) return;
        for (int i = 0; i < nextMonthDays.size(); i++) {
            String day = String.valueOf(nextMonthDays.get(i));
            // Continues numbering after the month's last cell. In the 31-day example starting in
            // column 4, next-month day 1 gets index 31+0+3 = 34, i.e. row 4 column 6.
            int col = (cellCount + i + firstWeekday - 1) % 7;
            int row = (cellCount + i + firstWeekday - 1) / 7;
            paint.setTextSize(textSize * displayMetrics.scaledDensity);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            paint.setColor(Color.parseColor("#D0D1D3"));
            float x1 = (int) (col * cellWidth + (cellWidth - paint.measureText(day)) / 2);
            float y1 = (int) (cellHeight * (row + 1) - tinyPadding
                    - smallPadding * 2 - largePadding
                    - (paint.ascent() + paint.descent()) / 2);
            canvas.drawText(day, x1, y1, paint);
        }
    }

    /**
     * Formats the day as yyyy-MM-dd and scans monthInfos linearly; the first entry whose date
     * string matches wins, and no match returns null.
     */
    private SingleMonthInfo findMonthInfo(int dayNumber){
        if (monthInfos == null || monthInfos.size() == 0) return null;
        DateTime dateTime = DateTime.parse(currentMonth.getYear() + "-" + currentMonth.getMonthOfYear() +"-"+ dayNumber);
        String dateString = dateTime.toString("yyyy-MM-dd");
        for (SingleMonthInfo singleMonthInfo : monthInfos) {
            if (singleMonthInfo.getDate().equals(dateString)) {
                return singleMonthInfo;
            }
        }
        return null;
    }

    /**
     * today comes from DateUtils.getServerTime at construction and is not refreshed by setDate.
     */
    private boolean isToday(int dayNum) {
        return today != null &&
                currentMonth != null &&
                dayNum == today.getDayOfMonth() &&
                today.getYear() == currentMonth.getYear() &&
                today.getMonthOfYear() == currentMonth.getMonthOfYear();
    }

    /**
     * Requires both today and currentMonth to be set; only year and month are compared.
     */
    private boolean isTodayMonth() {
        return today.getYear() == currentMonth.getYear() && today.getMonthOfYear() == currentMonth.getMonthOfYear();
    }

    /*
     * 处理onTouch事件，不做其它处理
     * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector; because onDown returns true, the rest of the
        // gesture keeps arriving.
        return gestureDetector.onTouchEvent(event);
    }


    private void selectCellAt(int x, int y) {
        if (y > getHeight() || cellHeight == 0 || cellWidth == 0) return;
        // Example: with cells 100x120, a tap at (250, 130) maps to row 1, column 2. The column is
        // capped at 6 so taps on the leftover pixels at the right edge land in the last column.
        int row = y / cellHeight;
        int col = x / cellWidth;
        col = Math.min(col, 6);
        int[][] week = dayGrid;
        int selectedDay;
        if (row >= week.length || col >= week[0].length) {
            selectedDay = 0;
        } else {
            selectedDay = week[row][col];
        }
        if (selectedDay == 0) return;
        // x1 and y1 are the centre of the tapped cell's background, reported to the inner
        // listener.
        float x1 = (float) (col * cellWidth + 0.5 * cellWidth);
        float y1 = cellHeight * (row + 1) - tinyPadding - smallPadding * 2 - largePadding;
        selectedRow = row;
        selectDay(x1, y1, selectedDay);
    }

    private void selectDay(float x, float y, int selectedDay) {
        // The view is redrawn before the listeners run. The inner listener gets the touch centre
        // and this view, and the outer one gets only the date.
        dateSelected = true;
        selectedDate = DateTime.parse(currentMonth.getYear() + "-" + currentMonth.getMonthOfYear() +"-"+ selectedDay);
        invalidate();
        if (innerClickListener != null) {
            innerClickListener.onDateTouch(selectedDate, x, y, this);
        }
        if (dateClickListener != null) dateClickListener.onDateSelected(selectedDate);
    }

    /**
     * Draws a single date cell, with state-based styling, marking and selection.
     *
     * @param week        the week row index
     * @param col         the day column index
     * @param date        the actual day number (e.g., 1-31)
     * @param singleMonthInfo model used to determine special state (e.g., checked)
     * @param canvas      the Canvas on which to draw
     */
    private void drawDayCell(int week, int col, int date, SingleMonthInfo singleMonthInfo, Canvas canvas) {
        // The background is a 40dp square with 10dp corners, centred on the cell's text line. Days
        // with month info get a grey fill, a completion icon inset 0.4 icon widths from the
        // top-right corner and, if selected, the selection style, then return early without the
        // marked or today styling. Other days get grey if marked or white otherwise, then the
        // today tint, then the selection tint and border. Selection is matched on day of month
        // only.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize * displayMetrics.scaledDensity);

        // Center point of the cell
        float centerX = (float) (col * cellWidth + 0.5 * cellWidth);
        float offsetY = cellHeight * (week + 1) - tinyPadding - smallPadding * 2 - largePadding;

        // Rounded rect behind day
        float size = DimensionUtils.Companion.dpToPx(20.0F);
        float left = centerX - size;
        float top = offsetY - size;
        float right = centerX + size;
        float bottom = offsetY + size;
        float cornerRadius = DimensionUtils.Companion.dpToPx(10.0F);
        RectF rectF = new RectF(left, top, right, bottom);

        if (singleMonthInfo != null) {
                paint.setColor(Color.parseColor("#F7F8F9"));
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                float l = right - iconPicture.getWidth() * 1.4f;
                float r = right - iconPicture.getWidth() * 0.4f;
                RectF iconRectF = new RectF(l, top, r, top + iconPicture.getHeight());
                canvas.drawPicture(iconPicture, iconRectF);

            // Selected date style
            if (selectedDate != null && date == selectedDate.getDayOfMonth()) {
                paint.setColor(Color.parseColor("#1931BFFF"));
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                // Draw the border
                drawRoundBorder(canvas, paint, rectF, cornerRadius, "#01AFFE");
            }
            return;
        }

            // Marked date style
        if (isMarked(date)) {
            paint.setColor(Color.parseColor("#F7F8F9"));
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        } else {
         paint.setColor(Color.WHITE);
         canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        }

        if(isToday(date)){
            paint.setColor(Color.parseColor("#1931BFFF"));
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        }

        // Selected date style
        if (selectedDate != null && date == selectedDate.getDayOfMonth()) {
            paint.setColor(Color.parseColor("#1931BFFF"));
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            // Draw the border
            drawRoundBorder(canvas, paint, rectF, cornerRadius, "#01AFFE");
        }
    }

    /**
     * markedDates must be non-null whenever a day without month info is drawn.
     */
    private boolean isMarked(int date){
        DateTime dateTime = DateTime.parse(currentMonth.getYear() + "-" + currentMonth.getMonthOfYear() +"-"+ date);
        String dateString = dateTime.toString("yyyy-MM-dd");
        return markedDates.contains(dateString);
    }

    private void drawRoundBorder(Canvas canvas, Paint paint, RectF rect, float cornerRadius, String borderColor){
        // Fills the rect again with the current colour, then turns the same paint into a 0.5dp
        // stroke for the border; the caller uses this paint for nothing afterwards.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
         paint.setStyle(Paint.Style.STROKE);
         paint.setStrokeWidth(DimensionUtils.Companion.dpToPx(0.5F));
         paint.setColor(Color.parseColor(borderColor));
         canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    private void updateSelection(DateTime tempDate) {
        // In a month other than today's, the 1st of the month is selected and the row reset to 0;
        // in today's month the passed date is kept as the selection.
        if (!isTodayMonth()) {
            selectedDate = DateTime.parse(currentMonth.getYear() + "-" + currentMonth.getMonthOfYear() +"-01");
            selectedRow = 0;
        } else {
            selectedDate = tempDate;
        }
    }

    public void setDateClickListener(DateSelectListener dateClickListener) {
        this.dateClickListener = dateClickListener;
    }

    public void setInnerClickListener(DateTouchListener innerDateTouchListener) {
        this.innerClickListener = innerDateTouchListener;
    }

    public int getCurrentRowTopHeight() {
        // Top pixel of the selected row: for example, row 2 with 120px rows gives 240.
        return selectedRow * cellHeight;
    }

    public int getMonth() {
        // getMonth and getYear read selectedDate, so they need a selection to have been set
        // through setDate or setSelectedDate.
        return selectedDate.getMonthOfYear();
    }

    public DateTime getSelectedDate() {
        return selectedDate;
    }

    public int getSingleRowSize() {
        return cellHeight;
    }

    public int getYear() {
        return selectedDate.getYear();
    }

    public void setSelectedDate(DateTime date) {
        // Only the highlight changes; selectedRow and dateSelected are left as they are.
        this.selectedDate = date;
        invalidate();
    }
}
