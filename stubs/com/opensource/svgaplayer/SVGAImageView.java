// Stand-in for SVGAPlayer's SVGAImageView (com.opensource.svgaplayer), which the registry does not serve: an
// ImageView. b() starts playing its drawable; having no frames, the run ends at once and the callback's b()
// (finished) follows. c() stops and clears the image. loops and callback are kept as set.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private int loops;
    private SVGACallback callback;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void b() {
        final SVGACallback finished = callback;
        if (finished != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    finished.b();
                }
            });
        }
    }

    public void c() {
        setImageDrawable(null);
    }
}
