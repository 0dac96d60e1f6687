/*
 * Shows a pill-shaped countdown bar. currentProgress holds the remaining milliseconds and
 * maxProgress the full amount. start(interval) fixes an end time on the elapsed-realtime clock and
 * queues ticks to TickHandler. Each tick recomputes the time left, reports it to the listener,
 * stores it through setCurrentProgress, which redraws, and queues the next tick until time runs
 * out and onFinish fires. pause, resume, stop, extendTime and decreaseProgress steer the same
 * message 1 queue, and they lock on this view, the same lock the tick handler takes. onDraw fills
 * the inner track in proportion to currentProgress / maxProgress, with an optional gradient.
 */
package com.belvatia.activity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.belvatia.activity.R;

import java.lang.ref.WeakReference;

public class TimerProgress extends View {

    private int height;
    private int width;

    private Paint borderPaint;
    private Paint fillPaint;
    /**
     * SRC_IN keeps new pixels only where the layer already has some; it is used to trim short
     * progress into a lens shape.
     */
    private PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    private RectF bounds;
    private RectF innerBounds;
    private RectF progressBounds;

    private int borderColor;
    private float borderWidth;

    private int progressColor;
    private int backgroundColor;

    private int gradientStartColor;
    private int gradientEndColor;

    private OnProgressChangeListener listener;

    private float progressWidth;

    /**
     * Elapsed-realtime timestamp at which the countdown reaches zero; this clock is unaffected by
     * wall-clock changes.
     */
    private long endTime;
    private long interval;
    /**
     * Milliseconds added one interval per tick; start() resets it and getUsedTime() reports whole
     * seconds.
     */
    private int usedTime;
    /**
     * The handler keeps only a weak reference back to this view.
     */
    private Handler handler = new TickHandler(this);
    private boolean stopped = false;
    private boolean paused = false;
    private LinearGradient gradient;

    /**
     * Both values are milliseconds; the bar starts full.
     */
    private float maxProgress = 45;
    private float currentProgress = 45;
    private float ratio;


    public TimerProgress(Context context) {
        this(context, null);
    }

    public TimerProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TimerProgress);
        // -1, which as a colour int is opaque white, marks an attribute as unset. The gradient is
        // used only when both gradient colours differ from -1.
        borderColor = arr.getColor(1, -1);
        // The border width defaults to 16 px when the attribute is absent.
        borderWidth = arr.getDimension(2, 16);

        backgroundColor = arr.getColor(0, 0xfff7f8f9);

        progressColor = arr.getColor(3, 0xffffd200);

        gradientStartColor = arr.getColor(5, -1);
        gradientEndColor = arr.getColor(4, -1);

        float maxTime = arr.getDimension(6, 50);
        arr.recycle();

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(backgroundColor);
        fillPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        bounds = new RectF(0, 0, width, height);
        innerBounds = new RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
        // Starts at half width; onDraw rebuilds this rectangle on every pass from the current
        // ratio.
        progressBounds = new RectF(borderWidth, borderWidth, (width - borderWidth) / 2f, height - borderWidth);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setCurrentProgress(float currentProgress) {
        this.currentProgress = currentProgress;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        // Setting the maximum also refills the current value, so the bar shows full.
        this.currentProgress = this.maxProgress = maxProgress;
        invalidate();
    }

    public float getMaxProgress() {
        return this.maxProgress;
    }

    public float getCurrentProgress() {
        return this.currentProgress;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public int getProgressColor() {
        return progressColor;
    }

    public int getUsedTime() {
        // For example, 12 ticks at 500 ms give 6000 ms, reported as 6.
        return usedTime / 1000;
    }

    /**
     * Adds 1000 ms, capped at the maximum, and restarts the end time from now. For example, with a
     * maximum of 45000 and 44500 left, the result is 45000. If a tick interval has been set, an
     * immediate tick updates the bar and resumes the chain; otherwise it just redraws.
     */
    public void extendTime() {
        handler.removeMessages(1);
        currentProgress += 1000;
        if (currentProgress >= maxProgress) {
            currentProgress = maxProgress;
        }
        endTime = (long) (SystemClock.elapsedRealtime() + currentProgress);
        if (interval > 0) {
            handler.sendMessage(handler.obtainMessage(1));
        } else {
            invalidate();
        }
    }

    public void decreaseProgress() {
        if (currentProgress <= 0) {
            return;
        }
        // Removes a third of the remaining time, so 9000 becomes 6000, then rebuilds the end time
        // the same way extendTime does.
        currentProgress = currentProgress - currentProgress / 3;
        handler.removeMessages(1);
        endTime = (long) (SystemClock.elapsedRealtime() + currentProgress);
        if (interval > 0) {
            handler.sendMessage(handler.obtainMessage(1));
        } else {
            invalidate();
        }
    }


    /**
     * Removing the pending tick freezes the bar. resume() calls start(), which takes a new end
     * time from the last shown currentProgress, so time spent paused is not counted. start() also
     * resets usedTime to 0.
     */
    public final synchronized void pause() {
        if (stopped) {
            return;
        }
        paused = true;
        long realtimeMillis = SystemClock.elapsedRealtime();
        handler.removeMessages(1);
    }

    public final synchronized void resume() {
        if (stopped) {
            return;
        }
        if (paused) {
            paused = false;
            start(interval);
        }

    }

    public final synchronized void stop() {
        // While stopped, pause and resume return at once until start() runs again.
        stopped = true;
        handler.removeMessages(1);
    }

    public synchronized void start(long interval) {
        this.interval = interval;
        handler.removeMessages(1);
        usedTime = 0;
        stopped = false;
        // With nothing left, onFinish fires at once and no tick is queued.
        if (currentProgress <= 0) {
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }
        endTime = (long) (SystemClock.elapsedRealtime() + currentProgress);
        // The first tick comes one interval after starting.
        handler.sendMessageDelayed(handler.obtainMessage(1), interval);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height gives the outer pill fully round ends.
        canvas.drawRoundRect(bounds, height / 2, height / 2, borderPaint);

        fillPaint.setColor(backgroundColor);
        fillPaint.setShader(null);
        canvas.drawRoundRect(innerBounds, height / 2 - borderWidth, height / 2 - borderWidth, fillPaint);

        // For example, 22500 of 45000 gives a ratio of 0.5. A width of 416 with an 8 px border
        // gives a 400 px inner track, so the progress is 200 px wide.
        ratio = currentProgress / maxProgress;
        progressWidth = (width - 2 * borderWidth) * ratio;

        // A full-radius rounded rectangle fits only when the progress is at least as wide as the
        // inner track is tall. For a height of 56 and a border of 8, the inner radius is 20, so
        // the threshold is 40.
        if (progressWidth >= 2 * (height / 2 - borderWidth)) {
            fillPaint.setColor(progressColor);
            progressBounds = new RectF(borderWidth, borderWidth, progressWidth + borderWidth, height - borderWidth);
            if ((gradientStartColor != -1) && (gradientEndColor != -1)) {
                gradient = new LinearGradient(progressBounds.left, progressBounds.top, progressBounds.left + progressWidth, progressBounds.top, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
            } else {
                gradient = null;
            }
            fillPaint.setShader(gradient);
            canvas.drawRoundRect(progressBounds, height / 2 - borderWidth, height / 2 - borderWidth, fillPaint);
        } else {
            // Progress shorter than the rounded end: draw it as the overlap of two circles
            fillPaint.setColor(borderColor);
            fillPaint.setShader(null);
            // Offscreen layer clipped to the progress extent. The first circle, in borderColor,
            // has its right edge at progressWidth + borderWidth. The next circle is drawn with
            // SRC_IN from the left end, so only the overlap of the two keeps the progress colour.
            int sc = canvas.saveLayer(borderWidth, borderWidth, progressWidth + borderWidth, height - borderWidth, fillPaint, Canvas.ALL_SAVE_FLAG);

            canvas.drawCircle(progressWidth - (height / 2 - borderWidth) + borderWidth, height / 2, height / 2 - borderWidth, fillPaint);

            fillPaint.setColor(progressColor);
            progressBounds = new RectF(borderWidth, borderWidth, progressWidth + borderWidth, height - borderWidth);
            if ((gradientStartColor != -1) && (gradientEndColor != -1)) {
                gradient = new LinearGradient(progressBounds.left, progressBounds.top, progressBounds.left + progressWidth, progressBounds.top, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
            } else {
                gradient = null;
            }
            fillPaint.setShader(gradient);
            fillPaint.setXfermode(srcInXfermode);

            canvas.drawCircle(height / 2, height / 2, height / 2 - borderWidth, fillPaint);
            fillPaint.setXfermode(null);
            // Restoring composites the lens-shaped layer onto the canvas.
            canvas.restoreToCount(sc);
        }
    }

    /**
     * A static class holding a weak reference, so queued tick messages do not keep the view
     * strongly reachable.
     */
    public static class TickHandler extends Handler {

        private WeakReference<TimerProgress> progressRef;

        public TickHandler(TimerProgress progress) {
            this.progressRef = new WeakReference<>(progress);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the view is gone the message is dropped and the tick chain ends.
            if (progressRef == null || progressRef.get() == null) {
                return;
            }
            // Locks the view itself, the same monitor the synchronized methods use, so a tick
            // cannot interleave with pause, stop or start.
            synchronized (progressRef.get()) {
                // A tick that arrives while paused or stopped ends the chain without queuing
                // another.
                if (progressRef.get().paused || progressRef.get().stopped) {
                    return;
                }
                // The remaining time is recomputed from the fixed end time on every tick, so late
                // ticks do not add drift to the value shown.
                long millis = progressRef.get().endTime - SystemClock.elapsedRealtime();
                progressRef.get().usedTime += progressRef.get().interval;
                if (millis <= 0) {
                    if (progressRef.get().listener != null) {
                        progressRef.get().listener.onFinish();
                    }
                    progressRef.get().stop();
                } else {
                    long last = SystemClock.elapsedRealtime();
                    if (progressRef.get().listener != null) {
                        progressRef.get().listener.onTick(millis);
                    }
                    // Stores the remaining milliseconds as progress, which invalidates and redraws
                    // the bar.
                    progressRef.get().setCurrentProgress(millis);

                    long delay = progressRef.get().interval - (SystemClock.elapsedRealtime() - last);
                    while (delay < 0) delay += progressRef.get().interval;
                    // Queues the next tick one full interval later, continuing until the remaining
                    // time reaches zero.
                    sendMessageDelayed(obtainMessage(1), progressRef.get().interval);
                }
            }
        }
    }

    /**
     * onTick receives the remaining milliseconds. onFinish fires when a tick finds no time left,
     * or when start() is called with none left.
     */
    public interface OnProgressChangeListener {
        void onTick(long milliSeconds);

        void onFinish();
    }
}
