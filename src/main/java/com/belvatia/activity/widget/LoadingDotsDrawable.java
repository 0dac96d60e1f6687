/*
 * Draws three dots in a row across the drawable's bounds and, once started, pulses each dot's size
 * and opacity. start builds six looping ValueAnimators on first use, two per dot. Their update
 * listeners write into the shared scales and alphas arrays and invalidate, and draw reads those
 * arrays on each frame. Listeners wait in a map and are attached only when the animators start;
 * stop removes them and ends the animators. draw sizes the dots from the bounds recorded by
 * onBoundsChange.
 */
package com.belvatia.activity.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

public class LoadingDotsDrawable extends Drawable implements Animatable {
    /**
     * Holds the dot centre that a frame is translated to before the dot is drawn.
     */
    final class Offset {
        public float x, y;

        public Offset(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private Paint paint;
    /**
     * Per-dot scale and alpha, indexed 0 to 2 from the left. Both start at full size and full
     * opacity, so a drawable that is never started shows three solid dots.
     */
    private float[] scales = new float[]{1f, 1f, 1f};
    private int[] alphas = new int[]{255, 255, 255};
    private ArrayList<ValueAnimator> animators;
    /**
     * Maps each animator to the listener built for it in createAnimators. startAnimators looks
     * listeners up here; endAnimators detaches them from the animators but leaves the map entries
     * in place.
     */
    private HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> listeners = new HashMap<>();
    private Rect bounds = new Rect();
    private boolean initialized;

    public LoadingDotsDrawable(int color) {
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * Builds the animator list once. The flag keeps repeated start calls from creating new
     * animators and new listener map entries.
     */
    private void ensureAnimators() {
        if (!initialized) {
            animators = createAnimators();
            initialized = true;
        }
    }

    /**
     * Reports only the first animator's started state, which stands for the whole set because
     * startAnimators starts them all together.
     */
    private boolean isAnimatorStarted() {
        for (ValueAnimator valueAnimator : animators) {
            return valueAnimator.isStarted();
        }
        return false;
    }

    private void redraw() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The radius is an eighth of the width, so three dots with centres at 1, 4 and 7 radii
        // fill the width. A width of 80 gives radius 10, centres at 10, 40 and 70, and edges from
        // 0 to 80. Integer division drops any remainder of the width, and every centre sits at
        // half the height.
        float radius = getBoundsWidth() / 8;
        for (int i = 0; i < 3; ++i) {
            // Saving and restoring around each dot keeps one dot's translate and scale from
            // carrying into the next.
            canvas.save();
            Offset translation = new Offset((3 * i + 1) * radius, getBoundsHeight() / 2);
            canvas.translate(translation.x, translation.y);
            canvas.scale(scales[i], scales[i]);
            paint.setAlpha(alphas[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    @Override
    public void start() {
        ensureAnimators();

        if (animators == null) {
            return;
        }

        // Returning here keeps a second start from attaching the listeners again and restarting
        // the pulse phase.
        if (isAnimatorStarted()) {
            return;
        }

        startAnimators();
        invalidateSelf();
    }

    @Override
    public void stop() {
        endAnimators();
    }

    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        for (ValueAnimator valueAnimator : animators) {
            return valueAnimator.isRunning();
        }
        return false;
    }

    private void updateBounds(Rect bounds) {
        setRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    private void setRect(int left, int top, int right, int bottom) {
        bounds = new Rect(left, top, right, bottom);
    }

    private void putListener(ValueAnimator valueAnimator, ValueAnimator.AnimatorUpdateListener updateListener) {
        listeners.put(valueAnimator, updateListener);
    }

    /**
     * Each dot gets a scale animator running 1, 0.6, 1 and an alpha animator running 255, 100,
     * 255, each over 1000 ms and repeating forever. Start delays of 0, 200 and 400 ms stagger the
     * dots, so the pulse travels left to right. The loop index is copied into a final local so
     * each listener writes its own dot's slot.
     */
    private ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animations = new ArrayList<>();
        int[] delays = new int[]{0, 200, 400};
        for (int i = 0; i < 3; ++i) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.6f, 1);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            putListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    LoadingDotsDrawable.this.scales[index] = (float) animation.getAnimatedValue();
                    redraw();
                }
            });
            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 100, 255);
            alphaAnim.setDuration(1000);
            alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnim.setStartDelay(delays[i]);
            putListener(alphaAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    LoadingDotsDrawable.this.alphas[index] = (int) animation.getAnimatedValue();
                    redraw();
                }
            });
            animations.add(scaleAnim);
            animations.add(alphaAnim);
        }
        return animations;
    }

    private void startAnimators() {
        for (int i = 0; i < animators.size(); ++i) {
            ValueAnimator anim = animators.get(i);
            ValueAnimator.AnimatorUpdateListener updateListener = listeners.get(anim);
            if (updateListener != null) {
                anim.addUpdateListener(updateListener);
            }
            anim.start();
        }
    }

    private void endAnimators() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            if (animator == null) {
                continue;
            }
            // Listeners are removed before end, so the end value that end jumps to is not written
            // into scales or alphas; the dots keep the last values they received.
            if (animator.isStarted()) {
                animator.removeAllUpdateListeners();
                animator.end();
            }
        }
    }

    /**
     * Comes from the last onBoundsChange. It is zero until bounds are set, which gives draw a
     * radius of 0.
     */
    public int getBoundsWidth() {
        return bounds.width();
    }

    public int getBoundsHeight() {
        return bounds.height();
    }
}
