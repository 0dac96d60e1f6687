/*
 * Draws one month as a grid of day cells and turns taps on those cells into a selected date.
 * setDate stores the month, the date lists and the selection, then works out the row count and the
 * neighbouring-month day lists and asks for layout and redraw. onMeasure sizes the height from the
 * width and the row count. onDraw rebuilds dayGrid while it draws each day, and handleTap reads
 * that grid back, so taps only resolve against the last drawn month. Drawing and tapping share
 * cellWidth, cellHeight, dayGrid and selectedRow, and both place a cell's centre with the same
 * formula.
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

import com.belvatia.activity.utils.DimensionUtils;
import com.belvatia.activity.utils.DateUtils;
import com.belvatia.xxb.composition.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class LearnPageMonthView extends View {

    /**
     * Stays 6 until a month is set. It drives the cell height, the measured height and the number
     * of trailing days, while dayGrid always stays 6 by 7.
     */
    private int rowCount = 6;
    private DateTime currentMonth;
    private DateTime todayDate;
    private DateTime selectedDate;
    private int cellHeight;
    private int cellWidth;
    private Paint paint;
    private GestureDetector gestureDetector;
    private int defaultTextColor;

    private int textSize;
    private int smallPadding, mediumPadding, tinyPadding;
    /**
     * Filled by getPreAndNextMonthDays with the previous month's trailing day numbers and the next
     * month's leading ones, in ascending order.
     */
    private List<Integer> prevMonthDays = new ArrayList<>();
    private List<Integer> nextMonthDays = new ArrayList<>();
    /**
     * Row of the tapped day, or of today until a tap happens. getCurrentRowTopHeight converts it
     * to pixels.
     */
    private int selectedRow = 0;
    /**
     * Once true, drawDays stops moving selectedRow to today's row. Only setDate resets it.
     */
    private boolean daySelected = false;
    /**
     * Both lists are matched against zero-padded "yyyy-MM-dd" strings built in hasMarker and
     * isEnabledDay.
     */
    private List<String> markedDates;
    private List<String> enabledDates;
    private DisplayMetrics displayMetrics;
    private DateSelectListener dateClickListener;
    private DateTouchListener innerClickListener;
    private Picture punchIcon;
    /**
     * Extra height added per row in onMeasure, on top of square cells.
     */
    private int rowPadding = DimensionUtils.Companion.dpToPx(15);

    public LearnPageMonthView(Context context) {
        this(context, null);
    }

    public LearnPageMonthView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before the paint is set up because the paint's text size comes from
     * textSize. currentMonth is still null here, so initToday leaves rowCount at 6.
     */
    public LearnPageMonthView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleAttributes(context, attrs);
        initPaintAndDimens();
        initToday();
        initGestureDetector();
        initPunchIcon();
    }

    /**
     * Read and cache the style attributes.
     */
    private void readStyleAttributes(Context context, AttributeSet attrs) {
        // Reads by index: 0 is an integer text size in sp (default 15) and 1 is the day text
        // colour (default white).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.belvatia.activity.R.styleable.MonthView);
        int highlight = typedArray.getColor(2, Color.parseColor("#55bafe"));
        defaultTextColor = typedArray.getColor(1, Color.parseColor("#FFFFFF"));
        this.textSize = typedArray.getInteger(0, 15);
        typedArray.recycle();
    }

    /**
     * Every cell starts at 0, which handleTap treats as an empty cell. drawDays then writes the
     * day numbers in.
     */
    private void initDayGrid() {
        this.dayGrid = new int[6][7];
    }

    private int[][] dayGrid;

    private void clearDayLists() {
        if (this.prevMonthDays != null)
            this.prevMonthDays.clear();
        if (this.nextMonthDays != null)
            this.nextMonthDays.clear();
    }

    /**
     * onDown returns true so the detector keeps getting the gesture and can report the tap-up.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent event) {
                        handleTap((int) event.getX(), (int) event.getY());
                        return true;
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }
                });
    }

    private void initToday() {
        todayDate = DateUtils.getServerTime();
        if (currentMonth != null) {
            rowCount = DateUtils.getWeekCount(currentMonth.getYear(), currentMonth.getMonthOfYear());
        }
    }

    /**
     * Turns fixed dp offsets into pixels. At density 2 they become 6, 32 and 8 px. Together they
     * put a cell's centre 26 dp above the cell's bottom edge.
     */
    private void initPaintAndDimens() {
        displayMetrics = getResources().getDisplayMetrics();
        this.smallPadding = (int) (3 * displayMetrics.density);
        this.mediumPadding = (int) (16 * displayMetrics.density);
        this.tinyPadding = (int) (4 * displayMetrics.density);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize * displayMetrics.scaledDensity);
    }

    /**
     * A null or empty list enables every day. The unpadded "year-month-day" text is parsed and
     * reformatted, so day 5 of March 2024 is looked up as "2024-03-05".
     */
    private boolean isEnabledDay(int day) {
        if (enabledDates == null || enabledDates.size() <= 0)
            return true;
        DateTime date = DateTime.parse(currentMonth.getYear() + "-" + currentMonth.getMonthOfYear() + "-" + day);
        String dateStr = date.toString("yyyy-MM-dd");
        return enabledDates.contains(dateStr);
    }

    private void initPunchIcon() {
        // Keeps the view on a software layer, so drawDayCell's drawPicture renders on a software
        // canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        Bitmap punchBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.learn_page_punch_complete_icon);
        punchIcon = new Picture();
        // The recorded picture reports a 10 dp square size, which drawDayCell uses to place the
        // icon.
        Canvas canvas = punchIcon.beginRecording(DimensionUtils.Companion.dpToPx(10), DimensionUtils.Companion.dpToPx(10));
        canvas.drawBitmap(punchBitmap, 0, 0, null);
        punchIcon.endRecording();
        punchBitmap.recycle();
    }

    /**
     * Lists accumulate, so setDate clears them before calling this. Example: with 5 rows, 31 days
     * and a first weekday of 3, it adds 29 and 30 from a 30-day previous month, then 1 and 2 for
     * the next month (35 - 33). With a first weekday of 1 it adds only next-month days 1 to 4.
     */
    private void getPreAndNextMonthDays() {
        int lastDayPosition = rowCount * 7;
        int days = DateUtils.daysInMonth(currentMonth.getYear(), currentMonth.getMonthOfYear());
        int firstDayOfWeek = DateUtils.getFirstDayOfMonthWeekday(currentMonth.getYear(), currentMonth.getMonthOfYear());
        if (firstDayOfWeek == 1) {
            int nextMonthDaysNum = lastDayPosition - days;
            addDayRange(1, nextMonthDaysNum, nextMonthDays);
        } else {
            //preDays
            DateTime lastMonthDate = currentMonth.minusMonths(1);
            int preDays = DateUtils.daysInMonth(lastMonthDate.getYear(), lastMonthDate.getMonthOfYear());
            int prevMonthDaysNum = firstDayOfWeek - 1;
            int lastDayNum = prevMonthDaysNum + days;
            int prevMonthDate = (preDays - prevMonthDaysNum) + 1;
            addDayRange(prevMonthDate, preDays, prevMonthDays);
            //nextDays
            if (lastDayNum < lastDayPosition) {
                int nextDaysNum = lastDayPosition - lastDayNum;
                addDayRange(1, nextDaysNum, nextMonthDays);
            }
        }
    }

    /**
     * Uses integer division, so leftover pixels at the right and bottom belong to no cell. The
     * height already includes rowPadding from onMeasure.
     */
    private void updateCellSize() {
        cellWidth = getWidth() / 7;
        cellHeight = getHeight() / rowCount;
    }

    public int getCurrentRowTopHeight() {
        return selectedRow * cellHeight;
    }

    /**
     * getMonth and getYear report the selected date, not the displayed month, and they need
     * selectedDate to be set.
     */
    public int getMonth() {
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

    @Override
    protected void onDraw(Canvas canvas) {
        // Cell size is recomputed on every draw so it follows the current view size. The grid is
        // reset here because drawDays refills only the cells that hold real days.
        updateCellSize();
        initDayGrid();
        if (currentMonth != null) {
            drawDays(canvas);
        }
        // The touch listener's end callback fires after every draw that shows a month, not only
        // after taps.
        if (innerClickListener != null && currentMonth != null) {
            innerClickListener.onTouchEnd();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // A heightMode of 0 is UNSPECIFIED. Example: width 700, 5 rows and a rowPadding of 30 px
        // give 500 + 150 = 650. EXACTLY keeps the given height.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == 0) {
            height = (width * rowCount) / 7 + rowPadding * rowCount;
        }

        setMeasuredDimension(width, height);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * The row count is updated first because both the day lists and the next measure depend on it.
     * selectedDate may fall in another month, and then no cell is highlighted.
     */
    public void setDate(DateTime mCurrentSupportDate, DateTime mSelectedDate, List<String> markedDates, List<String> enabledDates) {
        this.currentMonth = mCurrentSupportDate;
        this.markedDates = markedDates;
        selectedDate = mSelectedDate;
        this.enabledDates = enabledDates;
        selectedRow = 0;
        daySelected = false;
        updateRowCount();
        clearDayLists();
        initDayGrid();
        getPreAndNextMonthDays();
        requestLayout();
        invalidate();
    }

    public void setDateClickListener(DateSelectListener dateClickListener) {
        this.dateClickListener = dateClickListener;
    }

    public void setInnerClickListener(DateTouchListener innerClickListener) {
        this.innerClickListener = innerClickListener;
    }

    /**
     * Changes only the highlight. selectedRow and daySelected stay as they were.
     */
    public void setSelectedDate(DateTime selectedDate) {
        this.selectedDate = selectedDate;
        invalidate();
    }

    private boolean isToday(int day) {
        return todayDate != null && currentMonth != null && day == todayDate.getDayOfMonth() && todayDate.getYear() == currentMonth.getYear() && todayDate.getMonthOfYear() == currentMonth.getMonthOfYear();
    }

    /**
     * Example: with cells of 100 by 130 px, a tap at (250, 300) lands in row 2, column 2. The
     * column is capped at 6 for taps in the leftover right strip. Rows past the grid and blank
     * cells are ignored.
     */
    private void handleTap(int x, int y) {
        int yLocation = y;
        if (yLocation > this.getHeight())
            return;

        if (cellHeight == 0) return;
        if (cellWidth == 0) return;

        int row = yLocation / cellHeight;
        int col = x / cellWidth;
        col = col > 6 ? 6 : col;

        int dayVal = (row >= dayGrid.length || col >= dayGrid[0].length) ? 0
                : dayGrid[row][col];

        if (dayVal == 0) return;
        double singleCellWidth = (double) cellWidth;
        // Same centre point that drawDayCell uses for the cell's background, passed on to the
        // touch listener.
        float xPosition = (float) (col * singleCellWidth + 0.5 * singleCellWidth);

        float yPosition = cellHeight * (row + 1) - tinyPadding - smallPadding * 2 - mediumPadding;
        // Set before notifying so a listener that calls getCurrentRowTopHeight sees the new row.
        selectedRow = row;
        notifyDaySelected(xPosition, yPosition, dayVal);
    }

    private void notifyDaySelected(float x, float y, int day) {
        daySelected = true;
        // The tapped day always lies in currentMonth. The view redraws before any listener runs.
        selectedDate = DateTime.parse(this.currentMonth.getYear() + "-" + currentMonth.getMonthOfYear() + "-" + day);
        invalidate();
        if (innerClickListener != null) {
            innerClickListener.onDateTouch(selectedDate, x, y, this);
        }
        if (dateClickListener != null) dateClickListener.onDateSelected(this.selectedDate);
    }

    /**
     * Example: if the first weekday is 3, day 10 (index 9) gives 11, which is row 1, column 4. The
     * paint is reset for each day because the previous day left its size, colour and typeface
     * changed.
     */
    private void drawDays(Canvas canvas) {
        int daysInMonth = DateUtils.daysInMonth(this.currentMonth.getYear(),
                this.currentMonth.getMonthOfYear());
        int dayOfWeek = DateUtils.getFirstDayOfMonthWeekday(this.currentMonth.getYear(),
                this.currentMonth.getMonthOfYear());

        for (int day = 0; day < daysInMonth; day++) {

            int dayNumber = day + 1;
            String dayNumString = String.valueOf(dayNumber);// Increment by one

            int calculatedDay = (dayOfWeek - 1) + day;
            int dayOfMonth = calculatedDay % 7;
            int weekOfMonth = calculatedDay / 7;

            dayGrid[weekOfMonth][dayOfMonth] = dayNumber;

            paint.setTextSize(textSize * displayMetrics.scaledDensity);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setColor(this.defaultTextColor);


            // Today's cell shows "今" at a text size 3 px smaller. Until a tap happens, selectedRow
            // follows today's row.
            if (this.isToday(dayNumber)) {
                if (!this.daySelected) {
                    selectedRow = weekOfMonth;
                }
                paint.setTextSize(paint.getTextSize() - 3);
                dayNumString = "今";
            }

            // logic to center the text just like all the numbers
            int xPos = (int) ((this.cellWidth * dayOfMonth) + ((cellWidth - paint
                    .measureText(dayNumString)) / 2));

            // Subtracting half of ascent plus descent moves the baseline so the glyphs are centred
            // on the same y as the cell background.
            int yPos = (int) (cellHeight * (weekOfMonth + 1) - tinyPadding - smallPadding * 2 - mediumPadding - ((paint
                    .ascent() + paint.descent()) / 2));
            paint.setColor(defaultTextColor);

            // Colour precedence runs from default, to grey for a disabled day, to blue for today,
            // to white for the selected day. A selected today therefore shows white text on a blue
            // box.
            if (!isEnabledDay(dayNumber)) {
                paint.setColor(Color.parseColor("#999999"));
            }

            if (dayNumString.equals("今")) {
                paint.setColor(Color.parseColor("#3BA1FF"));
            }

            // Set after the reset above, so every day number is drawn bold.
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // The background is drawn before the text so the number stays on top.
            drawDayCell(weekOfMonth, dayOfMonth, dayNumber, canvas);

            if (selectedDate != null && dayNumber == selectedDate.getDayOfMonth()
                    && currentMonth.getYear() == selectedDate.getYear()
                    && currentMonth.getMonthOfYear() == selectedDate.getMonthOfYear()) {
                paint.setColor(Color.parseColor("#FFFFFF"));
            }
            canvas.drawText(dayNumString, xPos, yPos, paint);
        }

    }
    
    /**
     * Both ends are inclusive. Nothing is added when min is greater than max.
     */
    private void addDayRange(int min, int max, List<Integer> list) {

        for (int i = min; i <= max; i++) {
            list.add(i);
        }
    }

    /**
     * Uses its own Paint so the text paint in drawDays keeps its state. The box is a 34 dp square
     * around the cell centre with 12 dp corners. A marked day gets a light circle first, and any
     * today or selection box is drawn over it.
     */
    private void drawDayCell(int weekOfMonth, int dayOfMonth, int day, Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextSize(textSize * displayMetrics.scaledDensity);

        double singleCellWidth = (double) cellWidth;
        float xPosition = (float) (dayOfMonth * singleCellWidth + 0.5 * singleCellWidth);
        float yPosition = cellHeight * (weekOfMonth + 1) - tinyPadding - smallPadding * 2 - mediumPadding;

        float radius = DimensionUtils.Companion.dpToPx(17);

        float roundRectRadius = DimensionUtils.Companion.dpToPx(12);
        float roundRectLeft = xPosition - radius;
        float roundRectTop = yPosition - radius;
        float roundRectRight = xPosition + radius;
        float roundRectBottom = yPosition + radius;
        RectF rectF = new RectF(roundRectLeft, roundRectTop, roundRectRight, roundRectBottom);
        if (hasMarker(day)) {
            paint.setColor(Color.parseColor("#F6F6F6"));
            canvas.drawCircle(xPosition, yPosition, radius, paint);
        }
        if (isToday(day) && selectedDate != null && day == selectedDate.getDayOfMonth() && currentMonth.getYear() == selectedDate.getYear()
                && currentMonth.getMonthOfYear() == selectedDate.getMonthOfYear()) {
            paint.setColor(Color.parseColor("#3BA1FF"));
            canvas.drawRoundRect(rectF, roundRectRadius, roundRectRadius, paint);
        } else if (isToday(day)) {
            paint.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawRoundRect(rectF, roundRectRadius, roundRectRadius, paint);
            drawStrokedRoundRect(canvas, paint, rectF, roundRectRadius, "#3BA1FF");
        } else if (selectedDate != null && day == selectedDate.getDayOfMonth() && currentMonth.getYear() == selectedDate.getYear()
                && currentMonth.getMonthOfYear() == selectedDate.getMonthOfYear()) {
            paint.setColor(Color.parseColor("#3BA1FF"));
            canvas.drawRoundRect(rectF, roundRectRadius, roundRectRadius, paint);
        }

        if (hasMarker(day)) {
            int punchWidth = punchIcon.getWidth();
            int punchHeight = punchIcon.getHeight();
            // Example with a 10 dp icon: it spans from 9 dp inside the box's right edge to 1 dp
            // past it, and from 10 dp above the box's bottom down to the bottom.
            RectF punchRectF = new RectF(roundRectRight - punchWidth * 0.9F, roundRectBottom - punchHeight, roundRectRight + punchWidth * 0.1F, roundRectBottom);
            canvas.drawPicture(punchIcon, punchRectF);
        }
    }

    /**
     * A null or empty list marks nothing. Dates are formatted the same way as in isEnabledDay.
     */
    private boolean hasMarker(int day) {
        if (markedDates == null || markedDates.size() <= 0)
            return false;
        DateTime date = DateTime.parse(currentMonth.getYear() + "-" + currentMonth.getMonthOfYear() + "-" + day);
        String dateStr = date.toString("yyyy-MM-dd");
        return markedDates.contains(dateStr);
    }

    /**
     * Fills with the paint's current colour, then turns the same paint into a 0.5 dp stroke in the
     * given colour. The caller's paint is left in stroke style afterwards.
     */
    private void drawStrokedRoundRect(Canvas canvas, Paint paint, RectF rectF, float radius, String color) {
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DimensionUtils.Companion.dpToPx(0.5F));
        paint.setColor(Color.parseColor(color));
        canvas.drawRoundRect(rectF, radius, radius, paint);

    }

    /**
     * getWidth and getHeight may still hold the old size here. onDraw recomputes the cell size
     * after layout.
     */
    private void updateRowCount() {
        if (currentMonth != null) {
            rowCount = DateUtils.getWeekCount(currentMonth.getYear(), currentMonth.getMonthOfYear());
            updateCellSize();
        }
    }


}
