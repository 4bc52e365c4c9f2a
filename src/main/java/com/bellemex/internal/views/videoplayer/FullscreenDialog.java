/*
 * Shows the video view in a black fullscreen dialog and rotates its content by the accelerometer
 * while the activity's orientation stays locked. The constructor locks the orientation and records
 * the one in effect. The first gain of window focus moves the view in, registers the sensor and
 * calls onShown. onStop removes the sensor and the lock and then calls onClosed, so the listener
 * hears of each close.
 */
package com.bellemex.internal.views.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class FullscreenDialog extends Dialog implements SensorEventListener {

	private int screenWidth;
	private int screenHeight;
	private WsVideoView videoView;
	private Context context;
	/**
	 * True when the content is turned a quarter turn from the orientation at open; it starts
	 * false.
	 */
	private boolean landscape;
	private int orientation;
	private FullscreenListener listener;
	boolean exitNotified = false;
	/** Used for resizing video to fit in new orientation */
	private SensorManager sensorManager = null;
	/** This view contains the video view */
	RelativeLayout container;
	/** Make sure that the video view is added and the sensor registered only once */
	private boolean sensorRegistered = false;

	public FullscreenDialog(Context context, WsVideoView videoView, boolean showControls, WsVideoView.PlaybackListener listener, AvPlayerController controller, FullscreenListener callback) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		this.videoView = videoView;
		videoView.setVideoHeight(0); // Reset height

		sensorManager = (SensorManager) context.getSystemService(Activity.SENSOR_SERVICE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The context must be an Activity, or the cast throws ClassCastException.
		OrientationHelper.lockOrientation((Activity)context);
		orientation = context.getResources().getConfiguration().orientation;
		this.context = context;
		this.listener = callback;

		container = new RelativeLayout(context);
		container.setBackgroundColor(Color.BLACK);
		setContentView(container);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// only measure screen, do not set any layout parameters
		measureScreen();
		// Focus can change many times. Layout is laid out again for the current rotation each
		// time, but the view move, sensor registration and onShown happen once.
		applyOrientation(landscape);

		// The listener is replaced on each focus change; when the surface is ready, the video is
		// fitted to the unrotated screen size.
		videoView.setDialogCloseListener(new WsVideoView.DialogCloseListener() {

			@Override
			public void onSurfaceReady() {
				videoView.resizeVideoToFit(screenWidth, screenHeight);
			}
		});

		try {
			if (!sensorRegistered) {
				sensorRegistered = true;
				ViewGroup parent = (ViewGroup)videoView.getParent();
				if (parent != null) {
					parent.removeView(videoView);
				}
				container.addView(videoView);
				videoView.setupViews();
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				        SensorManager.SENSOR_DELAY_NORMAL);
				listener.onShown();
			}

		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	public interface FullscreenListener {
		void onShown();

		void onClosed(boolean exitNotified);
	}

	/**
	 * A quarter turn swaps the container's width and height, and the translation centres it again.
	 * Example: a 1080x1920 screen gives a 1920x1080 container, shifted by (1080-1920)/2 = -420 in
	 * x and +420 in y. The turn is +90 degrees when the dialog opened in portrait and -90 when it
	 * opened in landscape.
	 */
	@SuppressLint("NewApi")
	private void applyOrientation(boolean landscape) {
		if (landscape) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				container.setRotation(90);
			}
			else {
				container.setRotation(-90);
			}

			container.setTranslationX((screenWidth - screenHeight) / 2);
			container.setTranslationY((screenHeight - screenWidth) / 2);
			
			if (videoView != null) {
				videoView.resizeVideoToFit(screenHeight, screenWidth);
				videoView.requestLayout();
			}
			container.setLayoutParams(new FrameLayout.LayoutParams(screenHeight, screenWidth));
		}
		else {
			container.setRotation(0);
			container.setTranslationX(0);
			container.setTranslationY(0);
			if (videoView != null) {
				videoView.resizeVideoToFit(screenWidth, screenHeight);
				videoView.requestLayout();
			}
			container.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));
		}
		container.requestLayout();
	}

	private void measureScreen() {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
	}

	@Override
	public void onStart() {
		super.onStart();
		getWindow().setBackgroundDrawableResource(android.R.color.black);
	}

	/**
	 * The order is: stop the sensor, restore the requested orientation, then tell the listener.
	 */
	@Override
	protected void onStop() {
		sensorManager.unregisterListener(this);
		OrientationHelper.unlockOrientation((Activity)context);
		listener.onClosed(exitNotified);
		super.onStop();
	}

	/**
	 * Compares the absolute x and y gravity readings. A difference under 4 keeps the current
	 * layout, so tilts near the diagonal do nothing. Opened in portrait, a larger x means the
	 * device is on its side, so the content turns; opened in landscape, the roles reverse.
	 * Example: x=9.5 and y=1.0 give a difference of 8.5 with x larger, so a dialog opened in
	 * portrait turns to landscape.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x = event.values[0];
			float y = event.values[1];
			if (y < 0) {
				y *= -1;
			}
			if (x < 0) {
				x *= -1;
			}
			float diff = x - y;
			if (diff < 0) {
				diff *= -1;
			}
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (diff < 4.0f) {
				}
				else if (x > y) {
					if (!landscape) {
						landscape = true;
						applyOrientation(true);
					}

				}
				else {
					if (landscape) {
						landscape = false;
						applyOrientation(false);
					}
				}
			}
			else {
				if (diff < 4.0f) {
				}
				else if (x > y) {
					if (landscape) {
						landscape = false;
						applyOrientation(false);
					}
				}
				else {
					if (!landscape) {
						landscape = true;
						applyOrientation(true);
					}
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
