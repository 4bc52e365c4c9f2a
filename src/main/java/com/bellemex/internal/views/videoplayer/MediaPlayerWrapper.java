/*
 * Wraps one Android MediaPlayer for one data source and reports its life to a PlayerCallback. The
 * first play() builds the player and prepares it asynchronously. MediaEventListener turns prepare,
 * info, completion and error events into PlayerState changes through updateState. During playback
 * a ProgressThread posts the position to the main looper every 250 ms. After stop() the state is
 * STOPPED, and play() prepares again and starts once prepared. A media error releases the player
 * and surface before the callback hears of it.
 */
package com.bellemex.internal.views.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import java.util.EnumSet;

@SuppressLint("NewApi")
public class MediaPlayerWrapper {

	private MediaPlayer mediaPlayer;
	private String dataSource;
	private Surface surface;
	/**
	 * Null until the first updateState.
	 */
	private PlayerState state;
	private Context context;
	private PlayerCallback callback;
	private ProgressThread progressThread;
	/* this flag is true if user has called start before player has been ready */
	private boolean pendingStart;
	private boolean stopRequested;
	private MediaEventListener eventListener;

	/**
	 * States from which play() starts the player at once.
	 */
	EnumSet<PlayerState> playableStates;

	public MediaPlayerWrapper(Context context, String dataSource, PlayerCallback callback) {
		this.context = context;
		this.dataSource = dataSource;
		this.callback = callback;
		playableStates = EnumSet.of(PlayerState.PREPARED, PlayerState.PAUSED, PlayerState.FINISHED, PlayerState.CLOSED);
	}

	/**
	 * Polls until cancelled, until the player is gone, or until the state becomes STOPPED,
	 * FINISHED or ERROR. It runs inside a new Thread made in startProgressThread.
	 */
	private class ProgressThread extends Thread {
		boolean stopped = false;

		public void run() {
			while (!stopRequested && mediaPlayer != null && !stopped && state != PlayerState.STOPPED && state != PlayerState.FINISHED && state != PlayerState.ERROR) {
				try {
					// Milliseconds become seconds: 12345 ms gives 12.345.
					dispatchTime(mediaPlayer.getCurrentPosition() / 1000.0);
				}
				catch (IllegalStateException | NullPointerException e) {
					// An IllegalStateException from a released or invalid player, or a player
					// released to null since the check above, ends the loop.
					stopped = true;
					e.printStackTrace();
				}

				try {
					Thread.sleep(250);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void cancel() {
			stopped = true;
		}
	}

	/**
	 * Sets the surface and notifies the callback unless the player is still waiting, or was
	 * released by a media error and has nothing to show.
	 */
	public void setSurface(Surface surface) {
		this.surface = surface;
		if (mediaPlayer != null) {
			mediaPlayer.setSurface(this.surface);
			if (state != PlayerState.WAITING) {
				callback.onPlayerReady(mediaPlayer);
			}
		}
	}

	public interface PlayerCallback {
		public void onPlayerReady(MediaPlayer mediaPlayer);

		public void onStateChanged(PlayerState state);

		public void onTimeUpdate(double seconds);

		public void onReadyStateChanged(DetailLevel ready);

		public void onError(int what, int extra);

		public void onFinished();

		/**
		 * Consumer should show loading progress
		 */
		public void onBufferStart();

		/**
		 * Consumer should end loading progress
		 */
		public void onBufferEnd();

		public void onPlay();

	}

	/**
	 * There are three paths. From STOPPED the player prepares again with pendingStart set, so
	 * onPrepared starts it. From a playable state it starts at once, reports PLAYING, polls
	 * progress and calls onPlay. With no player it builds and prepares one, with no automatic
	 * start. With a player in any other state, such as BUFFERING or PLAYING, nothing happens.
	 */
	public void play() {
		if (state == PlayerState.STOPPED && mediaPlayer != null) {
			updateState(PlayerState.BUFFERING);
			mediaPlayer.prepareAsync();
			pendingStart = true;
		}
		else if (mediaPlayer != null && playableStates.contains(state)) {
			mediaPlayer.start();
			updateState(PlayerState.PLAYING);
			startProgressThread();
			if (callback != null) {
				callback.onPlay();
			}
		}
		else if (mediaPlayer == null) {
			prepareMediaPlayer();
		}
	}

	private void updateState(PlayerState newState) {
		state = newState;
		if (callback != null) {
			callback.onStateChanged(newState);
		}
	}

	/**
	 * Reports PAUSED whenever a player exists, even if it was not playing.
	 */
	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			updateState(PlayerState.PAUSED);
		}
		if (progressThread != null) {
			progressThread.cancel();
		}
	}

	/**
	 * A later play() prepares the player again and starts it.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			updateState(PlayerState.STOPPED);
		}
		if (progressThread != null) {
			progressThread.cancel();
		}
	}

	/**
	 * Only one polling loop runs at a time: the old one is cancelled before a new one starts.
	 */
	private void startProgressThread() {
		if (progressThread != null) {
			progressThread.cancel();
		}
		progressThread = new ProgressThread();
		new Thread(progressThread).start();
	}

	@SuppressLint("NewApi")
	private void prepareMediaPlayer() {
		// Any earlier player is released first. A setup failure is printed and reported as a
		// media error.
		callback.onReadyStateChanged(DetailLevel.NOTHING);
		releasePlayer();
		try {
			mediaPlayer = new MediaPlayer();
			eventListener = new MediaEventListener();
			mediaPlayer.setDataSource(context, Uri.parse(dataSource));

			// An invalid or missing surface is left out; a later setSurface supplies one.
			if (surface != null && surface.isValid()) {
				mediaPlayer.setSurface(surface);
			}
			mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);

			mediaPlayer.setOnErrorListener(eventListener);
			mediaPlayer.setOnBufferingUpdateListener(eventListener);
			mediaPlayer.setOnCompletionListener(eventListener);
			mediaPlayer.setOnInfoListener(eventListener);
			mediaPlayer.setOnPreparedListener(eventListener);

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mediaPlayer.prepareAsync();
		}
		catch (Exception e) {
			e.printStackTrace();
			// onError marks the state ERROR, releases the player, and reports MEDIA_ERROR_UNKNOWN
			// with extra code 0.
			eventListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}

	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void dispatchTime(final double time) {
		// The time is posted to the main thread, so onTimeUpdate runs there and not on the polling
		// thread.
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					callback.onTimeUpdate(time);
				}
			}
		});

	}

	public void release() {
		releaseSurface();
		releasePlayer();
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			}
			catch (IllegalStateException e) {
				// An idle, preparing or failed player cannot stop; it is reset and released all
				// the same.
			}
			mediaPlayer.reset();
			mediaPlayer.release();

			mediaPlayer.setOnErrorListener(null);
			mediaPlayer.setOnBufferingUpdateListener(null);
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer.setOnPreparedListener(null);
			mediaPlayer.setOnVideoSizeChangedListener(null);
			// With the field set to null, the next play() builds and prepares a new player.
			mediaPlayer = null;
		}

	}

	public int getDuration() {
		// Milliseconds become whole seconds: 30500 gives 30. A player must exist.
		return mediaPlayer.getDuration() / 1000;
	}

	void releaseSurface() {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
			mediaPlayer.setSurface(null);
		}
		// The Surface is released but the field keeps it until setSurface replaces it.
		if (surface != null) {
			surface.release();
		}
	}

	public void seekTo(int seconds) {
		if (mediaPlayer != null) {
			// Seconds become milliseconds: 5 gives 5000.
			mediaPlayer.seekTo(1000 * seconds);
		}
	}

	/**
	 * Volume is between 0-1
	 */
	public void setVolume(float volume) {
		// Sets the device's music stream volume, not this player's own volume. Example: a maximum
		// of 15 and a volume of 0.5 give level (int) 7.5 = 7.
		if (volume >= 0 && volume <= 1) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int level = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
		}
	}

	/**
	 * Reports a state without touching the player; the controller uses it to mark CLOSED.
	 */
	public void setState(PlayerState newState) {
		updateState(newState);
	}

	private class MediaEventListener implements MediaPlayer.OnBufferingUpdateListener,
	        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

		public MediaEventListener() {
			super();
		}

		@Override
		public void onBufferingUpdate(MediaPlayer player, int time) {
		}

		@Override
		public void onCompletion(MediaPlayer player) {

			updateState(PlayerState.FINISHED);
			callback.onFinished();
		}

		@Override
		public void onPrepared(MediaPlayer player) {
			// PREPARED is reported before onPlayerReady, so a play() made from that callback
			// starts the player at once.
			updateState(PlayerState.PREPARED);
			callback.onReadyStateChanged(DetailLevel.SOMETHING);
			callback.onPlayerReady(mediaPlayer);
			if (pendingStart) {
				play();
				pendingStart = false;
			}

		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Buffering start reports BUFFERING, and buffering end reports PLAYING; all other info
			// codes are ignored.
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				updateState(PlayerState.BUFFERING);
				callback.onBufferStart();
			}
			else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				callback.onBufferEnd();
				updateState(PlayerState.PLAYING);
			}

			return false;
		}

		@Override
		public boolean onError(MediaPlayer player, int what, int extra) {
			updateState(PlayerState.ERROR);
			release();
			callback.onError(what, extra);
			return true;
		}

	}

}
