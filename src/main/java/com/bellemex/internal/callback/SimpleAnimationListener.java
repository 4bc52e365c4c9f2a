/*
 * Gives empty repeat and start handlers, so subclasses need only implement onAnimationEnd.
 */
package com.bellemex.internal.callback;

import android.view.animation.Animation;

public abstract class SimpleAnimationListener implements Animation.AnimationListener {
  @Override
  public void onAnimationRepeat(Animation animation) {

  }

  @Override
  public void onAnimationStart(Animation animation) {

  }
}
