package android.support.v4.view.b;

import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Stand-in for an interpolator of the support library (obfuscated build): the platform's
 * accelerate-decelerate curve.
 */
public class a_2 extends AccelerateDecelerateInterpolator {
}
