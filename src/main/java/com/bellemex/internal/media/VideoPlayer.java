package com.bellemex.internal.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.bellemex.internal.callback.ViewListener;
import com.bellemex.internal.request.AdEventReporter;
import com.bellemex.internal.util.SdkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays one media URL at a time. A cached file for the URL is preferred over streaming, and start,
 * pause and end are reported through AdEventReporter. The player is released on stop, completion
 * or error and recreated on the next play.
 */
public class VideoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

	private static final String LOG = VideoPlayer.class.getSimpleName();

	private FileInputStream fileStream;

	private MediaPlayer player;
	private ViewListener listener;
	private String currentUrl;
	private AdEventReporter eventReporter;

	private boolean buffering = false;
	private boolean usingFile = false;

	private int position = 0;
	private int duration = 0;

	private Context context;

	public VideoPlayer(Context context) {
		this.context = context;
		initPlayer();
	}

	/**
	 * Creates a player only when none exists. Clearing currentUrl means pause and resume match
	 * nothing until play sets a URL.
	 */
	private void initPlayer() {
		if (player == null) {
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnInfoListener(this);
			currentUrl = null;
		}
	}

	public synchronized void setCallbackInfo(String openUdid, String sid, String reqId, String adId, String mediaName,
			boolean regulated) {
		eventReporter = new AdEventReporter(openUdid, sid, reqId, adId, mediaName, regulated);
	}

	public synchronized void setListener(ViewListener listener) {
		this.listener = listener;
	}

	public synchronized void play(String url, String source) {
		if (player != null) {
			try {
				if (isPlaying()) {
					stop();
					initPlayer();
					play(url, source);
					return;
				}
				// A different URL starts from its beginning, not from the position pause saved.
				if (!url.equalsIgnoreCase(currentUrl)) {
					position = 0;
				}
				currentUrl = url;
				File cacheFile = SdkUtils.getCacheFile(context, url);
				// A cached file is used when it exists; otherwise the URL is streamed. usingFile
				// is passed to the listener once preparation finishes.
				if (cacheFile != null && cacheFile.exists()) {
					setSourceFile(cacheFile);
					usingFile = true;
				} else {
					setSourceUri(Uri.parse(url));
					usingFile = false;
				}
				// Playback starts in onPrepared after asynchronous preparation completes, not
				// here.
				player.prepareAsync();
				if (eventReporter != null) {
					eventReporter.reportAudioStart();
				}
			} catch (Exception e) {
				finishPlayback();
			}
		} else {
			initPlayer();
			play(url, source);
		}
	}

	public synchronized void pause(String source) {
		if (player != null) {
			try {
				// An empty source stops and releases the player. A non-empty source pauses only
				// when it equals the current URL, ignoring case.
				if (source.length() != 0) {
					if (currentUrl != null && currentUrl.equalsIgnoreCase(source)) {
						player.pause();
						// This saved position is where resume seeks to, and also where onPrepared
						// seeks to when this URL plays again.
						position = getCurrentPosition();
						if (eventReporter != null) {
							eventReporter.reportAudioPaused(position);
						}
					}
				} else {
					stop();
				}
			} catch (IllegalStateException e) {
			}
		}
	}

	public synchronized void resume(String source) {
		if (player != null) {
			try {
				if (currentUrl != null && currentUrl.equalsIgnoreCase(source)) {
					// Resumes only when the player is not playing and the saved position is above
					// zero; at position 0 nothing happens.
					if (!player.isPlaying() && position > 0) {
						player.seekTo(position);
						player.start();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Releases the player and closes any open file stream before calling the listener's onShow. A
	 * later play recreates the player.
	 */
	public synchronized void stop() {
		releasePlayer();
		closeStream();
		notifyStopped();
	}

	public synchronized void reset() {
		if (player != null) {
			player.reset();
		}
	}

	public synchronized int getCurrentPosition() {
		return player != null ? player.getCurrentPosition() : 0;
	}

	public synchronized boolean isPlaying() {
		return player != null ? player.isPlaying() : false;
	}

	public synchronized boolean isBuffering() {
		return buffering;
	}

	/**
	 * Seeks to the last saved pause position, which is 0 initially and for a new URL, before
	 * starting. duration is recorded for the end-of-playback report.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		synchronized (this) {
			mp.seekTo(position);
			mp.start();
			notifyPrepared();
			duration = mp.getDuration();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		synchronized (this) {
			finishPlayback();
			if (eventReporter != null) {
				eventReporter.reportAudioPlayedToEnd(duration);
			}
		}
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		synchronized (this) {
			finishPlayback();
			return true;
		}
	}

	/**
	 * Tracks buffering state for isBuffering. Returning false leaves the info event marked as not
	 * handled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			buffering = true;
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			buffering = false;
		}
		return false;
	}

	private void releasePlayer() {
		synchronized (this) {
			if (player != null) {
				player.release();
				player = null;
			}
		}
	}

	/**
	 * Exceptions from stop are ignored, for example when the player is already null or in its
	 * error state. The player is released, its file stream closed and the listener told to hide in
	 * either case.
	 */
	private void finishPlayback() {
		try {
			player.stop();
		} catch (Exception e) {
		}
		releasePlayer();
		closeStream();
		if (listener != null) {
			listener.onHide();
		}
	}

	private void notifyPrepared() {
		if (listener != null) {
			listener.onVisibilityChanged(usingFile);
		}
	}

	private void notifyStopped() {
		if (listener != null) {
			listener.onShow();
		}
	}

	/**
	 * The stream stays open in fileStream because the player reads from its descriptor;
	 * closeStream closes it on stop, completion or error.
	 */
	private void setSourceFile(File file) throws IOException {
		fileStream = new FileInputStream(file);
		player.setDataSource(fileStream.getFD());
	}

	private void setSourceUri(Uri uri) throws IOException {
		player.setDataSource(context, uri);
	}

	private void closeStream() {
		if (fileStream != null) {
			try {
				fileStream.close();
				fileStream = null;
			} catch (IOException e) {
			}
		}
	}

}
