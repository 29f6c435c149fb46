package anim;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * The easing of the app's layout transitions: fast out, slow in.
 */
public class TransitionInterpolator extends FastOutSlowInInterpolator {
}
