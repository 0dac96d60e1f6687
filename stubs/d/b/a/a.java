// Stand-in for the animation base of FlycoDialog's animation library (FlycoAnimation, build-renamed to d.b.a;
// not served by the registry): a set of property animators played on a dialog's content view.
package d.b.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

public abstract class a {

    /** The animators that move the view. */
    protected abstract Animator[] animators(View view);

    /** Plays the animation on the view; onEnd, if given, runs when it has finished. */
    public void play(View view, final Runnable onEnd) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators(view));
        set.setDuration(250);
        if (onEnd != null) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnd.run();
                }
            });
        }
        set.start();
    }
}
