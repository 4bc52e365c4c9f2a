package android.support.v4.view.b;

import android.view.animation.DecelerateInterpolator;

/**
 * Stand-in for an interpolator of the support library (obfuscated build): the platform's
 * decelerate curve.
 */
public class b extends DecelerateInterpolator {
}
