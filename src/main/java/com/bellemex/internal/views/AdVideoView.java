/*
 * Builds a self-contained video ad player: a black RelativeLayout holding a VideoView, a top bar
 * with a time label and a close button, a bottom bar with logo, play/pause and maximize buttons,
 * and a centered spinner. startVideo plays a cached file when one exists and otherwise streams the
 * URL. MediaPlayer callbacks then drive one Handler, whose FADE_OUT, SHOW_TIME_PROGRESS and
 * SHOW_CLOSE messages hide the bars, refresh the label once a second and reveal the close button.
 * Entering fullscreen calls NetworkActivityCounter acquire, and the fullscreen flag gates the
 * matching release. Start, pause and completion go to an AdEventReporter once setVideoInfo has
 * created one, and ViewListener callbacks tell the host when the player hides or shows.
 */
package com.bellemex.internal.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bellemex.internal.animation.AnimationManager;
import com.bellemex.internal.callback.ToggleListener;
import com.bellemex.internal.callback.ViewListener;
import com.bellemex.internal.config.AdConfig;
import com.bellemex.internal.request.AdEventReporter;
import com.bellemex.internal.request.NetworkActivityCounter;
import com.bellemex.internal.util.ResourceDrawables;
import com.bellemex.internal.util.SdkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public final class AdVideoView extends RelativeLayout {
    private static final int DEFAULT_BUTTON_WIDTH = 60;
    private static final int DEFAUL_MARGIN_0 = 0;
    private static final int DEFAUL_MARGIN_20 = 20;
    private static final int DEFAULT_CONTROL_BAR_HEIGHT = 44;
    /**
     * Handler message codes for the timer refresh, the close-button reveal and the bar fade;
     * handleMessage switches on them.
     */
    private static final int SHOW_TIME_PROGRESS = 2;
    private static final int DEFAULT_VEDIO_HEIGHT = 0;
    private static final int DEFAULT_TEXT_SIZE = 16;
    private static final int SHOW_CLOSE = 3;
    private static final int FADE_OUT = 1;
    private static final int MESSAGE_DELAY_1000 = 1000;
    private static final int MESSAGE_DELAY_4000 = 4000;
    private static final int MESSAGE_DELAY_7000 = 7000;
    private static final int MESSAGE_DELAY_3000 = 3000;
    /**
     * Given the screen's on state on every window focus change; stays null until
     * setScreenLockObject is called.
     */
    private ToggleListener screenLock = null;
    private static final int DEFAULT_PROGRESS = 10;
    private static final int SECOND_TO_MILISECOND_CONVERSION_UNIT = 1000;
    /**
     * When true, the label counts down to the 4000 ms mark of playback before the close button is
     * revealed.
     */
    private boolean closable;
    private boolean fullscreen;
	private RelativeLayout topBar, bottomBar;
	private Context context;
	private TextView timeLabel;
    /**
     * Millisecond position saved on pause and sought to on the next resume; resetPosition sets it
     * back to 0 after completion or error.
     */
    private int playbackPosition;
	private ImageButton playButton;
	private ImageButton closeButton,logoButton;
	private ImageButton maximizeButton;
	private Handler handler;
	private ViewListener adMediaHandler;
    private ProgressBar progressBar;
    private int orientation;
	private VideoView videoView;
    /**
     * Set by startVideo and by buffering start, cleared by stopVideo, resetState and buffering
     * end; isStarted returns it, while isPlaying asks the VideoView directly.
     */
    private boolean playing;
    /**
     * Filled in onPrepared from the MediaPlayer and sent as the played time when playback
     * completes.
     */
    private int videoDuration;
	private AdConfig adConfig;
	/**
	 * originalWidth and originalHeight come from startVideo and are restored on leaving
	 * fullscreen; measuredHeight is the height recorded by onMeasure while fullscreen.
	 */
	private int originalWidth,originalHeight,measuredHeight;
	private AdEventReporter eventReporter;

	/**
	 * Builds every child view but leaves eventReporter and adMediaHandler unset; setAdMediaHandler
	 * must be called before playback can end, because resetState calls onHide on it without a null
	 * check.
	 */
	public AdVideoView( Context context, AdConfig adConfig ) {
		super(context, null);
		this.closable = false;
		this.fullscreen =false;
		this.orientation = Configuration.ORIENTATION_PORTRAIT;
        this.playing = false;
		this.videoDuration = 0;
		this.context = context;
		this.adConfig=adConfig;
        initLayout();
	}

    private void initLayout(){
        // A height of 0 keeps the player collapsed until startVideo calls setVideoSize with real
        // dimensions.
        LayoutParams videoViewLp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
        videoViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        videoViewLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        setLayoutParams(videoViewLp);

        setBackgroundColor(Color.BLACK);

        // The handler must exist before the children, and the video view is added before the bars
        // and the spinner so that they draw above it.
        initHandler();
        initVideoView();
        initTopBar();
        initBottomBar();
        // Read once here; hideControlBars compares against this value, so it does not follow later
        // rotations.
        orientation = context.getResources().getConfiguration().orientation;
        setupClickListeners();
    }

    private void initHandler(){
        // The no-argument Handler binds to the looper of the thread building the view, so every
        // posted task and message below runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FADE_OUT: hideControlBars();
                        break;
                    // The message re-sends itself every second only while the video is playing;
                    // after a pause or the end the chain stops, and togglePlayback or onPrepared
                    // start a fresh one.
                    case SHOW_TIME_PROGRESS:
                        if (videoView.isPlaying()) {
                            scheduleTimerUpdate();
                            msg = obtainMessage(SHOW_TIME_PROGRESS);
                            sendMessageDelayed(msg, SECOND_TO_MILISECOND_CONVERSION_UNIT);
                        }
                        break;
                    case SHOW_CLOSE:
                        showCloseButton();
                        break;
                }
            }
        };
    }

    /**
     * Replaces the reporter; until this is called, notifyAdReady, trackPause and trackCompletion
     * do nothing.
     */
    public void setVideoInfo( String openUdid, String sid, String reqId,
                              String adId, String mediaName,
                              boolean regulated ) {
        eventReporter = new AdEventReporter( openUdid, sid, reqId,
                                                    adId, mediaName,
                regulated);
    }

    private void initTopBar() {
		topBar = new RelativeLayout(context);
		LayoutParams controlBarLp = new LayoutParams(LayoutParams.FILL_PARENT, SdkUtils.dpToPx(context, DEFAULT_CONTROL_BAR_HEIGHT));
		controlBarLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBar.setLayoutParams(controlBarLp);

		topBar.setBackgroundDrawable(new BitmapDrawable(context.getResources(), ResourceDrawables.getBitmap("videoViewControlbarBackground")));

        initCloseButton();
        initTimeLabel();

		topBar.addView(closeButton);
		topBar.addView(timeLabel);

		initProgressContainer();
		addView(topBar);
	}

    private void initVideoView() {
        videoView = new VideoView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        videoView.setLayoutParams(layoutParams);
        videoView.setClickable(true);

        videoView.setOnPreparedListener(new PreparedListener());
        videoView.setOnCompletionListener(new CompletionListener());
        videoView.setOnErrorListener(new ErrorListener());
        videoView.setOnTouchListener(new TouchListener());
        // The push-buffers surface type is set only on API levels below GINGERBREAD_MR1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            videoView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Kept hidden until startVideo gives it a source.
        videoView.setVisibility(View.INVISIBLE);
        addView(videoView);
    }

	private void initBottomBar() {
		bottomBar = new RelativeLayout(context);
		LayoutParams controlBarLp = new LayoutParams(LayoutParams.FILL_PARENT, SdkUtils.dpToPx(context, DEFAULT_CONTROL_BAR_HEIGHT));
		controlBarLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		bottomBar.setLayoutParams(controlBarLp);
		bottomBar.setBackgroundDrawable(new BitmapDrawable(context.getResources(), ResourceDrawables.getBitmap("videoViewControlbarBackground")));

        initLogoButton();
        initPlayButton();
        initMaximizeButton();

		bottomBar.addView(playButton);
		bottomBar.addView(logoButton);
		bottomBar.addView(maximizeButton);
		addView(bottomBar);
	}

    private void initCloseButton() {
        closeButton = new ImageButton(context);
        LayoutParams closeButtonLp = new LayoutParams(SdkUtils.dpToPx(context, DEFAULT_BUTTON_WIDTH), SdkUtils.dpToPx(context, DEFAULT_CONTROL_BAR_HEIGHT));
        closeButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButtonLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        closeButton.setLayoutParams(closeButtonLp);
        closeButton.setBackgroundDrawable(ResourceDrawables.getStateDrawable(context, "activeClose", "pressedClose", "inactiveClose"));
        closeButton.setVisibility(View.INVISIBLE);
    }

    private void initTimeLabel() {
        timeLabel = new TextView(context);
        LayoutParams timeLabelLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeLabelLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        timeLabelLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        timeLabelLp.setMargins(DEFAUL_MARGIN_20, DEFAUL_MARGIN_0, DEFAUL_MARGIN_0, DEFAUL_MARGIN_0);
        timeLabel.setLayoutParams(timeLabelLp);
        timeLabel.setTextSize(DEFAULT_TEXT_SIZE);
        timeLabel.setTextColor(Color.WHITE);
        timeLabel.setTypeface(null, Typeface.BOLD);
        timeLabel.setText("");
        closeButton.setVisibility(View.INVISIBLE);
    }

    private void initLogoButton() {
        logoButton = new ImageButton(context);
        LayoutParams logoButtonLp = new LayoutParams(SdkUtils.dpToPx(context, DEFAULT_BUTTON_WIDTH), SdkUtils.dpToPx(context, DEFAULT_CONTROL_BAR_HEIGHT));
        logoButtonLp.setMargins(DEFAUL_MARGIN_0, DEFAUL_MARGIN_0, DEFAUL_MARGIN_20, DEFAUL_MARGIN_0);
        logoButtonLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        logoButtonLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        logoButton.setLayoutParams(logoButtonLp);
        logoButton.setBackgroundDrawable(ResourceDrawables.getStateDrawable(context, "activeWidespacelogo", "pressedWidespacelogo", "inactiveWidespacelogo"));
    }

    private void initPlayButton() {
        playButton = new ImageButton(context);
        LayoutParams playButtonLp = new LayoutParams(SdkUtils.dpToPx(context, DEFAULT_BUTTON_WIDTH), SdkUtils.dpToPx(context, DEFAULT_CONTROL_BAR_HEIGHT));
        playButtonLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        playButton.setLayoutParams(playButtonLp);
        playButton.setBackgroundDrawable(ResourceDrawables.getStateDrawable(context, "activePlay", "pressedPlay", "inactivePlay"));
    }

    private void initMaximizeButton() {
        maximizeButton = new ImageButton(context);
        LayoutParams maximizeButtonLp = new LayoutParams(SdkUtils.dpToPx(context, DEFAULT_BUTTON_WIDTH), SdkUtils.dpToPx(context, DEFAULT_CONTROL_BAR_HEIGHT));
        maximizeButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        maximizeButtonLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        maximizeButton.setLayoutParams(maximizeButtonLp);
        maximizeButton.setBackgroundDrawable(ResourceDrawables.getStateDrawable(context, "activeMaximize", "pressedMaximize", "inactiveMaximize"));
    }

    private void initProgressContainer() {
        RelativeLayout progressContainer = new RelativeLayout(context);
        LayoutParams progressContainerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressContainerLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressContainer.setLayoutParams(progressContainerLp);
        progressContainer.setBackgroundColor(Color.TRANSPARENT);
        progressContainer.addView(createProgressBar());
        addView(progressContainer);
    }

    private ProgressBar createProgressBar() {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        LayoutParams progressBarLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressBarLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressBar.setLayoutParams(progressBarLp);
        progressBar.setVisibility(View.INVISIBLE);
        return progressBar;
    }

    private void setupClickListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlayButtonClick();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseButtonClick();
            }
        });

        maximizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMaximizeButtonClick();
            }
        });

        logoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogoButtonClick();
            }
        });
    }

    /**
     * The toggle is posted rather than run inside the click, so it runs on the handler's thread
     * after the click returns.
     */
    private void onPlayButtonClick(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                togglePlayback();
            }
        });
    }

    /**
     * Pausing cancels the timer and the fade, saves the position, brings the bars back, pauses and
     * reports the position; resuming seeks to the saved position, starts and re-arms both
     * messages. Example: a pause at 12500 ms makes the next resume seek to 12500.
     */
    private void togglePlayback(){
        if (videoView.isPlaying()) {
            handler.removeMessages(SHOW_TIME_PROGRESS);
            handler.removeMessages(FADE_OUT);

            // Saved for the seekTo in the else branch on the next toggle and passed to trackPause
            // below.
            playbackPosition = videoView.getCurrentPosition();

            showControlBars();

            videoView.pause();

            trackPause(playbackPosition);

            hideProgress();
        } else {
            videoView.seekTo(playbackPosition);
            videoView.start();

            // Removing first leaves at most one pending FADE_OUT, so the bars hide 3 s after this
            // resume rather than on an earlier schedule.
            handler.removeMessages(FADE_OUT);
            handler.sendEmptyMessageDelayed(FADE_OUT, MESSAGE_DELAY_3000);
            handler.sendEmptyMessage(SHOW_TIME_PROGRESS);
        }
        // isPlaying is read after the change, so the icon shows pause while playing and play
        // otherwise.
        updatePlayButtonIcon();
    }

    private void updatePlayButtonIcon() {
        if (videoView.isPlaying()) {
            playButton.setBackgroundDrawable(ResourceDrawables.getStateDrawable(context, "activePause", "pressedPause", "inactivePause"));
        } else {
            playButton.setBackgroundDrawable(ResourceDrawables.getStateDrawable(context, "activePlay", "pressedPlay", "inactivePlay"));
        }
    }

    /**
     * Entering fullscreen sizes this view to adConfig's screen width and height strings parsed
     * with Integer.parseInt, which throws NumberFormatException on non-numeric text; leaving
     * restores the startVideo size centered horizontally.
     */
    private void toggleFullscreen() {
            if (!fullscreen) {
                fullscreen = true;
                setLayoutParams(new LayoutParams(Integer.parseInt(adConfig.getScreenWidth()), Integer.parseInt(adConfig.getScreenHeight())));
                requestLayout();

                // The fullscreen flag gates each release of this count in this class: leaving
                // fullscreen, stopVideo and resetState release only while it is set.
                NetworkActivityCounter.getInstance().acquire();
            } else {
                fullscreen = false;
                LayoutParams layoutParams =new LayoutParams(originalWidth,originalHeight);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                setLayoutParams(layoutParams);

                requestLayout();
                NetworkActivityCounter.getInstance().release();
            }

        updateMaximizeIcon();
    }

    private void updateMaximizeIcon() {
        if (fullscreen) {
            maximizeButton.setBackgroundDrawable(ResourceDrawables.getStateDrawable(context, "activeMinimize", "pressedMinimize", "inactiveMinimize"));
        } else {
            maximizeButton.setBackgroundDrawable(ResourceDrawables.getStateDrawable(context, "activeMaximize", "pressedMaximize", "inactiveMaximize"));
        }
    }

    private void onCloseButtonClick(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopVideo();
            }
        });
    }

    private void onMaximizeButtonClick(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                toggleFullscreen();
            }
        });
    }

    private void onLogoButtonClick(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.adnetwork.example"));
                context.startActivity(intent);
            }
        });
    }

    private void scheduleTimerUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateTimerText();
            }
        });
    }

    /**
     * Worked values when closable: at 1500 ms, (4000 - 1500) / 1000 = 2 gives "Video can be closed
     * in 2 sec"; at 3200 ms the result is 0, so a 30000 ms video shows (30000 - 3200) / 1000 = 26
     * as "00:26" and SHOW_CLOSE is sent. Past 4000 ms the value stays below 1, so SHOW_CLOSE is
     * sent again on each tick.
     */
    private void updateTimerText() {
        int seconds;
        int remainingSeconds;
        // The UTC zone makes a millisecond count since the epoch format as plain minutes and
        // seconds with no local offset; the pattern has no hours field, so times of an hour or
        // more wrap.
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (closable) {
            seconds = (MESSAGE_DELAY_4000 - videoView.getCurrentPosition()) / SECOND_TO_MILISECOND_CONVERSION_UNIT;
            timeLabel.setText("Video can be closed in " + seconds + " sec");
            if (seconds < 1) {
                // Integer division truncates, so 26800 ms left shows as 26 seconds.
                int totalSeconds = (videoView.getDuration() - videoView.getCurrentPosition()) / SECOND_TO_MILISECOND_CONVERSION_UNIT;
                timeLabel.setText("" + sdf.format(totalSeconds * SECOND_TO_MILISECOND_CONVERSION_UNIT));
                handler.sendEmptyMessage(SHOW_CLOSE);

            }
        } else {
            remainingSeconds = (videoView.getDuration() - videoView.getCurrentPosition()) / SECOND_TO_MILISECOND_CONVERSION_UNIT;

            timeLabel.setText("" + sdf.format(remainingSeconds * SECOND_TO_MILISECOND_CONVERSION_UNIT));
        }
    }

    private void showCloseButton() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posted so it can be called from MediaPlayer callbacks; bringToFront keeps the spinner above
     * the video.
     */
    private void showProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
                progressBar.setProgress(DEFAULT_PROGRESS);
            }
        });
    }

    private void hideProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The slide runs only when the bottom bar is INVISIBLE, the state hideControlBars leaves it
     * in, so calls while the bars show do not replay it; the buttons are enabled again as the bars
     * slide from off their edges back to offset 0.
     */
    private void showControlBars() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bottomBar != null) {
                    if (bottomBar.getVisibility() == INVISIBLE) {
                        setButtonState(true);
                        slideView(bottomBar, VISIBLE, bottomBar.getHeight(), 0);
                        slideView(topBar, VISIBLE, -topBar.getHeight(), 0);
                    }
                }
            }
        });
    }

    private void hideControlBars() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Bars stay up while paused, or when fullscreen in portrait with a measured height
                // above the video's, such as 1920 against 1080; otherwise they slide off and the
                // buttons are disabled so hidden bars take no taps.
                if (bottomBar != null && isPlaying()
                        && (!fullscreen || orientation != Configuration.ORIENTATION_PORTRAIT || measuredHeight <= videoView.getHeight())) {
                    setButtonState(false);
                    slideView(bottomBar, INVISIBLE, 0, bottomBar.getHeight());
                    slideView(topBar, INVISIBLE, 0, -bottomBar.getHeight());
                } else {
                    // Try again later, e.g. while paused or while the video is still shorter than the fullscreen portrait view.
                    handler.removeMessages(FADE_OUT);
                    handler.sendEmptyMessageDelayed(FADE_OUT, MESSAGE_DELAY_3000);
                }
            }
        });
    }

    /**
     * Records the height spec only while fullscreen; the last recorded value stays after leaving
     * fullscreen.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(fullscreen){
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		}
	}

	private void notifyAdReady() {
        if (eventReporter != null) {
            eventReporter.reportVideoStart();
        }
	}

    private void trackCompletion(int msec) {
        if (eventReporter != null) {
            eventReporter.reportVideoPlayedToEnd(msec);
        }
    }

    private void trackPause(int msec) {
        if (eventReporter != null) {
            eventReporter.reportVideoStopped(msec);
        }
    }

    // No extra handling after a failed start.
    private void onStartFailed() {}

    /**
     * Runs from the completion and error listeners. Only the position reset is posted; the
     * fullscreen release, hiding the video and clearing the flag happen at once, followed by
     * onHide.
     */
    private void resetState(){
		// Reset pause point
        handler.post(new Runnable() {
            @Override
            public void run() {
                resetPosition();
            }
        });

        if (fullscreen) {
            fullscreen = false;
            NetworkActivityCounter.getInstance().release();
        }

        videoView.setVisibility(View.INVISIBLE);
        playing = false;

        adMediaHandler.onHide();
    }

	/**
	 * w and h are pixel sizes for this view's layout. A cached copy of the URL is played from disk
	 * when present; otherwise the URL is streamed. Any exception while setting up is handled by
	 * stopVideo, which undoes the start.
	 */
	public void startVideo(String url, String preflashCode, boolean closeable, boolean fullscreen,int w, int h) {
        this.closable = closeable;
        this.fullscreen = fullscreen;
        this.originalWidth=w;
        this.originalHeight = h;
        this.playing = true;
        this.timeLabel.setText("");
        
        setVideoSize(originalWidth, originalHeight);
        showControlBars();
        // Stays true only when a cached file was found; the value is passed to onVisibilityChanged
        // below.
        boolean cached = true;
        
        try{
            if (this.videoView != null) {
                timeLabel.setVisibility(VISIBLE);
                closeButton.setVisibility(INVISIBLE);

                File videoFile = SdkUtils.getCacheFile(context, url);
                if (videoFile != null && videoFile.exists()) {
                    videoView.setVideoPath(videoFile.getAbsolutePath());
                } else {
                    videoView.setVideoURI(Uri.parse(url));
                    cached = false;
                }

                videoView.setVisibility(View.VISIBLE);
                videoView.requestFocus();
                showProgress();
                // VideoView begins once the source is prepared; PreparedListener then hides the
                // spinner and starts the timer.
                videoView.start();

                if (fullscreen) {
                    NetworkActivityCounter.getInstance().acquire();
                }

                if (this.adMediaHandler != null) {
                    this.adMediaHandler.onVisibilityChanged(cached);
                }
            }
        }catch(Exception ex){
        	stopVideo();
            onStartFailed();
        }
    }

    /**
     * Toggles only when the state differs, so calling pauseVideo twice does not resume, and
     * playVideo twice does not pause.
     */
    public void pauseVideo(){
        if(isPlaying()){
            togglePlayback();
        }
    }

    public void playVideo(){
        if(!isPlaying()){
            togglePlayback();
        }
    }

	/**
	 * Stopping the player and calling onShow run directly on the main thread and are otherwise
	 * posted to the handler. The flag clear and fullscreen release always happen at once on the
	 * calling thread.
	 */
	public void stopVideo() {
       if(Looper.myLooper() == Looper.getMainLooper()){
           videoView.stopPlayback();
           videoView.setVisibility(View.INVISIBLE);
           if ( adMediaHandler != null ) {
               adMediaHandler.onShow();
           }
       } else {
           handler.post(  new Runnable() {
               public void run() {
                   videoView.stopPlayback();
                   videoView.setVisibility(View.INVISIBLE);
                   if ( adMediaHandler != null ) {
                       adMediaHandler.onShow();
                   }
               }
           } );
       }

		if(fullscreen){
			fullscreen=false;
            NetworkActivityCounter.getInstance().release();
		}
		playing=false;
	}

    /**
     * Reports the VideoView's state, which is false while paused or still preparing; isStarted
     * reports the playing flag instead.
     */
    public boolean isPlaying(){
        return videoView.isPlaying();
    }

	public boolean isStarted() {
		return playing;
	}

	public void setAdMediaHandler(ViewListener adMediaHandler) {
		this.adMediaHandler = adMediaHandler;
	}

    /**
     * Affects only the maximize button; setButtonState changes all four.
     */
    public void setButtonsEnabled(Boolean state){
        maximizeButton.setEnabled(state);
    }

    /**
     * Passes PowerManager's screen-on state to the registered ToggleListener each time window
     * focus changes.
     */
    @Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		if ( screenLock != null ) {
			screenLock.onToggle ( powerManager.isScreenOn() );
		}
	}
	
	public void setScreenLockObject ( ToggleListener handler ) {
		screenLock = handler;
	}
	
	/**
	 * Listeners are cleared before the surface is released so no media callback reaches this view
	 * during teardown. Afterwards videoView, handler and context are null, and any later call that
	 * touches them throws NullPointerException.
	 */
	public void release() {

       videoView.setOnCompletionListener(null);
       videoView.setOnErrorListener(null);
       videoView.setOnPreparedListener(null);

       videoView.getHolder().getSurface().release();
       removeAllViews();

       videoView = null;
       handler.removeCallbacksAndMessages(null);
       handler = null;
       context = null;

        playButton.setBackgroundDrawable(null);
        maximizeButton.setBackgroundDrawable(null);
        logoButton.setBackgroundDrawable(null);
        closeButton.setBackgroundDrawable(null);
        bottomBar.setBackgroundDrawable(null);
        topBar.setBackgroundDrawable(null);
	}

	private void setButtonState(boolean state){
        playButton.setEnabled(state);
        maximizeButton.setEnabled(state);
        closeButton.setEnabled(state);
        logoButton.setEnabled(state);
    }

    /**
     * This view gets the given pixel size, while the video fills it and is centered.
     */
    private void setVideoSize(int width, int height) {
        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);
        requestLayout();

        RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        videoViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        videoView.setLayoutParams(videoViewParams);
        videoView.requestLayout();
    }

    private void resetPosition(){
        playbackPosition = 0;
        updatePlayButtonIcon();
    }

    private void showPauseIcon(){
        playButton.setBackgroundDrawable(ResourceDrawables.getStateDrawable(context, "activePause", "pressedPause", "inactivePause"));
    }

    /**
     * Starts a vertical slide built by AnimationManager from the two deltas, passed as strings,
     * then sets the final visibility without waiting for the animation.
     */
    private void slideView(View view, int visibility, int fromYDelta, int toYDelta){
        Map variables = new HashMap();
        variables.put("fromYDelta", String.valueOf(fromYDelta));
        variables.put("toYDelta", String.valueOf(toYDelta));
        view.startAnimation(new AnimationManager().createAnimation(AnimationManager.ANIMATION_VERTICAL_SLIDE, variables));
        view.setVisibility(visibility);
    }

    /* Listeners */

    class PreparedListener implements MediaPlayer.OnPreparedListener {
        /**
         * Fires once the source is ready. Bars fade after 7 s here, compared with 3 s after a
         * manual resume, and the duration is stored for the completion report.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.setOnInfoListener(new VideoInfoListener());
            notifyAdReady();
            showPauseIcon();
            hideProgress();

            handler.sendEmptyMessage(SHOW_TIME_PROGRESS);

            handler.removeMessages(FADE_OUT);
            handler.sendEmptyMessageDelayed(FADE_OUT, MESSAGE_DELAY_7000);

            videoDuration = mp.getDuration();
        }
    }

    /**
     * Reports the full duration stored in onPrepared, then resets through resetState.
     */
    class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            trackCompletion(videoDuration);
            resetState();
        }
    }

    class ErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            resetState();
            return true;
        }
    }

    class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Called for every touch event in a gesture; only the finger lifting toggles playback,
            // once per tap. Returning false leaves the event to the VideoView's own handling.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                togglePlayback();
            }
            return false;
        }
    }

    /**
     * Shows the spinner and sets the playing flag while buffering starts, and clears both when it
     * ends; returning false leaves the info unconsumed.
     */
    class VideoInfoListener implements MediaPlayer.OnInfoListener{
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
                playing = true;
                showProgress();
            }else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
                playing = false;
                hideProgress();
            }
            return false;
        }
    }
}
