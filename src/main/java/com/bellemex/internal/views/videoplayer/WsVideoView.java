/*
 * Hosts a video on a TextureView under replaceable overlay controls, and turns taps on those
 * controls into PlaybackListener calls. The player side drives it: setPlaybackState and
 * onPlaybackStarted track playback, onVideoPrepared and resizeVideoToFit size the picture, and
 * updateProgress moves the time text and seek bar. Several inputs decide what the overlay shows:
 * the page's hidden-control set (showControl), the enabled flag, the tap-toggled visible flag and
 * the buffering flag. applyControls and setBuffering recompute the overlay from these whenever one
 * of them changes. A posted hideTask hides the controls a few seconds after playback starts or
 * they are shown while playing.
 */
package com.bellemex.internal.views.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellemex.internal.util.ResourceDrawables;

import java.util.HashSet;

/**
 * The script-driven player's view: the video drawn on a TextureView under the overlay controls that
 * PlayerControlsFactory builds. Taps on the controls and the surface's life go to the
 * PlaybackListener; a tap on the video shows or hides the controls.
 */
public class WsVideoView extends FrameLayout {

	/**
	 * In milliseconds, as postDelayed expects.
	 */
	private static final int HIDE_CONTROLS_DELAY = 3000;

	/** Controls the page can hide; the buffering spinner is handled by setBuffering. */
	private static final int[] PAGE_CONTROLS = { PlayerControlsFactory.CLOSE_BUTTON_ID, PlayerControlsFactory.EXPAND_BUTTON,
			PlayerControlsFactory.PROGRESS_TEXT, PlayerControlsFactory.SEEKBAR_ID, PlayerControlsFactory.PLAY_BUTTON_ID,
			PlayerControlsFactory.RELATIVE_BOTTOM_MASTER_ID };

	public interface PlaybackListener {
		void onSurfaceAvailable(Surface surface);

		void onPlay();

		void onPause();

		void onClose();

		void onProviderClick();

		void onFullscreenToggle();

		void onTouchAt(float x, float y);

		void onSurfaceTextureDestroyed(SurfaceTexture surface);
	}

	public interface DialogCloseListener {
		void onSurfaceReady();
	}

	private PlaybackListener listener;
	private DialogCloseListener dialogCloseListener;
	private PlayerControlsFactory factory;
	private TextureView textureView;
	private View topBar, bottomBar, spinner;
	private ImageView playButton;
	private PlayerState state;
	/**
	 * Stay zero until onVideoPrepared, so resizeVideoToFit fills the view and the seek bar's max
	 * is zero until then.
	 */
	private int videoWidth, videoHeight, duration;
	/**
	 * The last box passed to resizeVideoToFit, kept so onVideoPrepared can fit the video once its
	 * size is known.
	 */
	private int boxWidth, boxHeight;
	private ViewGroup.LayoutParams standardParams;
	private String title, iconPath;
	/**
	 * Control ids the page has hidden; applyControls and setBuffering show these as GONE whatever
	 * the other flags say.
	 */
	private HashSet<Integer> hiddenControls = new HashSet<Integer>();
	/**
	 * While false, showControls does nothing, so a tap can hide the controls but not bring them
	 * back.
	 */
	private boolean controlsEnabled = true;
	private boolean controlsVisible = true;
	private boolean buffering = false;

	/**
	 * Removed before every post, so at most one hide is pending at a time.
	 */
	private final Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			hideControls();
		}
	};

	public WsVideoView(Context context, PlaybackListener listener, PlayerControlsFactory factory) {
		super(context);
		this.listener = listener;
		this.factory = factory;
		setBackgroundColor(Color.BLACK);
		textureView = new TextureView(context);
		textureView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		textureView.setSurfaceTextureListener(new SurfaceListener());
		addView(textureView);
		setupViews();
	}

	/**
	 * (Re)builds the overlay above the video and applies the page's settings to it. The
	 * TextureView stays, so its surface is kept.
	 */
	public void setupViews() {
		// Fresh views from the factory carry none of the earlier state, so the click listeners,
		// title, icon, spinner, pause icon and visibility are all applied again below.
		removeView(topBar);
		removeView(bottomBar);
		removeView(playButton);
		removeView(spinner);
		topBar = factory.createTopBar(getContext());
		bottomBar = factory.createBottomBar(getContext());
		playButton = factory.createPlayButton(getContext());
		spinner = factory.createSpinner(getContext());
		addView(topBar);
		addView(bottomBar);
		addView(playButton);
		addView(spinner);

		ControlClickListener click = new ControlClickListener();
		for (int id : new int[] { PlayerControlsFactory.PLAY_BUTTON_ID, PlayerControlsFactory.CLOSE_BUTTON_ID, PlayerControlsFactory.EXPAND_BUTTON,
				PlayerControlsFactory.PROVIDER_ICON_ID, PlayerControlsFactory.PROVIDER_TEXT_ID }) {
			findViewById(id).setOnClickListener(click);
		}
		setTitle(title);
		setProviderIcon(iconPath);
		setBuffering(buffering);
		if (state == PlayerState.PLAYING) {
			showPauseIcon();
		}
		applyControls();
	}

	private class ControlClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case PlayerControlsFactory.PLAY_BUTTON_ID:
				if (state == PlayerState.PLAYING) {
					listener.onPause();
				} else {
					listener.onPlay();
				}
				break;
			case PlayerControlsFactory.CLOSE_BUTTON_ID:
				listener.onClose();
				break;
			case PlayerControlsFactory.EXPAND_BUTTON:
				listener.onFullscreenToggle();
				break;
			// Only the provider icon and provider text reach here, as they are the only other ids
			// given this listener.
			default:
				listener.onProviderClick();
			}
		}
	}

	private class SurfaceListener implements TextureView.SurfaceTextureListener {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
			// Fires each time the TextureView gets a new texture, so the player is handed a new
			// Surface after every recreation.
			listener.onSurfaceAvailable(new Surface(surfaceTexture));
			if (dialogCloseListener != null) {
				dialogCloseListener.onSurfaceReady();
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
			listener.onSurfaceTextureDestroyed(surfaceTexture);
			// Returning true lets the TextureView release the SurfaceTexture itself.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event keeps the gesture with this view, so the ACTION_UP that
		// acts as the tap reaches it.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			listener.onTouchAt(event.getX(), event.getY());
			if (controlsVisible) {
				hideControls();
			} else {
				showControls();
			}
		}
		return true;
	}

	public void setDialogCloseListener(DialogCloseListener dialogCloseListener) {
		this.dialogCloseListener = dialogCloseListener;
	}

	public void onVideoPrepared(MediaPlayer mediaPlayer) {
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();
		duration = mediaPlayer.getDuration();
		resizeVideoToFit(boxWidth, boxHeight);
	}

	/**
	 * Sizes the video to the largest box of its own aspect that fits boxWidth x boxHeight,
	 * centered. Until the video's size is known it fills the view.
	 */
	public void resizeVideoToFit(int boxWidth, int boxHeight) {
		this.boxWidth = boxWidth;
		this.boxHeight = boxHeight;
		ViewGroup.LayoutParams params = textureView.getLayoutParams();
		// Example: a 1280x720 video in a 1000x1000 box gives scale min(0.78125, 1.389) = 0.78125,
		// so the video is 1000x562, centered by the gravity set in the constructor.
		if (videoWidth > 0 && videoHeight > 0 && boxWidth > 0 && boxHeight > 0) {
			float scale = Math.min((float) boxWidth / videoWidth, (float) boxHeight / videoHeight);
			params.width = (int) (videoWidth * scale);
			params.height = (int) (videoHeight * scale);
		} else {
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
		}
		textureView.setLayoutParams(params);
	}

	public void setVideoHeight(int height) {
		textureView.getLayoutParams().height = height;
		textureView.requestLayout();
	}

	public void setVideoHeightMatchParent(boolean matchParent) {
		if (matchParent) {
			setVideoHeight(LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * Fills the fullscreen dialog; setContainerStandardSize gives back the inline frame.
	 */
	public void setContainerFullscreen() {
		// Saved so setContainerStandardSize can restore exactly the inline size.
		standardParams = getLayoutParams();
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContainerStandardSize() {
		// Cleared first, so later surface events no longer notify the fullscreen dialog.
		dialogCloseListener = null;
		if (standardParams != null) {
			setLayoutParams(standardParams);
			// Refits the video to the inline frame's width and height.
			resizeVideoToFit(standardParams.width, standardParams.height);
		}
	}

	public void setFullscreenStatus(boolean fullscreen) {
		findViewById(PlayerControlsFactory.EXPAND_BUTTON).setSelected(fullscreen);
	}

	public void setBuffering(boolean buffering) {
		this.buffering = buffering;
		// GONE when the page hid the spinner. Otherwise INVISIBLE, which keeps its place in the
		// layout when not buffering.
		if (hiddenControls.contains(PlayerControlsFactory.PROGRESS_SPINNER_ID)) {
			spinner.setVisibility(GONE);
		} else {
			spinner.setVisibility(buffering ? VISIBLE : INVISIBLE);
		}
	}

	/**
	 * Shows the time played as m:ss and moves the seek bar.
	 */
	public void updateProgress(double seconds) {
		int whole = (int) seconds;
		((TextView) findViewById(PlayerControlsFactory.PROGRESS_TEXT)).setText(whole / 60 + ":" + (whole % 60 < 10 ? "0" : "") + whole % 60);
		CustomProgressBar seekBar = (CustomProgressBar) findViewById(PlayerControlsFactory.SEEKBAR_ID);
		// duration comes from MediaPlayer.getDuration in milliseconds, so progress is converted to
		// milliseconds too: 125.7 gives 125700.
		seekBar.setMax(duration);
		seekBar.setProgress((int) (seconds * 1000));
	}

	public void setPlaybackState(PlayerState state) {
		// Only records the state. The icon changes through showPlayIcon, showPauseIcon or
		// onPlaybackStarted.
		this.state = state;
	}

	public void showPlayIcon() {
		playButton.setImageBitmap(ResourceDrawables.getBitmap("newplayicon"));
	}

	public void showPauseIcon() {
		playButton.setImageBitmap(ResourceDrawables.getBitmap("activePause"));
	}

	public void resetToPlayIcon() {
		showPlayIcon();
		showControls();
	}

	/**
	 * Called once playback has (re)started: shows the pause icon and hides the controls a little
	 * later.
	 */
	public void onPlaybackStarted() {
		showPauseIcon();
		// Restarts the countdown, so repeated starts leave a single hide due three seconds after
		// the last one.
		removeCallbacks(hideTask);
		postDelayed(hideTask, HIDE_CONTROLS_DELAY);
	}

	public void showControls() {
		if (controlsEnabled) {
			controlsVisible = true;
			applyControls();
			// While not playing, no hide is scheduled and the controls stay up.
			if (state == PlayerState.PLAYING) {
				removeCallbacks(hideTask);
				postDelayed(hideTask, HIDE_CONTROLS_DELAY);
			}
		}
	}

	public void hideControls() {
		removeCallbacks(hideTask);
		controlsVisible = false;
		applyControls();
	}

	/**
	 * Stops the pending hide before the view leaves its parent.
	 */
	public void finishPlayback() {
		removeCallbacks(hideTask);
		showPlayIcon();
	}

	public void setControlsEnabled(boolean enabled) {
		controlsEnabled = enabled;
		if (enabled) {
			showControls();
		} else {
			hideControls();
		}
	}

	public void showControl(int id, boolean shown) {
		if (shown) {
			hiddenControls.remove(id);
		} else {
			hiddenControls.add(id);
		}
		applyControls();
		// The toggled id may be the spinner's, which only setBuffering applies.
		setBuffering(buffering);
	}

	/**
	 * Hides the close button now and shows it again after the delay.
	 */
	public void setClosableDelay(int seconds) {
		showControl(PlayerControlsFactory.CLOSE_BUTTON_ID, false);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				showControl(PlayerControlsFactory.CLOSE_BUTTON_ID, true);
			}
		}, seconds * 1000L);
	}

	public void setTitle(String title) {
		this.title = title;
		((TextView) findViewById(PlayerControlsFactory.CLOSE_TEXT_ID)).setText(title);
	}

	public void setProviderIcon(String iconPath) {
		this.iconPath = iconPath;
		if (iconPath != null) {
			ImageLoader.loadImage((ImageView) findViewById(PlayerControlsFactory.PROVIDER_ICON_ID), iconPath);
		}
	}

	private void applyControls() {
		// Each page control is first set from hiddenControls; when the tap toggle has hidden the
		// controls, the three overlay groups are then made INVISIBLE over that.
		topBar.setVisibility(VISIBLE);
		for (int id : PAGE_CONTROLS) {
			findViewById(id).setVisibility(hiddenControls.contains(id) ? GONE : VISIBLE);
		}
		if (!controlsVisible) {
			topBar.setVisibility(INVISIBLE);
			bottomBar.setVisibility(INVISIBLE);
			playButton.setVisibility(INVISIBLE);
		}
	}
}
