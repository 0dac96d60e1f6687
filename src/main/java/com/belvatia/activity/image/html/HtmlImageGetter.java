/*
 * Supplies drawables for img tags when EnhancedHtml renders HTML into a TextView. a returns a
 * DelegatingDrawable right away and starts a Glide load into a DrawableTarget, which later puts
 * the placeholder and then the loaded drawable into it and sets the text again so the view lays
 * out anew. The size comes from the width and height attributes or an inline style, scaled by
 * screen density and capped at maxWidth, or from the image itself when neither gives one. The
 * getter is stored as a tag on the TextView so animated drawables can reach it and redraw the view
 * on each frame.
 */
package com.belvatia.activity.image.html;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.belvatia.activity.image.glide.GlideApp;
import com.belvatia.xxb.composition.R;
import com.kniost.library.EnhancedHtml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public final class HtmlImageGetter implements EnhancedHtml.b_2, Drawable.Callback {
    private final Context context;
    private final TextView textView;
    private int maxWidth;
    /**
     * Shared by every image of this getter: failures are counted while it is 0 or more, so at most
     * five failures, from 4 down to 0, invalidate the view.
     */
    private int retriesLeft = 4;

    /**
     * Matches only a style with width before height and a semicolon between them, so "width:
     * 120px; height: 80px" gives the groups 120px and 80px.
     */
    private Pattern sizePattern = Pattern.compile("(?:\\s*)width\\s*:\\s*(\\S*)(?:\\s*;\\s*)height\\s*:\\s*(\\S*)\\b");

    public HtmlImageGetter(Context context, TextView textView, int maxWidth) {
        this.context = context;
        this.textView = textView;
        this.maxWidth = maxWidth;
        // Stored under this id so that forView can find the getter from the TextView alone.
        textView.setTag(R.id.drawable_callback_tag, this);
    }

    /**
     * Each frame of an animated drawable ends up here and redraws the whole TextView.
     */
    public void invalidateDrawable(Drawable who) {
        textView.invalidate();
    }

    public static HtmlImageGetter forView(View view) {
        return (HtmlImageGetter) view.getTag(R.id.drawable_callback_tag);
    }

    @Override
    public Drawable a(String source, Attributes attributes) {
        int sourceWidth = 0;
        int sourceHeight = 0;

        // An empty or null src gives no drawable at all, so that tag shows nothing.
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        DelegatingDrawable imageGetter = new DelegatingDrawable();

        String styleValue = attributes.getValue("", "style");
        String widthStr = attributes.getValue("width");
        String heightStr = attributes.getValue("height");


        // The attributes are used only when both are present; otherwise both sizes come from the
        // style, and a missing or unmatched style leaves both at 0.
        if (TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr)) {
            if (styleValue != null) {
                Matcher matcher = sizePattern.matcher(styleValue);

                if (matcher.find()) {
                    String w = matcher.group(1);
                    String h = matcher.group(2);

                    if (!TextUtils.isEmpty(w)) {
                        try {
                            // Non-digits are stripped first, so 120px becomes 120 and 50% becomes
                            // 50; a value such as auto strips to an empty string, throws, and
                            // leaves the size at 0.
                            sourceWidth = Float.valueOf(w.replaceAll("[^0-9.]", "")).intValue();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!TextUtils.isEmpty(h)) {
                        try {
                            sourceHeight = Float.valueOf(h.replaceAll("[^0-9.]", "")).intValue();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // Each dimension is parsed on its own, so a bad width still leaves a parsed height.
            try {
                sourceWidth = Float.valueOf(widthStr.replaceAll("[^0-9.]", "")).intValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                sourceHeight = Float.valueOf(heightStr.replaceAll("[^0-9.]", "")).intValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Example: 120 by 80 at density 2.0 gives 240 by 160; with maxWidth 200, the height scales
        // to 200 / 240 * 160 = 133 and the width becomes 200.
        int width = (int) (sourceWidth * metrics.density);
        int height = (int) (sourceHeight * metrics.density);
        if (width > maxWidth) {
            height = (int) (1.0f * maxWidth / width * height);
            width = maxWidth;
        }

        // Both caches are off, so each call fetches the image from its source again; the
        // placeholder resource also serves as the error image.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.bg_question_img_holder)
                .error(R.drawable.bg_question_img_holder)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        // No Glide load is started for a destroyed activity, and null leaves the image out.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return null;
        }
        // Width and height of 0 reach FixedSizeTarget, which then asks Glide for the original
        // size.
        GlideApp.with(context).asDrawable().load(source).apply(requestOptions)
                .into(new DrawableTarget(textView, imageGetter, width, height));

        // Returned before the load finishes; the target fills it in later.
        return imageGetter;
    }

    /**
     * Scheduling calls from animated drawables are ignored; only invalidateDrawable does any work.
     */
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    public void unscheduleDrawable(Drawable who, Runnable what) {
    }

    private class DrawableTarget extends FixedSizeTarget<TextView, Drawable> {
        private final DelegatingDrawable imageGetter;
        /**
         * These keep the size as passed, before FixedSizeTarget turns 0 into SIZE_ORIGINAL, so 0
         * still means unknown here.
         */
        private int width2;
        private int height2;

        public DrawableTarget(TextView view, DelegatingDrawable imageGetter, int width, int height) {
            super(view, width, height);
            this.imageGetter = imageGetter;
            width2 = width;
            height2 = height;
        }

        /**
         * Scales the intrinsic size by density; if the result is wider than the TextView's
         * measured width, the image gets half that width with its aspect kept, so 300 by 150 at
         * density 2 in a 400-pixel view becomes 600 by 300, then 200 by 100.
         */
        private void adjustSize() {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            int width = (int) (width2 * metrics.density);
            int height = (int) (height2 * metrics.density);
            if (width > textView.getMeasuredWidth()) {
                int halfWidth = textView.getMeasuredWidth() / 2;
                height = (int) (halfWidth * 1.0 / width * height);
                width = halfWidth;
            }
            width2 = width;
            height2 = height;
        }

        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {

            // Only an image whose tag gave no size falls back to its own dimensions.
            if (width2 == 0 || height2 == 0) {
                width2 = drawable.getIntrinsicWidth();
                height2 = drawable.getIntrinsicHeight();
                adjustSize();
            }

            // The image and the wrapper get the same bounds, so the space reserved in the text
            // matches what is drawn.
            Rect r = new Rect(0, 0, width2, height2);
            drawable.setBounds(r);
            imageGetter.setBounds(r);
            imageGetter.setDrawable(drawable);

            if (drawable instanceof Animatable) {
                Animatable a = (Animatable) drawable;
                // The wrapper's callback is the getter found through the view tag, so each
                // animation frame invalidates the TextView.
                imageGetter.setCallback(HtmlImageGetter.forView(this.getView()));
                a.start();
            }
            // Setting the same text again makes the TextView lay out anew with the wrapper's new
            // size.
            this.getView().setText(getView().getText());
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // This only invalidates the view and counts down; no new load is started here.
            if (retriesLeft >= 0) {
                textView.invalidate();
                retriesLeft--;
            }
        }

        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {
            // When the size is unknown, width2 and height2 are still 0 here, so the placeholder
            // gets empty bounds until the image arrives.
            if (placeholder != null) {
                placeholder.setBounds(0, 0, width2, height2);
                imageGetter.setBounds(0, 0, width2, height2);
                imageGetter.setDrawable(placeholder);
            }
        }

    }

}
