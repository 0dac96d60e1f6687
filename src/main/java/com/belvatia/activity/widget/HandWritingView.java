/*
 * Captures finger strokes for handwriting recognition: touches draw a smoothed Path on screen and
 * also record raw coordinates into a shared short buffer for the WWHandWrite engine. Down, move
 * and up events call beginStroke, extendStroke and endStroke, which append (x, y) pairs and then a
 * (-1, 0) pair after each stroke. recognize appends (-1, -1), runs the engine once and returns the
 * first result character. After recognize or loadPath the view is finished and draws nothing new
 * until clear resets it. The point buffer, its count and the result array are static, so every
 * instance shares them.
 */
package com.belvatia.activity.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvatia.activity.AppLike;
import com.belvatia.activity.ExtensionsKt;
import com.belvatia.activity.utils.DimensionUtils;
import com.wwengine.hw.WWHandWrite;

import java.io.InputStream;

public class HandWritingView extends View {
    private Context context;
    /**
     * Because the field is static, the 4 dp width is converted to pixels once for all instances.
     */
    private static int strokeWidth = DimensionUtils.Companion.dpToPx(4.0F);
    private Paint paint;
    private Path path;
    private int strokeCount;
    private boolean strokeStarted;
    private float lastX;
    private float lastY;
    /**
     * Holds (x, y) pairs as shorts; 2048 slots fit at most 1024 pairs, markers included.
     */
    private static short[] points;
    private static int pointCount;
    private static char[] resultChars;
    private int lastStrokeCount;
    /**
     * Set by recognize and loadPath. While it is true, touches draw nothing and recognize returns
     * null.
     */
    private boolean finished;
    private boolean needToast;

    public HandWritingView(Context context) {
        this(context, null);
    }

    public HandWritingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandWritingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
        initRecognizer();
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. Returns null if the asset
     * can't be opened, is empty, the read reports end of stream, or anything throws.
     */
    private static byte[] readAsset(AssetManager am, String path) {
        try {
            InputStream inputStream = am.open(path);
            if (inputStream == null) {
                return null;
            }
            int size = inputStream.available();
            if (size <= 0) {
                return null;
            }
            byte[] buffer = new byte[size];
            if (inputStream.read(buffer, 0, size) == -1) {
                return null;
            }
            inputStream.close();
            return buffer;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The buffers are allocated only when the data asset loads and hwInit returns 0; otherwise the
     * method returns before touching them.
     */
    private void initRecognizer() {
        byte[] data = readAsset(context.getAssets(), "hwdata.bin");
        if (data == null) {
            return;
        }
        WWHandWrite.apkBinding(context);
        int ret = WWHandWrite.hwInit(data, 0);
        if (ret != 0) {
            return;
        }
        resultChars = new char[256];
        points = new short[2048];
        pointCount = 0;
    }

    public void initPaint() {
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    public boolean hasStrokes() {
        return strokeStarted;
    }

    private void extendStroke(float eventX, float eventY) {
        float diffX = Math.abs(eventX - lastX);
        float diffY = Math.abs(eventY - lastY);
        // A move of under 4 px on both axes doesn't extend the path, which keeps jitter out of the
        // curve. When the path does extend, the last point is the control and the midpoint to the
        // new point is the end, giving a smooth chain of quadratics.
        if (diffX >= 4.0f || diffY >= 4.0f) {
            path.quadTo(lastX, lastY, (eventX + lastX) / 2, (eventY + lastY) / 2);
            lastX = eventX;
            lastY = eventY;
        }
        // Raw points are recorded even for small moves. Recording stops once pointCount passes
        // 2043, which keeps the last four slots for markers. The cast truncates coordinates to
        // short.
        if (pointCount <= 2043) {
            points[pointCount++] = (short) eventX;
            points[pointCount++] = (short) eventY;
        }
    }

    private void endStroke() {
        // The line to the last accepted point fills the gap that midpoint smoothing leaves at the
        // stroke's end.
        path.lineTo(lastX, lastY);
        try {
            // A (-1, 0) pair marks the end of a stroke. When the buffer is full, the pair
            // overwrites slots 2044 and 2045 without moving pointCount.
            if (pointCount <= 2043) {
                points[pointCount++] = -1;
                points[pointCount++] = 0;
            } else {
                points[2044] = -1;
                points[2045] = 0;
            }
        } catch (Exception e) {
            pointCount = 0;
            ExtensionsKt.showToast(AppLike.instance, "手写识别失败，请重试！");
        }
        //让父控件不再拦截触摸事件
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    private void beginStroke(float eventX, float eventY) {
        path.moveTo(eventX, eventY);
        lastX = eventX;
        lastY = eventY;
        if (pointCount <= 2043) {
            points[pointCount++] = (short) eventX;
            points[pointCount++] = (short) eventY;
        }
        strokeStarted = true;
        //不让父控件拦截触摸事件
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        strokeCount++;
    }

    /**
     * 识别手写笔画
     *
     * @return 识别出的首个字符；已识别过或尚未书写时返回 null
     */
    public String recognize() {
        // finished is set before the stroke check, so even a call made with no strokes locks the
        // view until clear.
        if (finished) return null;
        finished = true;
        if (!strokeStarted) return null;
        // A (-1, -1) pair ends the input. At pointCount 2046 or more it overwrites the last two
        // slots, and the count becomes 2048.
        if (pointCount <= 2045) {
            points[pointCount++] = -1;
            points[pointCount++] = -1;
        } else {
            points[2046] = -1;
            points[2047] = -1;
            pointCount = 2048;
        }
        // Only the filled prefix is copied, so the engine receives exactly pointCount shorts.
        short[] pointArr = new short[pointCount];
        System.arraycopy(points, 0, pointArr, 0, pointCount);
        WWHandWrite.hwRecognize(pointArr, resultChars, 5, 0x8006);
        // Only the first character of the engine's output is returned. lastStrokeCount keeps the
        // stroke count for getLastStrokeCount after the counter is reset.
        String result = String.valueOf(resultChars[0]);
        lastStrokeCount = strokeCount;
        strokeCount = 0;
        return result;
    }

    /**
     * Resets the shared buffers and the path, and re-arms needToast so the first touch after the
     * next finish shows the hint again.
     */
    public void clear() {
        pointCount = 0;
        resultChars = new char[10];
        points = new short[2048];
        finished = false;
        strokeStarted = false;
        needToast = true;
        strokeCount = 0;
        path = new Path();
        invalidate();
    }

    public int getCurrentStrokeCount() {
        return strokeCount;
    }

    public int getLastStrokeCount() {
        return lastStrokeCount;
    }

    public Path getPath() {
        return path;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the measured width for both sides, making the view square.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once finished, the hint toast shows at most once until needToast is set again, and the
        // event goes to the default handling.
        if (finished) {
            if (needToast) {
                ExtensionsKt.showToast(AppLike.instance, "点击删除按钮重写");
                needToast = false;
            }
            return super.onTouchEvent(event);
        }
        float eventX = event.getX();
        float eventY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                beginStroke(eventX, eventY);
                break;
            case MotionEvent.ACTION_MOVE:
                extendStroke(eventX, eventY);
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                break;
        }
        // Every handled event triggers a redraw. Returning true keeps the gesture's later events
        // coming to this view.
        invalidate();
        return true;
    }

    public void setNeedToast(boolean needToast) {
        this.needToast = needToast;
    }

    /**
     * Shows a given path as finished input: touches are then ignored and the hint is armed, but
     * the point buffer is left as it is.
     */
    public void loadPath(Path path) {
        this.path = path;
        finished = true;
        needToast = true;
        strokeCount = 0;
        invalidate();
    }
}
