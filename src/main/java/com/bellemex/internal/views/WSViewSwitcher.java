/*
 * Shows one child of a frame layout at a time by toggling child visibility, keeping the displayed
 * index in step as children are added or removed. setDisplayedChild wraps the requested index,
 * then showChild decides whether the switch animates. An animated switch starts the out animation
 * at once and posts the in animation and the visibility swap on the supplied handler. A switch
 * without animation swaps visibility directly, bracketed by calls to the PlayerControls listener.
 * release drops the animations, every pending handler callback and all children.
 */
package com.bellemex.internal.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.bellemex.internal.callback.PlayerControls;

public class WSViewSwitcher extends FrameLayout {

	/**
	 * Extra delay in milliseconds added after the out animation; for example, a 300 ms out
	 * animation starts the in animation after 330 ms.
	 */
	private static final long ANIMATION_BUFFER_INTERVAL = 30;
	private int displayedChild = 0;
	/**
	 * Stays true until the first showChild, and again after all children are removed, so that
	 * animateFirstView governs only that first switch.
	 */
	private boolean initialSwitch = true;
	private boolean measureAllChildren = true;
	private boolean animateFirstView = true;
	private Animation inAnimation;
	private Animation outAnimation;
	/**
	 * Supplied by the caller; it runs the delayed in-animation runnables, and release clears
	 * everything queued on it.
	 */
	private Handler handler;

	// listener notified around switches done without animation
	private PlayerControls switchListener;

	public WSViewSwitcher(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		applyAttributes(context, null);
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		if (attrs == null) {
			measureAllChildren = true;
		} else {
			setMeasureAllChildren(measureAllChildren);
		}

	}

	public int getDisplayedChild() {
		return displayedChild;
	}

	/**
	 * Out-of-range indexes wrap around: with two children, 2 becomes 0 and -1 becomes 1. Focus is
	 * requested again only if a child held it before the switch.
	 */
	public void setDisplayedChild(int whichChild) {
		displayedChild = whichChild;
		if (whichChild >= getChildCount()) {
			displayedChild = 0;
		} else if (whichChild < 0) {
			displayedChild = getChildCount() - 1;
		}
		boolean hasFocus = getFocusedChild() != null;
		showChild(displayedChild);
		if (hasFocus) {
			requestFocus(FOCUS_FORWARD);
		}
	}

	public void showNext() {
		setDisplayedChild(displayedChild + 1);
	}

	/**
	 * In dual switcher configuration there is a need of giving the next to show
	 * view before transitioning that we can animate the next before transition.
	 */

	public View getNextView() {
		// Only toggles between indexes 0 and 1, so with more than two children this is not the
		// next child in order.
		int which = displayedChild == 0 ? 1 : 0;
		return getChildAt(which);
	}

	void showChildWithAnimation(int which, boolean animated) {
		// With a single child there is no outgoing view, and outView is null.
		final View outView = getChildAt(which == 0 ? 1 : 0);
		final View inView = getChildAt(which);

		if (animated && outAnimation != null && outView != null) {
			outView.startAnimation(outAnimation);
		}

		if (animated && inAnimation != null) {
			long inDelay = 0;
			if (outAnimation != null) {
				inDelay = outAnimation.getDuration();
			}
			// The in animation waits for the whole out animation plus the buffer, or only for the
			// buffer when there is no out animation.
			inDelay += ANIMATION_BUFFER_INTERVAL;

			// Visibility changes are deferred into the runnable, so the outgoing view stays
			// visible while its out animation plays.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					inView.startAnimation(inAnimation);
					inView.setVisibility(View.VISIBLE);
					if (outView != null) {
						outView.setVisibility(View.GONE);
					}
				}
			}, inDelay);

		} else {
			// Listener calls run in this order: stop, hide the old view, reset, play, show the new
			// view, pause.
			notifyBeforeHide();
			if (outView != null) {
				outView.setVisibility(View.GONE);
			}
			notifyAfterHide();

			notifyBeforeShow();
			inView.setVisibility(View.VISIBLE);
			notifyAfterShow();
		}
	}

	void showChild(int which) {
		// A switch is animated unless it is the first one and animateFirstView is false.
		showChildWithAnimation(which, !initialSwitch || animateFirstView);
		initialSwitch = false;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// The first child becomes visible and every later child starts hidden, so exactly one
		// child is visible after a series of adds.
		if (getChildCount() == 1) {
			child.setVisibility(View.VISIBLE);
		} else {
			child.setVisibility(View.GONE);
		}
		// Inserting at or before the displayed index shifts it up by one so the same child stays
		// displayed; appending with index -1 leaves it alone.
		if (index >= 0 && displayedChild >= index) {
			setDisplayedChild(displayedChild + 1);
		}
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		displayedChild = 0;
		initialSwitch = true;
	}

	@Override
	public void removeView(View view) {
		int index = indexOfChild(view);
		if (index >= 0) {
			removeViewAt(index);
		}
	}

	@Override
	public void removeViewAt(int index) {
		// After removal, an empty switcher resets its state. An index past the end moves to the
		// last child. Removing the displayed child reshows whatever now sits at that index.
		super.removeViewAt(index);
		int childCount = getChildCount();
		if (childCount == 0) {
			displayedChild = 0;
			initialSwitch = true;
		} else if (displayedChild >= childCount) {
			setDisplayedChild(childCount - 1);
		} else if (displayedChild == index) {
			setDisplayedChild(displayedChild);
		}
	}

	@Override
	public void removeViewInLayout(View view) {
		// Routed through removeView so that the displayed-index bookkeeping also runs for
		// in-layout removals.
		removeView(view);
	}

	@Override
	public void removeViews(int start, int count) {
		super.removeViews(start, count);
		if (getChildCount() == 0) {
			displayedChild = 0;
			initialSwitch = true;
		} else if (displayedChild >= start && displayedChild < start + count) {
			// Only reshows when the displayed child was inside the removed range; displayedChild
			// is not shifted when children before it are removed.
			setDisplayedChild(displayedChild);
		}
	}

	@Override
	public void removeViewsInLayout(int start, int count) {
		removeViews(start, count);
	}

	public View getCurrentView() {
		return getChildAt(displayedChild);
	}

	public Animation getInAnimation() {
		return inAnimation;
	}

	public void setInAnimation(Animation inAnimation) {
		this.inAnimation = inAnimation;
	}

	public Animation getOutAnimation() {
		return outAnimation;
	}

	public void setOutAnimation(Animation outAnimation) {
		this.outAnimation = outAnimation;
	}

	public void setInAnimation(Context context, int resourceID) {
		setInAnimation(AnimationUtils.loadAnimation(context, resourceID));
	}

	public void setOutAnimation(Context context, int resourceID) {
		setOutAnimation(AnimationUtils.loadAnimation(context, resourceID));
	}

	public boolean getAnimateFirstView() {
		return animateFirstView;
	}

	public void setAnimateFirstView(boolean animate) {
		animateFirstView = animate;
	}

	@Override
	public int getBaseline() {
		return (getCurrentView() != null) ? getCurrentView().getBaseline()
				: super.getBaseline();
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		// Reports itself to accessibility services as a ViewAnimator.
		event.setClassName(ViewAnimator.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(ViewAnimator.class.getName());
	}

	// release of the animations, pending callbacks and child views
	public void release() {
		if (inAnimation != null) {
			inAnimation = null;
		}
		if (outAnimation != null) {
			outAnimation = null;
		}
		// Drops every queued runnable, so no delayed in-animation touches a child after the
		// children are removed.
		handler.removeCallbacksAndMessages(null);
		removeAllViews();
	}

	// NoneAnimated ad view switch listener
	public void setNoneAnimatedAdViewSwitchListerner(
			PlayerControls switchListerner) {
		this.switchListener = switchListerner;
	}

	// If its noneAnimated Ad View Switch Listener is set then we can send
	// show/hide events
	// to it
	private boolean hasSwitchListener() {
		return switchListener != null;
	}

	private void notifyBeforeShow() {
		if (hasSwitchListener()) {
			switchListener.play();
		}
	}

	private void notifyAfterShow() {
		if (hasSwitchListener()) {
			switchListener.pause();
		}
	}

	private void notifyBeforeHide() {
		if (hasSwitchListener()) {
			switchListener.stop();
		}
	}

	private void notifyAfterHide() {
		if (hasSwitchListener()) {
			switchListener.reset();
		}
	}
}
