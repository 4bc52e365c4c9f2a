/*
 * Turns animation names, such as the constants below, into animations from AnimationFactory and
 * attaches them to an AnimationPair. Callers set a Position through setAnimationName and optional
 * numeric parameters through putParam. applyAnimations then gives the pair fade-in and fade-out
 * sets and, only when the pair has no animation of its own, one built from the Position's string
 * form. Parameters live in one map shared by every call on the same manager.
 */
package com.bellemex.internal.animation;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.bellemex.AdResponse;
import com.bellemex.adspace.state.Position;
import com.bellemex.internal.animation.CameraAnimation.Direction;
import com.bellemex.internal.model.AnimationPair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnimationManager {

	/**
	 * Names are matched case-insensitively by createAnimation; any name not listed here yields a
	 * no-op animation.
	 */
	public static final String ANIMATION_RIGHT_OUT = "rightOut";

	public static final String ANIMATION_RIGHT = "right";

	public static final String ANIMATION_LEFT_OUT = "leftOut";

	public static final String ANIMATION_LEFT = "left";

	public static final String ANIMATION_DOWN_OUT = "downOut";

	public static final String ANIMATION_DOWN = "down";

	public static final String ANIMATION_UP_OUT = "upOut";

	public static final String ANIMATION_UP = "up";

	public static final String ANIMATION_ZOOMOUT = "zoomOut";

	public static final String ANIMATION_ZOOMIN = "zoomIn";

	public static final String ANIMATION_ROTATEY = "rotateY";

	public static final String ANIMATION_ROTATEX = "rotateX";

	public static final String ANIMATION_EXPAND_UP = "expandUp";

	public static final String ANIMATION_EXPAND_DOWN = "expandDown";

	public static final String ANIMATION_COLLAPSED_UP = "collapsedUp";

	public static final String ANIMATION_COLLAPSED_DOWN = "collapsedDown";

	public static final String ANIMATION_FADEIN = "fadeIn";

	public static final String ANIMATION_FADEOUT = "fadeOut";

	public static final String ANIMATION_VERTICAL_SLIDE = "verticalSlide";

	/**
	 * Last pair and response handed to applyAnimations, kept between calls.
	 */
	private AnimationPair target;

	private AdResponse adResponse;

	/**
	 * Its toString() is the name looked up in createAnimation, so it must be set before
	 * applyAnimations reaches a pair without an animation.
	 */
	private Position animationName;

	/**
	 * Keys are parameter names such as deltaY, fromYDelta and toYDelta; values are read as decimal
	 * strings.
	 */
	private Map<String, Object> params;

	public AnimationManager() {
		params = new HashMap<String, Object>();
	}

	/**
	 * Replaces the pair's in and out animations on every call, each a set holding one 300 ms fade,
	 * while its main animation is filled in only when missing.
	 */
	public AnimationPair applyAnimations(AnimationPair target,AdResponse adResponse) {
		this.target = target;
		this.adResponse = adResponse;
		AnimationSet inAnimationSet = new AnimationSet(true);
		inAnimationSet.addAnimation(createAnimation(ANIMATION_FADEIN, params));
		AnimationSet outAnimationSet = new AnimationSet(true);
		outAnimationSet.addAnimation(createAnimation(ANIMATION_FADEOUT, params));
		if (this.target.getAnimation() == null) {
			applyDefaultAnimations();
		}
		this.target.setInAnimation(inAnimationSet);
		this.target.setOutAnimation(outAnimationSet);
		return this.target;
	}

	/**
	 * Builds the main animation from the current Position, passing the shared params so slide
	 * offsets apply.
	 */
	private void applyDefaultAnimations() {
		target.setAnimation(createAnimation(animationName.toString(), params));
	}

	/**
	 * Adding again under the same name replaces the earlier value; values must be Strings of
	 * digits for createAnimation to read them.
	 */
	public void putParam(String name, Object param) {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put(name, param);
	}

	/**
	 * Picks a factory method by case-insensitive name, so "LEFT" and "left" reach the same branch.
	 * Slide and vertical-slide branches read their pixel offsets from the map: a missing key means
	 * 0, while a value that is not a String or not a decimal integer throws. Example: name "up"
	 * with deltaY "120" yields a slide starting 120 px below.
	 */
	public Animation createAnimation(String animationName, Map<?, ?> map) {
		Animation animation;

		if (animationName.equalsIgnoreCase(ANIMATION_LEFT)) {
			animation = AnimationFactory.slideInLeftAnimation();
		} else if (animationName.equalsIgnoreCase(ANIMATION_LEFT_OUT)) {
			animation = AnimationFactory.slideOutLeftAnimation();
		} else if (animationName.equalsIgnoreCase(ANIMATION_RIGHT)) {
			animation = AnimationFactory.slideInRightAnimation();
		} else if (animationName.equalsIgnoreCase(ANIMATION_RIGHT_OUT)) {
			animation = AnimationFactory.slideOutRightAnimation();
		} else if (animationName.equalsIgnoreCase(ANIMATION_UP)) {
			int deltaY = 0;
			Object delta = findParam(map, "deltaY");
			deltaY = (delta == null) ? 0 : Integer.parseInt((String) delta);
			animation = AnimationFactory.slideUpAnimation(deltaY);
		} else if (animationName.equalsIgnoreCase(ANIMATION_UP_OUT)) {
			int deltaY = 0;
			Object delta = findParam(map, "deltaY");
			deltaY = (delta == null) ? 0 : Integer.parseInt((String) delta);
			animation = AnimationFactory.slideUpOutAnimation(deltaY);
		} else if (animationName.equalsIgnoreCase(ANIMATION_DOWN)) {
			int deltaY = 0;
			Object delta = findParam(map, "deltaY");
			deltaY = (delta == null) ? 0 : Integer.parseInt((String) delta);
			animation = AnimationFactory.slideDownAnimation(deltaY);
		} else if (animationName.equalsIgnoreCase(ANIMATION_DOWN_OUT)) {
			int deltaY = 0;
			Object delta = findParam(map, "deltaY");
			deltaY = (delta == null) ? 0 : Integer.parseInt((String) delta);
			animation = AnimationFactory.slideDownOutAnimation(deltaY);
		} else if (animationName.equalsIgnoreCase(ANIMATION_ZOOMIN)) {
			animation = AnimationFactory.zoomInAnimation();
		} else if (animationName.equalsIgnoreCase(ANIMATION_ZOOMOUT)) {
			animation = AnimationFactory.zoomOutAnimation();
		} else if (animationName.equalsIgnoreCase(ANIMATION_ROTATEX)) {
			animation = AnimationFactory.rotateAnimation(Direction.XDirection);
		} else if (animationName.equalsIgnoreCase(ANIMATION_ROTATEY)) {
			animation = AnimationFactory.rotateAnimation(Direction.YDirection);
		} else if (animationName.equalsIgnoreCase(ANIMATION_EXPAND_UP)) {
			animation = AnimationFactory.expandUpAnimation();
		} else if (animationName.equalsIgnoreCase(ANIMATION_EXPAND_DOWN)) {
			animation = AnimationFactory.expandDownAnimation();
		} else if (animationName.equalsIgnoreCase(ANIMATION_COLLAPSED_UP)) {
			animation = AnimationFactory.collapsedUpAnimation();
		} else if (animationName.equalsIgnoreCase(ANIMATION_COLLAPSED_DOWN)) {
			animation = AnimationFactory.collapsedDownAnimation();
		} else if (animationName.equalsIgnoreCase(ANIMATION_FADEIN)) {
			animation = AnimationFactory.fadeInAnimation();
		} else if (animationName.equalsIgnoreCase(ANIMATION_FADEOUT)) {
			animation = AnimationFactory.fadeOutAnimation();
		} else if (animationName.equalsIgnoreCase(ANIMATION_VERTICAL_SLIDE)) {
			// Each delta is looked up separately, so giving only toYDelta "200" moves from 0 to
			// 200 px.
			int fromYDelta = 0;
			int toYDelta = 0;
			Object param = findParam(map, "fromYDelta");
			fromYDelta = (param == null) ? 0 : Integer.parseInt((String) param);
			param = findParam(map, "toYDelta");
			toYDelta = (param == null) ? 0 : Integer.parseInt((String) param);
			animation = AnimationFactory.verticalSlideAnimation(fromYDelta, toYDelta);
		} else {
			// Unknown names fall back to a 0 ms no-op animation rather than null.
			animation = AnimationFactory.noAnimation();
		}
		return animation;
	}

	/**
	 * Linear, case-insensitive scan of the keys, so "DELTAY" finds deltaY; every key must be a
	 * String. If two keys differ only in case, the first met in the map's iteration order wins.
	 */
	private Object findParam(Map<?, ?> map, String paramName) {
		Iterator<?> iter = map.entrySet().iterator();
		for (; iter.hasNext();) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
			String param = (String) entry.getKey();
			if (paramName.equalsIgnoreCase(param)) {
				return entry.getValue();
			}
		}
		return null;
	}

	public void setAnimationName(Position animationName) {
		this.animationName = animationName;
	}
}
