/*
 * Bundles an enter and an exit AnimationSet with one separate Animation. All three start null and
 * are set independently, so any getter may return null until its setter runs.
 */
package com.bellemex.internal.model;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/**
 * Container for a pair of animation sets and a single animation.
 */
public class AnimationPair {

  private AnimationSet inAnimation;
  private AnimationSet outAnimation;
  /**
   * This animation is held apart from the two sets and is not added to either.
   */
  private Animation animation;

  public AnimationSet getInAnimation() {
    return inAnimation;
  }

  public void setInAnimation(AnimationSet inAnimation) {
    this.inAnimation = inAnimation;
  }

  public AnimationSet getOutAnimation() {
    return outAnimation;
  }

  public void setOutAnimation(AnimationSet outAnimation) {
    this.outAnimation = outAnimation;
  }

  public Animation getAnimation() {
    return animation;
  }

  public void setAnimation(Animation animation) {
    this.animation = animation;
  }
}
