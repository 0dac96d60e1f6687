/*
 * A horizontal row of star images that light up as a count of earned stars grows, optionally with
 * a bounce animation and a sound. Settings come from XML attributes or the long constructor.
 * onFinishInflate then prepares the SoundPool and adds the star views, so both must be configured
 * before it runs. highlightCount is the shared state: lighting continues from it, clearing resets
 * it, and animateStar reads it in delayed callbacks to decide when to fire the lighted listener.
 * setLightStars clears and relights from zero, while lightStars adds on top of the stars already
 * lit.
 */
package com.belvatia.activity.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvatia.activity.data.store.AppKvStore;
import com.belvatia.activity.utils.DimensionUtils;
import com.belvatia.xxb.composition.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   :数学关卡答对题目增加的星星
 */
public class ArithmeticStars extends LinearLayout {

    private int starCount = 3;
    /**
     * Counts the stars lit so far. Stars light left to right, so the first highlightCount star
     * views are the lit ones.
     */
    private int highlightCount;
    private int initialHighlight;
    private Drawable unlitDrawable;
    private Drawable litDrawable;
    private boolean starAnimEnable;
    private boolean soundEnable;
    private int starMargin;
    private int starSize;
    /**
     * -1 means no sound is loaded, and soundId then stays 0.
     */
    private int soundResId = -1;
    private SoundPool soundPool;
    private int soundId;
    private List<ImageView> starViews = new ArrayList<>();
    private Context context;
    /**
     * Works with pendingLight: when the flag is set, onAttachedToWindow lights this many stars and
     * clears the flag.
     */
    private int pendingCount;
    private PropertyValuesHolder scaleXHolder;
    private PropertyValuesHolder scaleYHolder;
    private boolean clickable;
    /**
     * Mode 1 plays one sound per lightStarsAnimated call; the value is also compared against 2
     * when building the flag passed to animateStar.
     */
    private int playMode;
    private int animDelay;
    private int styleType = 1;
    private StarLightedListener starLightedListener;

    public ArithmeticStars(Context context) {
        this(context, null);
    }

    public ArithmeticStars(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * First runs the attribute constructor with no attributes, so clickable, playMode, animDelay
     * and styleType keep their defaults of false, 1, 200 and 1. It then overrides the other
     * settings and calls onFinishInflate itself, because no inflater will.
     */
    public ArithmeticStars(Context context, int starCount, int initialHighlight, Drawable unlitDrawable, Drawable litDrawable,
                           boolean starAnimEnable, boolean soundEnable, int starMargin, int starSize, int soundResId) {
        this(context);
        this.starCount = starCount;
        this.initialHighlight = initialHighlight;
        this.unlitDrawable = unlitDrawable;
        this.litDrawable = litDrawable;
        this.starAnimEnable = starAnimEnable;
        this.soundEnable = soundEnable;
        this.starMargin = starMargin;
        this.starSize = starSize;
        this.soundResId = soundResId;
        onFinishInflate();
    }

    public ArithmeticStars(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Values are read by styleable index. With null attrs the defaults apply: 3 stars, none
        // lit, animation and sound on, a 3 dp gap, 27 dp stars and the bundled light-star sound.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.belvatia.activity.R.styleable.ArithmeticStars);
        starCount = typedArray.getInt(2, 3);
        initialHighlight = typedArray.getInt(5, 0);
        unlitDrawable = typedArray.getDrawable(8);
        litDrawable = typedArray.getDrawable(6);
        starAnimEnable = typedArray.getBoolean(3, true);
        starMargin = typedArray.getDimensionPixelSize(7,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        starSize = typedArray.getDimensionPixelSize(11,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics()));
        soundResId = typedArray.getResourceId(9, R.raw.port_operator_light_star);
        soundEnable = typedArray.getBoolean(4, true);
        clickable = typedArray.getBoolean(1, false);
        playMode = typedArray.getInt(10, 1);
        animDelay = typedArray.getInt(0, 200);
        styleType = typedArray.getInt(12, 1);
        typedArray.recycle();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

    }

    /**
     * Initialized before any constructor body runs despite its position, so onAttachedToWindow
     * sees false unless the flag is set later.
     */
    private boolean pendingLight = false;

    public int getHighlightCount() {
        return highlightCount;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingLight) {
            lightStars(pendingCount);
            pendingLight = false;
        }
    }

    /**
     * The order matters: the SoundPool must exist before addStarViews, which may light
     * initialHighlight stars and play a sound.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initSound();
        addStarViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Resets every star to unlit first, so the result is exactly highlightCount lit stars rather
     * than an addition.
     */
    public void setLightStars(int highlightCount, boolean soundEnable, boolean animEnable) {
        clearStars();
        lightStarsAnimated(highlightCount, soundEnable, animEnable);

    }

    public void setStarAnimEnable(boolean enable) {
        starAnimEnable = enable;
    }

    /**
     * Has no effect unless the clickable attribute is true. It must run after the star views
     * exist, because it only wires views already in starViews.
     */
    public void setStarClickListener(StarClickListener listener) {
        if (!clickable) {
            return;
        }
        if (starViews != null && starViews.size() > 0) {
            for (int i = 0; i < starViews.size(); i++) {
                ImageView imageView = starViews.get(i);
                if (imageView != null) {
                    // Tapping the star at 0-based index i reports i + 1 to the listener and lights
                    // i + 1 stars.
                    final int count = i + 1;
                    imageView.setOnClickListener(new OnClickListener() {

                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onStarClick(count);
                            }
                            setLightStars(count);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
            }
        }

    }

    public void setStarLightedListener(StarLightedListener starLightedListener) {
        this.starLightedListener = starLightedListener;
    }

    public interface StarClickListener {

        void onStarClick(int index);
    }

    public interface StarLightedListener {
        void onStarLighted();
    }

    private void initAnimators() {
        // Both holders are created once and reused by every star's animator, each scaling from 0
        // to 1.
        if (scaleXHolder == null) {
            scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        }
        if (scaleYHolder == null) {
            scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        }
    }

    private void initSound() {
        if (!soundEnable) {
            return;
        }
        // Lollipop and later use the builder with music-stream audio attributes; older versions
        // use the legacy constructor. Both allow one stream at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder poolBuilder = new SoundPool.Builder();
            poolBuilder.setMaxStreams(1);
            AudioAttributes.Builder audioBuilder = new AudioAttributes.Builder();
            audioBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            poolBuilder.setAudioAttributes(audioBuilder.build());
            soundPool = poolBuilder.build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
        }
        if (soundResId != -1) {
            // load works in the background, so soundId is known at once but the sample may not be
            // ready to play yet.
            soundId = soundPool.load(context, soundResId, 1);
        }
    }

    private void addStarViews() {
        for (int i = 0; i < starCount; i++) {
            ImageView starView = new ImageView(context);
            starView.setImageDrawable(unlitDrawable);
            LayoutParams params = new LayoutParams(starSize, starSize);
            addView(starView, params);
            // The gap goes on the left of every star after the first. The params object is already
            // attached to the view, so setting margins after addView still takes effect at layout.
            if (i != 0) {
                params.setMargins(starMargin, 0, 0, 0);
            }
            starViews.add(starView);
        }
        // Posted so it runs after the first layout, when getHeight is known. Style 2 with exactly
        // three stars lowers the two outer stars by 5 dp and grows the row's height by 8 dp to fit
        // them.
        post(() -> {
            if (styleType == 2) {
                if (starViews.size() == 3) {
                    ((MarginLayoutParams) starViews.get(0).getLayoutParams()).topMargin = DimensionUtils.Companion.dpToPx(5);
                    ((MarginLayoutParams) starViews.get(2).getLayoutParams()).topMargin = DimensionUtils.Companion.dpToPx(5);
                    ViewGroup.LayoutParams params = getLayoutParams();
                    if (params != null) {
                        params.height = getHeight() + DimensionUtils.Companion.dpToPx(8);
                    }
                }
            }
        });
        // Starting stars go through setLightStars, so they animate and sound like any other
        // lighting.
        if (initialHighlight > 0) {
            setLightStars(initialHighlight);
        }
    }

    private void playSound() {
        if (!soundEnable) {
            return;
        }
        // Plays only when the app-wide voice setting in AppKvStore is on, in addition to this
        // view's sound flag.
        if (AppKvStore.INSTANCE.isVoiceOn()) {
            soundPool.play(soundId, 1, 1, 0, 0, 1f);
        }
    }

    public void lightStars(int starCount) {
        lightStarsAnimated(starCount, true, true);
    }

    public void lightStarsAnimated(int starCount, boolean soundEnable, boolean animEnable) {
        // Clamps the request to the unlit stars left. With 3 stars, 1 lit and a request for 5,
        // only 2 light, at indices 1 and 2, and highlightCount becomes 3.
        if (starCount > this.starCount - highlightCount) {
            starCount = this.starCount - highlightCount;
        }
        if (starCount <= 0) {
            return;
        }
        int lightedCount = highlightCount;
        for (int i = 0; i < starCount; i++) {
            ImageView imageView = starViews.get(lightedCount + i);
            // Either the view-level switch or this call's flag turns animation off, and the
            // drawable then swaps at once.
            if (!starAnimEnable || !animEnable) {
                imageView.setImageDrawable(litDrawable);
            } else {
                boolean isLast = soundEnable && playMode == 2;
                animateStar(imageView, i, isLast);
            }
        }
        // Updated before any delayed animation runs, so animateStar compares against the final
        // count.
        highlightCount = highlightCount + starCount;
        // Mode 1 plays one sound right after the loop. On the animated path, animateStar also
        // plays it as each star starts.
        if (playMode == 1 && soundEnable) {
            playSound();
        }
    }

    public void setLightStars(int highlightCount) {
        setLightStars(highlightCount, true, true);
    }

    /**
     * Each star starts index * animDelay ms after the call (default 0, 200, 400 ms) and bounces
     * from scale 0 to 1 over 800ms. Its drawable turns lit when it starts. The listener fires
     * when the star at the last lit position starts.
     */
    private void animateStar(ImageView target, int index, boolean isLast) {
        initAnimators();
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, scaleXHolder, scaleYHolder).setDuration(800);
        objectAnimator.setInterpolator(new BounceInterpolator());
        objectAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                target.setImageDrawable(litDrawable);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        postDelayed(() -> {
            objectAnimator.start();
            playSound();
            if (starLightedListener != null && starViews.indexOf(target) == highlightCount - 1) {
                starLightedListener.onStarLighted();
            }
        }, index * animDelay);
    }

    /**
     * Unlights the first highlightCount children. This relies on the star views being this
     * layout's only children, kept in order.
     */
    public void clearStars() {
        for (int i = 0; i < highlightCount; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            imageView.setImageDrawable(unlitDrawable);
        }
        highlightCount = 0;
    }
}
