/*
 * Rotates a view in 3D about one axis while moving the camera along Z. initialize sets the pivot
 * to the view centre and creates the Camera, and applyTransformation then builds each frame's
 * matrix from the interpolated angle and depth.
 */
package com.bellemex.internal.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CameraAnimation extends Animation {
	
	public enum Direction {
		XDirection,
		YDirection,
		ZDirection
	}

	private final float startValue;

	private final float endValue;

	private float pivotX;

	private float pivotY;

	private final float depth;

	private Camera camera;

	private final boolean forward;

	private final Direction direction;

	public CameraAnimation(float startValue, float endValue, float pivotX, float pivotY, float depth, boolean forward, Direction direction) {
		this.startValue = startValue;
		this.endValue = endValue;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.depth = depth;
		this.forward = forward;
		this.direction = direction;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Overrides the constructor's pivot with the view centre, using integer division: a 301 px
		// width gives 150.
		pivotX = width / 2;
		pivotY = height / 2;
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear interpolation of the angle: start 0 and end -360 at time 0.5 give -180 degrees.
		float midValue = startValue + ((endValue - startValue) * interpolatedTime);
		Matrix matrix = t.getMatrix();
		// Saving and restoring around the transforms keeps the Camera's state from carrying over
		// into the next frame.
		camera.save();
		// Forward moves from depth 0 toward full depth; otherwise the movement runs in reverse.
		if (forward) {
			camera.translate(0.0f, 0.0f, (depth * interpolatedTime));
		} else {
			camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
		}
		switch (direction) {
		case XDirection:
			camera.rotateX(midValue);
			break;
		case YDirection:
			camera.rotateY(midValue);
			break;
		case ZDirection:
			camera.rotateZ(midValue);
			break;
		}

		camera.getMatrix(matrix);
		camera.restore();
		// Shifting the pivot to the origin before and back after makes the rotation turn about the
		// view centre instead of its top-left corner.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}

}
