// Stand-in for an exit animation of FlycoDialog's animation library (FlycoAnimation, build-renamed; not
// served by the registry), used as a dialog's dismiss animation: the view shrinks while it fades out.
package d.b.a.c;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class a_2 extends d.b.a.a {

    @Override
    protected Animator[] animators(View view) {
        return new Animator[] {
                ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.8f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f),
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)};
    }
}
