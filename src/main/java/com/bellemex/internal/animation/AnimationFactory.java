/*
 * Builds fresh Android view animations: fades, slides, zooms, a 3D flip, and expand and collapse
 * moves. Every method constructs a new instance, so callers may change or start one without
 * affecting others. Offsets given as RELATIVE_TO_SELF are fractions of the animated view's own
 * size, so 1.0 is one full width or height, while int deltaY and delta arguments are in pixels.
 * Several methods set fill-after so the view keeps its final offset once the animation ends.
 */
package com.bellemex.internal.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.bellemex.internal.animation.CameraAnimation.Direction;

public class AnimationFactory {

	/**
	 * Durations are in milliseconds, as Animation.setDuration expects.
	 */
	private static final long ANIMATION_DURATION_1000 = 1000;

	private static final long ANIMATION_DURATION_1250 = 1250;
	
	private static final long ANIMATION_DURATION_500 = 500;

	private static final long ANIMATION_DURATION_300 = 300;
	
	/**
	 * Delay before the rotation part of rotateAnimation, shortened there by 50 ms.
	 */
	private static final long DEFAULT_START_OFFSET = 250;
	
	private static final long ANIMATION_DURATION_5000 = 5000;

	/**
	 * Fully opaque to fully opaque in 0 ms: no visible change, yet still a non-null Animation
	 * callers can start.
	 */
	public static Animation noAnimation() {
		Animation animation = new AlphaAnimation(1.0f, 1.0f);
		animation.setDuration(0);
		return animation;
	}
	
	public static Animation fadeInAnimation() {
		Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(ANIMATION_DURATION_300);
		return fadeInAnimation;
	}
	
	public static Animation fadeOutAnimation() {
		Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(ANIMATION_DURATION_300);
		return fadeOutAnimation;
	}
	
	/**
	 * Combines a 3D camera rotation with a slide in from the left, sharing one interpolator. The
	 * rotation turns 0 to -360 degrees over 800 ms after a 200 ms delay, so it ends at 1000 ms
	 * together with the slide. Its pivot arguments are replaced by the view centre in
	 * CameraAnimation.initialize, and depth 0 keeps the camera distance fixed.
	 */
	public static Animation rotateAnimation(Direction direction) {
		AnimationSet animationSet = new AnimationSet(true);
		CameraAnimation rotateAnimation = new CameraAnimation(0.f, (-360.0f), 160.f * 2, 100.0f / 2, 0.f, true, direction);
		rotateAnimation.setDuration(ANIMATION_DURATION_1000 - 200);
		rotateAnimation.setStartOffset(DEFAULT_START_OFFSET - 50);
		rotateAnimation.setRepeatCount(0);
		animationSet.addAnimation(rotateAnimation);
		
		// Starts one view-width to the left and slides into its normal place over 1000 ms.
		Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(ANIMATION_DURATION_1000);
		animationSet.addAnimation(translateAnimation);
		return animationSet;
	}

	public static Animation slideInLeftAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		// Starts one view-width to the left and ends at rest; a 320 px wide view begins at an x
		// offset of -320.
		Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,	Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(ANIMATION_DURATION_1000);
		animationSet.addAnimation(translateAnimation);
		return animationSet;
	}

	public static Animation slideOutLeftAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		// Moves from rest to one view-width left, leaving the view past its left edge.
		Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,	Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(ANIMATION_DURATION_1000);
		animationSet.addAnimation(translateAnimation);
		return animationSet;
	}

	public static Animation slideInRightAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		// Starts one view-width to the right and slides into its normal position.
		Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(ANIMATION_DURATION_1000);
		animationSet.addAnimation(translateAnimation);
		return animationSet;
	}

	public static Animation slideOutRightAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		// Moves from rest to one view-width right, the mirror of slideOutLeftAnimation.
		Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,	Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(ANIMATION_DURATION_1000);
		animationSet.addAnimation(translateAnimation);
		return animationSet;
	}

	public static Animation expandUpAnimation() {
		// Starts one view-height below and rises into place over 1250 ms; fill-after keeps the end
		// state.
		Animation expandAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		expandAnimation.setDuration(ANIMATION_DURATION_1250);
		expandAnimation.setFillAfter(true);
		return expandAnimation;
	}
	
	public static Animation expandDownAnimation() {
		// Mirror of expandUpAnimation: starts one view-height above and drops into place.
		Animation expandAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		expandAnimation.setDuration(ANIMATION_DURATION_1250);
		expandAnimation.setFillAfter(true);
		return expandAnimation;
	}

	public static Animation collapsedDownAnimation() {
		// All offsets are zero and no duration is set, so it only applies fill-after with no
		// visible movement.
		Animation expandCollapsedAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		expandCollapsedAction.setFillAfter(true);
		return expandCollapsedAction;
	}

	public static Animation collapsedUpAnimation() {
		// Same zero-offset, fill-after animation as collapsedDownAnimation.
		Animation expandCollapsedAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		expandCollapsedAction.setFillAfter(true);
		return expandCollapsedAction;
	}

	public static Animation zoomInAnimation() {
		// Scales from 0 to full size about the view centre (pivot 0.5, 0.5) over 1000 ms.
		Animation zoomInOutAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		zoomInOutAnimation.setDuration(ANIMATION_DURATION_1000);
		return zoomInOutAnimation;
	}

	public static Animation zoomOutAnimation() {
		// Reverse of zoomInAnimation: shrinks to nothing about the centre.
		Animation zoomInOutAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		zoomInOutAnimation.setDuration(ANIMATION_DURATION_1000);
		return zoomInOutAnimation;
	}

	public static Animation slideUpAnimation(int deltaY) {
		// Starts deltaY pixels from rest and ends at rest; with deltaY 100 the view begins 100 px
		// below and rises into place, and fill-after keeps the final position.
		Animation upAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, deltaY, Animation.RELATIVE_TO_SELF, 0.0f);
		upAnimation.setDuration(ANIMATION_DURATION_1000);
		upAnimation.setFillAfter(true);
		return upAnimation;
	}

	public static Animation slideUpOutAnimation(int deltaY) {
		// Moves from rest to one view-height above, ending past the top edge.
		Animation upAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		upAnimation.setDuration(ANIMATION_DURATION_1000);
		upAnimation.setFillAfter(true);
		return upAnimation;
	}

	public static Animation slideDownAnimation(int deltaY) {
		// Moves from rest down by deltaY pixels and stays there; deltaY 100 ends 100 px lower.
		Animation downAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, deltaY);
		downAnimation.setDuration(ANIMATION_DURATION_1000);
		downAnimation.setFillAfter(true);
		return downAnimation;
	}

	public static Animation slideDownOutAnimation(int deltaY) {
		// Moves from its position to one view-height below and stays there.
		Animation downAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,	Animation.RELATIVE_TO_SELF, 1.0f);
		downAnimation.setDuration(ANIMATION_DURATION_1000);
		downAnimation.setFillAfter(true);
		return downAnimation;
	}
	
	public static Animation verticalSlideAnimation( int fromYDelta, int toYDelta) {
		 // Uses the pixel-based constructor, so both deltas are absolute pixels, not fractions; 0
		 // to 200 moves the view 200 px down over 500 ms and keeps it there.
		 Animation animation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
		 animation.setDuration(ANIMATION_DURATION_500);
		 animation.setFillAfter(true);
		return animation;
	}
}
