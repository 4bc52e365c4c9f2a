package com.bellemex.internal.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bellemex.internal.callback.Playable;

/**
 * A dialog that is fullscreen and with a transparent background
 * to be used as container for a splashview.
 *
 * This class also provides the autohide functionallity. (if enabled)
 *
 */
public final class SplashDialog extends Dialog {

    /**
     * Milliseconds, as used with postDelayed. scheduleHide always uses this value and ignores
     * timeout.
     */
    private static final int DEFAULT_TIME_OUT = 3000;
    private Handler handler;
    private Playable listener;

    private int timeout = 0;
    private boolean autoDismiss = false;
    private boolean dismissable = false;

    /** 
     * Constructor 
     * 
     * @param context Application's context
     */
    public SplashDialog(Context context) {
        super(context,android.R.style.Theme_NoTitleBar_Fullscreen);
        initWindow();
    }
    
    /**
     * Initialize the dialog configuring its properties and style to be
     * used by the splash view.
     */
    private void initWindow () {
        handler = new Handler();
        setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        // Colour 0 is fully transparent, so only the splash content is visible over what lies
        // beneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        applyAnimations();
    }
    
    /**
     * Set animations used by the SplashView.
     */
	private void applyAnimations () {
        // Changes the window's attribute object in place after it has been applied.
        getWindow().getAttributes().windowAnimations = android.R.style.Animation_Toast;
    }
    
    /**
     * Schedules hide for splash view. 
     * 
     * Uses a predefined amount of time.
     */
    public void scheduleHide(){
    	handler.postDelayed(hideTask, DEFAULT_TIME_OUT);
    }

	/**
     * Cancels scheduled hide task.
     */
    public void cancelHide(){
        handler.removeCallbacks(hideTask);
    }
    
	/**
	 * Task used to hide the dialog
	 * and inform the owner using  the onAutoHide
	 * method.
	 */
	private Runnable hideTask = new Runnable() {
	    public void run() {
	    	// Any exception from hide or dismiss is dropped, so onAutoHide still runs.
	    	try {
	    		SplashDialog.this.hide();
	    		SplashDialog.this.dismiss();    	
	    	} catch (Exception e) { }
	        onAutoHide();
	    }
	};
	
	/**
	 * Called when the dialog is automaticaly hidden.
	 */
	private void onAutoHide(){
		
	}
	
	@Override
	public void setContentView(View view) {
		// The no-title feature must be requested before content is set; Android rejects feature
		// requests after that.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(view);
	}

    @Override
    protected void onStart() {
    	super.onStart();
    	// A timeout of 0 means the 3000 ms default. Each onStart with autoDismiss on posts another
    	// hide task.
    	timeout = (timeout == 0) ?  DEFAULT_TIME_OUT : timeout; 
        setTimeout(this.timeout);
        if (isAutoDismiss()) {
            handler.postDelayed(hideTask,getTimeout());
        }
    }
        
    public void dismissIfNeeded(){
    	// Runs when the dialog is either dismissable or showing. Clearing the listener first means
    	// the start task posted by dismiss finds null and does nothing.
    	if(isDismissable() || isShowing()){
            handler.removeCallbacks(hideTask);
            this.setListener(null);
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // listener.start runs on a later message, after super.dismiss has returned. It reads the
        // listener at that time, not now.
        handler.post(new Runnable() {
			@Override
			public void run() {
				if(listener != null){
                    listener.start();
                }	
			}
		});
        super.dismiss();
    }

	@Override
	public void onDetachedFromWindow() {
		// Posted like start, so stop runs after the current detach has finished.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(listener != null) listener.stop();
			}
		});
	}

	public boolean isAutoDismiss() {
		return autoDismiss;
	}

	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	public boolean isDismissable() {
		return dismissable;
	}

	public void setDismissable(boolean dismissable) {
		this.dismissable = dismissable;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		// In milliseconds; 0 is replaced with the default on the next onStart.
		this.timeout = timeout;
	}

	public void setListener(Playable listener) {
		this.listener = listener;
	}
	
	

}
