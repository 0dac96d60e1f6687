// Stand-in for an entrance animation of FlycoDialog's animation library (FlycoAnimation, build-renamed; not
// served by the registry), used as a dialog's show animation: the view grows in while it fades in.
package d.b.a.b;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class a_2 extends d.b.a.a {

    @Override
    protected Animator[] animators(View view) {
        return new Animator[] {
                ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1f),
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)};
    }
}
