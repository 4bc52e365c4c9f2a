/*
 * Drives one media player for an ad space and ties it to a video view and a fullscreen dialog.
 * setSource builds a MediaPlayerWrapper; its callbacks reach PlayerListener, which stores the
 * shared state field, applies volume, seek and play requests that were held back, and forwards
 * events through EventCallback. SurfaceListener passes the video view's surface and user actions
 * back to this controller. Fullscreen moves the video view out of the container into a
 * FullscreenDialog, and the dialog's close callback puts it back. setContainer has to come before
 * the view or player is built, because both use its context and layout.
 */
package com.bellemex.internal.views.videoplayer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bellemex.adspace.state.MediaType;
import com.bellemex.internal.request.NetworkActivityCounter;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Controlls player actions and feedback. Connects the dialog, video view and
 * MediaPlayer.
 */
public class AvPlayerController {

	private final static String TAG = "AVPlayer";
	private Context context;
	private WsVideoView videoView;
	private int videoWidth, videoHeight;
	private Surface surface;
	private MediaPlayerWrapper player;
	private Dialog fullscreenDialog;
	private SurfaceListener surfaceListener;
	/**
	 * Last state the player reported; setSource resets it to null, so no request counts as
	 * startable until the new player reports a state.
	 */
	private PlayerState state;
	private int pendingSeek = -1;
	/**
	 * A value of -1 means nothing is pending; onPlayerReady applies any other value and then
	 * resets it to -1.
	 */
	private float pendingVolume = -1;
	/**
	 * A seek in seconds held until the player is ready; -1 means none.
	 */
	private float pendingSeekTime = -1;
	private boolean controlsEnabled = true;
	private boolean loopEnabled = true;
	private boolean autoPlay = true;
	private boolean fullscreenPending = false;
	private boolean inBackground = false;
	/**
	 * Set when the app goes to the background during playback; onPlayerReady reads it and starts
	 * playback again.
	 */
	private boolean resumeOnForeground = false;
	private boolean closingFullscreen = false;
	/**
	 * Records whether playback was running when the view changed between inline and fullscreen;
	 * onPlayerReady reads it and restarts playback.
	 */
	private boolean resumeAfterFullscreen = false;
	private boolean surfaceReady = false;
	/**
	 * A play request made before the player could start; onPlayerReady uses it, and
	 * onSurfaceAvailable uses it to decide whether to show the view.
	 */
	private boolean showOnSurface = false;
	private AdSpaceBridge bridge;
	private RelativeLayout container;
	private boolean isFullscreen = false;
	/** States in which the player can be started */
	EnumSet<PlayerState> seekableStates = EnumSet.of(PlayerState.PREPARED, PlayerState.PAUSED, PlayerState.FINISHED, PlayerState.CLOSED);
	private PlayerListener playerListener = new PlayerListener();
	/** Used to relay events */
	private EventCallback callback;
	PlayerControlsFactory controlsFactory;


	/**
	 * Events are named by string: state, duration, currentTime, readyState, error, fullscreen,
	 * iconTap and videoTap.
	 */
	public interface EventCallback {
		void sendEvent(String action, Object data);
	}

	public AvPlayerController(EventCallback callback) {
		super();
		this.callback = callback;
		this.controlsFactory = new PlayerControlsFactory();
	}

	/**
	 * Pauses only during playback, but shows the play icon in every case.
	 */
	public void suspend() {
		if (player != null && state == PlayerState.PLAYING) {
			player.pause();
		}
		if (videoView != null) {
			videoView.showPlayIcon();
		}
	}

	/**
	 * Resumes only a paused player, and only when a surface exists or there is no video view, as
	 * with audio.
	 */
	public void resumeView() {
		inBackground = false;
		if ((surfaceReady || videoView == null) && state == PlayerState.PAUSED) {
			play();
		}
	}

	public void onBackground() {
		inBackground = true;
		if (state != null && state == PlayerState.PLAYING) {
			resumeOnForeground = true;
		}
		suspend();
	}

	/**
	 * After the view is detached, the player goes back to the start and is marked CLOSED, a state
	 * from which play() can start again.
	 */
	public void release() {
		detachVideo();
		if (player != null) {
			player.pause();
			player.seekTo(0);
		}
		// Cleared so that a seek requested earlier is not applied when the player next becomes
		// ready.
		pendingSeekTime = -1;
		if (player != null) {
			player.setState(PlayerState.CLOSED);
		}
	}

	/**
	 * In fullscreen the dialog's close callback removes the view; inline, the view is removed only
	 * if it is a child of the container.
	 */
	private void detachVideo() {
		if (videoView != null) {
			videoView.finishPlayback();
			if (fullscreenDialog != null) {
				// Tells onClosed not to put the view back inline and to keep
				// fullscreen pending instead.
				closingFullscreen = true;
				exitFullscreen();
			}
			else {
				try {
					if (container != null && videoView != null && container.indexOfChild(videoView) != -1) {
						container.removeViewAt(container.indexOfChild(videoView));
					}
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
	        }
        }
    }

	public void play() {

		if (state == PlayerState.ERROR) {
			return;
		}
		// After stop the view returns to the container, and it is first taken out of any other
		// parent.
		if (state == PlayerState.STOPPED && container != null && videoView != null) {
			ViewGroup parent = (ViewGroup) videoView.getParent();
			if (parent != null) {
				parent.removeView(videoView);
			}
			container.addView(videoView);
		}

		if (videoView != null) {
			showVideo(true);
		}

		// Not yet startable: remember the request; onPlayerReady starts playback. A stopped player
		// prepares again and then starts itself.
		if (player == null || !(seekableStates.contains(state) || state == PlayerState.STOPPED)) {
			showOnSurface = true;
		}
		else {
			// The wrapper prepares again from STOPPED and starts by itself; from the other states
			// it starts at once.
			player.play();

			if (videoView != null && surface != null) {
				videoView.onPlaybackStarted();

			}
			/* Delayed fullscreen mode begins when play is called */
			if (fullscreenPending) {
				setFullscreen(true);
				fullscreenPending = false;
			}
		}
	}

	/**
	 * No video view means the source was set as audio.
	 */
	private MediaType getMediaType() {
		return videoView != null ? MediaType.VIDEO : MediaType.AUDIO;
	}

	/**
	 * Only showing is handled; showVideo(false) leaves everything as it is.
	 */
	private void showVideo(boolean show) {
		if (show) {
			if (videoView.getParent() == null) { // Check if already inserted
				container.addView(videoView);
				// Sets the container's layout height to its current pixel height.
				adjustContainerHeight();
			}
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoHeightMatchParent(isFullscreen);
			videoView.resizeVideoToFit(videoWidth, videoHeight);
			videoView.requestLayout();
		}
	}

	private void adjustContainerHeight() {
		ViewGroup.LayoutParams params = container.getLayoutParams();
		params.height = container.getHeight();
		container.setLayoutParams(params);
	}

	private enum ScreenMode {UNDEFINDED, FULLSCREEN , DEFAULT};
	
	
	/**
	 * FULLSCREEN enters only from playing, paused or finished and otherwise defers. DEFAULT leaves
	 * only from those states. UNDEFINDED toggles: it enters in the same cases as FULLSCREEN and
	 * exits in every other case.
	 */
	private void applyScreenMode(ScreenMode mode){
	
		switch (mode) {
        case FULLSCREEN:
        	
    		if (!isFullscreen && 
    				(state == PlayerState.PLAYING ||
    				 state == PlayerState.PAUSED  ||
    				 state == PlayerState.FINISHED)){
    			enterFullscreen();
    		}
    		else {
    			// This also runs when the view is already fullscreen; play() and onPlayerReady
    			// take up the pending flag and call setFullscreen(true).
    			fullscreenPending = true;
    		}
    		
            break;
        case DEFAULT:
			if (isFullscreen && 
					(state == PlayerState.PLAYING ||
					 state == PlayerState.PAUSED  ||
					 state == PlayerState.FINISHED)) {
				exitFullscreen();
			}
			
        	break;
        case UNDEFINDED:
        	if (!isFullscreen && 
    				(state == PlayerState.PLAYING ||
    				 state == PlayerState.PAUSED  ||
    				 state == PlayerState.FINISHED)){
    			enterFullscreen();
    		}
        	else {
	        	exitFullscreen();
        	}

        	break;
        default:
        
		}
		
	}
	
	
	private void exitFullscreen() {
		// Cancelling the dialog runs its onStop, which calls onClosed to restore the
		// inline view.
		isFullscreen=false;
		if (fullscreenDialog != null) {
			fullscreenDialog.cancel();
			// Cleared so that detachVideo and later calls see the view as inline.
			fullscreenDialog = null;
		}
	}

	/* Enter fullscreen */
	private void enterFullscreen() {
		isFullscreen=true;
		// The dialog takes the same SurfaceListener, so its surface reaches the player through
		// onSurfaceAvailable.
		fullscreenDialog = new FullscreenDialog(context, videoView, true, surfaceListener, this, new FullscreenDialog.FullscreenListener() {

			@Override
			public void onShown() {

				callback.sendEvent("fullscreen", true); 
				videoView.setFullscreenStatus(true);
				videoView.setContainerFullscreen();
	         
			}

			@Override
			public void onClosed(boolean exitNotified) {
			
				// Runs from the dialog's onStop, whether the user closes it, exitFullscreen
				// cancels it, or release detaches the view.
				isFullscreen=false;
	        	// Pairs with the acquire made when the dialog is shown.
	        	NetworkActivityCounter.getInstance().release();

	            ViewGroup parent = (ViewGroup) videoView.getParent();

	            if (player != null) {
	            	player.releaseSurface();
	            }
	            // The state is read before pause() below changes it to PAUSED.
	            if (state == PlayerState.PLAYING) {
	            	resumeAfterFullscreen = true;
	            }
	            else {
	            	resumeAfterFullscreen = false;
	            }
	            
	            if (player != null) {
	            	player.pause();
	            }

	            // The parent may already be null; the exception that follows is ignored.
	            try{
	            	parent.removeViewAt(parent.indexOfChild(videoView));
	            }
	            catch(Exception e){
	            	//muting exception
	            }

	            // When release closed the dialog, the view stays out of the container and
	            // fullscreen stays pending, so it is entered again on the next play or ready.
	            if (closingFullscreen) {
	            	closingFullscreen = false;
	            	fullscreenPending = true;
	            } else {
	            	container.addView(videoView);
		            videoView.setupViews();
		            callback.sendEvent("fullscreen", false);
	            }
	            
	            videoView.setFullscreenStatus(false);
	            videoView.setContainerStandardSize();

			}
		});
		
		// The inline surface is given up before the view moves. The dialog's surface then reaches
		// setSurface, which calls onPlayerReady, and onPlayerReady restarts playback if
		// resumeAfterFullscreen is set.
		if (player != null) {
			player.releaseSurface();
        }
		
		if (state == PlayerState.PLAYING) {
        	resumeAfterFullscreen = true;
        }
        else {
        	resumeAfterFullscreen = false;
        }
        
        if (player != null) {
        	player.pause();
        }
		
        // The view must be a child of the container at this point.
        container.removeViewAt(container.indexOfChild(videoView));
		fullscreenDialog.show();
    	// Paired with release() in onClosed.
    	NetworkActivityCounter.getInstance().acquire();
    	
    }
	
	public void setFullscreen(boolean fullscreen) {
		if(fullscreen){
			applyScreenMode(ScreenMode.FULLSCREEN);	
		}
		else{
			applyScreenMode(ScreenMode.DEFAULT);
		}

	}

	private class PlayerListener implements MediaPlayerWrapper.PlayerCallback {
		/**
		 * Runs after prepare, and again each time a surface is set on a player that is not
		 * WAITING, so the held-back values and flags are consumed on each call.
		 */
		@Override
		public void onPlayerReady(MediaPlayer player) {
			/* notify video view */
			if (videoView != null) {
				videoView.onVideoPrepared(player);
				videoView.setBuffering(false);
			}

			/* Apply pending properties */
			if (pendingVolume != -1) {
				AvPlayerController.this.player.setVolume(pendingVolume);
				pendingVolume = -1;
			}

			if (pendingSeekTime != -1) {
				// Seeks use whole seconds: 12.8 becomes 12, which the wrapper sends as 12000 ms.
				AvPlayerController.this.player.seekTo((int) pendingSeekTime);
				pendingSeekTime = -1;
			}

			/* Start playing if necessary */
			boolean start = false;

			// All three flags are cleared even when more than one is set, so play() runs once.
			if (resumeAfterFullscreen) {
				resumeAfterFullscreen = false;
				start = true;
			}

			if (showOnSurface) {
				showOnSurface = false;
				start = true;
			}

			if (resumeOnForeground) {
				resumeOnForeground = false;
				start = true;
			}

			// When this call comes from onPrepared the state is already PREPARED, so play() starts
			// the player directly.
			if (start) {
				play();
			}

			/* Restore fullscreen mode */
			if (fullscreenPending) {
				fullscreenPending = false;
				setFullscreen(true);
			}

			// The duration is in whole seconds.
			callback.sendEvent("duration", AvPlayerController.this.player.getDuration());
		}

		@Override
		public void onReadyStateChanged(DetailLevel ready) {
			callback.sendEvent("readyState", ready.toString());
		}

		@Override
		public void onTimeUpdate(double seconds) {
			callback.sendEvent("currentTime", (float) seconds);
			if (videoView != null) {
				videoView.updateProgress(seconds);
			}
		}

		@Override
		public void onStateChanged(PlayerState newState) {
			// PREPARED is stored but not sent as a state event.
			if (newState != PlayerState.PREPARED) { // Do not send prepared
				callback.sendEvent("state", newState.toString());
			}
			state = newState;
			if (videoView != null) {
				videoView.setPlaybackState(state);
			}
		}

		@Override
		public void onError(int what, int extra) {
			// Leaves fullscreen, then reports a map with domain 20, the player's code under code,
			// and the extra code in the message.
			exitFullscreen();
			
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("domain", 20);
			data.put("code", what);
			data.put("name", "Media error");
			data.put("message", "Extra code: " + extra);

			callback.sendEvent("error", data);
		}

		@Override
		public void onFinished() {
			if (bridge != null) {
				bridge.onAdHidden(getMediaType());
			}
			if (videoView != null) {
				videoView.setPlaybackState(PlayerState.FINISHED);
				videoView.resetToPlayIcon();
			}
		}

		@Override
		public void onBufferStart() {
			if (videoView != null) {
				videoView.setBuffering(true);
			}
		}

		@Override
		public void onBufferEnd() {
			if (videoView != null) {
				videoView.setBuffering(false);
			}
		}

		@Override
		public void onPlay() {
			if (bridge != null) {
				bridge.onAdShown(getMediaType());
			}
		}

	};

	/**
	 * getVideoView creates this listener and sets its controller field right after construction;
	 * every method goes through that field.
	 */
	private class SurfaceListener implements WsVideoView.PlaybackListener {
		AvPlayerController controller;

		@Override
		public void onSurfaceAvailable(Surface surface) {
			// Set even in the background, so resumeView can play later.
			controller.surfaceReady = true;
			if (!controller.inBackground) {
				
				// showVideo(false) does nothing, so only a pending play request makes the view
				// shown here.
				if (!controller.showOnSurface){
					controller.showVideo(false);
				}
				else{
					controller.showVideo(true);
				}
				
				controller.surface = surface;
				if (controller.state == PlayerState.PLAYING && controller.videoView != null) {
					controller.videoView.setPlaybackState(controller.state);
					controller.videoView.onPlaybackStarted();
					controller.videoView.hideControls();
				}
				// setSurface calls onPlayerReady, which applies held-back values and starts a
				// pending play.
				if (controller.player != null && !controller.inBackground) {
					controller.player.setSurface(surface);
				}
			}
		}

		@Override
		public void onPlay() {
			if (controller.player != null) {
				controller.player.play();
			}
			if (controller.videoView != null) {
				controller.videoView.showPauseIcon();
			}

		}

		@Override
		public void onPause() {
			controller.suspend();
		}

		@Override
		public void onClose() {
			// The data sent is the CLOSED constant, whose toString gives its label.
			controller.release();
			controller.callback.sendEvent("state", PlayerState.CLOSED);
		}

		@Override
		public void onProviderClick() {

			controller.callback.sendEvent("iconTap", null);
		}

		@Override
		public void onFullscreenToggle() {
			controller.applyScreenMode(ScreenMode.UNDEFINDED);
		}

		@Override
		public void onTouchAt(float x, float y) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("x", x);
			data.put("y", y);
			controller.callback.sendEvent("videoTap", data);
		}

		@Override
        public void onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// releaseSurface also releases the stored Surface; with surfaceReady false, resumeView
			// waits for a new surface.
			if (controller.player != null) {
				controller.player.releaseSurface();
			}
			controller.surfaceReady = false;
        }
	}

	public void setBridge(AdSpaceBridge bridge) {
		this.bridge = bridge;
	}

	/**
	 * The context players and views are built with, and the ad space layout the video is shown in.
	 */
	public void setContainer(Context context, RelativeLayout container) {
		this.context = context;
		this.container = container;
	}

	/**
	 * The video's view, built on first use.
	 */
	WsVideoView getVideoView() {
		if (videoView == null) {
			// The listener is made first because the view is built with it.
			surfaceListener = new SurfaceListener();
			surfaceListener.controller = this;
			videoView = new WsVideoView(context, surfaceListener, controlsFactory);
		}
		return videoView;
	}

	/**
	 * Builds the player for the url and starts preparing it; a video is also shown at its frame.
	 */
	public void setSource(String url, boolean video) {
		// An old player is released so that only one wrapper is active.
		if (player != null) {
			player.release();
		}
		player = new MediaPlayerWrapper(context, url, playerListener);
		state = null;
		if (video) {
			getVideoView();
			showVideo(true);
		}
		// With no media player yet, this call only prepares; playback starts in onPlayerReady only
		// when a play request is pending.
		player.play();
	}

	/**
	 * Places the video in the container: position and size in pixels.
	 */
	public void setVideoFrame(int x, int y, int width, int height) {
		// Kept for showVideo, which fits the video to this size again.
		videoWidth = width;
		videoHeight = height;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = x;
		params.topMargin = y;
		getVideoView().setLayoutParams(params);
		// getVideoView() above sets the videoView field when it is null.
		videoView.resizeVideoToFit(width, height);
	}

	public void stop() {
		if (player != null) {
			player.stop();
		}
	}

	/**
	 * Seeks at once when the player is ready, else when it becomes ready.
	 */
	public void setCurrentTime(float seconds) {
		// Only whole seconds reach the player.
		if (player != null && (state == PlayerState.PLAYING || seekableStates.contains(state))) {
			player.seekTo((int) seconds);
		} else {
			pendingSeekTime = seconds;
		}
	}

	public void setVolume(float volume) {
		// The wrapper ignores volumes outside 0 to 1.
		if (player != null && (state == PlayerState.PLAYING || seekableStates.contains(state))) {
			player.setVolume(volume);
		} else {
			pendingVolume = volume;
		}
	}

}
