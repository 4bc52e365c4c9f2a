/*
 * Shows a web page in a full-screen dialog, with a bottom control bar (back, forward, refresh,
 * spinner, menu, close) and a separate top-right close button over a WebView. The constructor
 * builds and wires every view only when suppressTracking is false; otherwise it installs just a
 * back-key handler. Callers set the listeners, the ad state and control-bar visibility, then call
 * showUrl, which shows the dialog, loads the URL and posts visibility updates to the shared
 * Handler. Close actions go to the DismissCallback, with the AdStateMachine moved to
 * RETURN_TO_ADSPACE and back to NORMAL around it. Attaching the window acquires the
 * NetworkActivityCounter and dismiss releases it, unless tracking is suppressed.
 */
package com.bellemex.internal.views;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellemex.AdStateMachine;
import com.bellemex.AdStateMachine.State;
import com.bellemex.internal.callback.Lifecycle;
import com.bellemex.internal.mraid.DismissCallback;
import com.bellemex.internal.request.NetworkActivityCounter;
import com.bellemex.internal.util.ResourceDrawables;
import com.bellemex.internal.util.SdkUtils;

import java.util.Arrays;

/**
 * This class is reponsible to show a Dialog with a webview,
 * acting as a in-app browser.
 */
public final class BrowserDialog extends Dialog {
	private static final int PROGRESS_BAR = 700106;

    /**
     * Side in dp of the square top-right close button, converted to pixels through
     * SdkUtils.dpToPx.
     */
    private static final int CLOSE_BUTTON_WIDTH = 50;//EXPAND CLOSE button width
    /**
     * Size in dp of each control-bar button and of the progress bar; MENU_BUTTON_HEIGHT is also
     * subtracted, unconverted, from the menu popup's y position.
     */
    private static final int MENU_BUTTON_HEIGHT = 60;
    private static final int MENU_BUTTON_WIDTH = 60;
    
    /**
     * Height in dp of the bottom control bar; the web view is laid out above it.
     */
    private static final int CONTROL_BAR_HEIGHT = 44; //CONTROL BAR HEIGHT
    
    /**
     * Margin values are passed to setMargins as raw pixels, with no dp conversion.
     */
    private static final int LAYOUT_PADDING_0 = 0;
    private static final int LAYOUT_PADDING_10 = 10;
    
    
    /**
     * These ids let RelativeLayout rules refer to sibling views: the web view sits ABOVE the bar,
     * forward is RIGHT_OF back, refresh RIGHT_OF forward, the spinner RIGHT_OF refresh, and menu
     * LEFT_OF the bar's close button.
     */
    private static final int CONTROL_BAR_ID = 700100;
    private static final int BUTTON_REFRESH = 700101;
    private static final int BUTTON_BACK = 700102;
    private static final int BUTTON_FORWARD = 700103;
    private static final int BUTTON_CONTROLBAR_CLOSE = 700104;
    private static final int BUTTON_MENU = 700105;
	
    /**
     * Gets onClose from the close controls and the back key, and onDialogDismissed/onDismiss
     * around dismiss(); null until setDismissListener, cleared by release.
     */
    private DismissCallback dismissListener;
    /**
     * Gets onStart when the window attaches and onStop from onHidden after dismiss.
     */
    private Lifecycle viewListener;
    /**
     * Copied in showUrl and read later by the runnable that updateCloseButton posts.
     */
    private boolean closeButtonVisible = false;
    /**
     * Read only inside updateControlBar, so it must be set before showUrl to affect the first
     * display.
     */
    private boolean controlBarVisible = false;
    
    private RelativeLayout rootLayout;
    private RelativeLayout controlBar;
    private ImageButton closeButton;
    private ImageButton backButton;
    private ImageButton refreshButton;
    private ImageButton forwardButton;
    private ImageButton controlBarCloseButton;
    private ImageButton menuButton;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Created in the constructor on the calling thread's Looper; view updates and button actions
     * are posted to it, and release removes everything pending.
     */
    private Handler handler;
    private Context context;
    
    /**
     * When true, no views are built and the NetworkActivityCounter is never acquired or released.
     */
    private boolean suppressTracking = false;
    
    /**
     * Moved to RETURN_TO_ADSPACE before onClose and to NORMAL after it; set by setAdState and
     * nulled by release.
     */
    AdStateMachine adState;
    
    /**
     * Constructor with a translucent style without title bar.
     * @param context android context
     */
    public BrowserDialog(Context context, boolean suppressTracking) {
        // The theme gives a window without a title bar and with a translucent background.
        super(context,  android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.suppressTracking = suppressTracking;
        // new Handler() needs a Looper on the current thread, so the dialog must be built on a
        // thread that has one, normally the main thread.
        handler = new Handler();
        // Only this branch creates the views and all click listeners; methods that touch views,
        // such as showUrl and updateNavButtons, depend on it having run.
        if(!suppressTracking){
        	initViews();
        }else{
	        setOnKeyListener(new OnKeyListener()
	        {
	
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event)
				{
					// Acts on every action other than ACTION_DOWN, so one back press runs the
					// close sequence once, on release. Returning true for every key also swallows
					// the down event, so the dialog's default back handling never runs.
					if(event.getAction() != KeyEvent.ACTION_DOWN)
					{
						if(keyCode == KeyEvent.KEYCODE_BACK){
							// adState is dereferenced without a check, so setAdState must have
							// been called before the back key is released.
							adState.setState(State.RETURN_TO_ADSPACE);
							if(dismissListener != null){
					                dismissListener.onClose();
					            }
							adState.setState(State.NORMAL);
						}
					}
					return true;
				}
	        	
	        });
        }
    }
    
    /**
     * setCancelable(true) here is overridden by setCancelable(false) in buildLayout, so the
     * finished dialog is not cancelable.
     */
    private void initViews(){
    	   this.setCancelable(true);
           getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
       			android.view.ViewGroup.LayoutParams.MATCH_PARENT);   
           // buildLayout must run first, because setupListeners attaches to buttons it creates.
           buildLayout();
           setupListeners();
    }
    
    private void buildLayout() {
    	setCancelable(false);
    	
    	rootLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
	   			android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParams);
        
        // The bar and close button are added before the web view, which therefore draws on top;
        // updateCloseButton and updateControlBar call bringToFront to raise them again.
        createCloseButton();
        createControlBar();
        createWebView();
        
        rootLayout.addView(controlBar);
        rootLayout.addView(closeButton);
        rootLayout.addView(webView);
	}
    
    
	/**
	 * onShown acquires the network counter and fires viewListener.onStart; the matching release
	 * happens in dismiss, not on detach.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		onShown();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
    
    @Override
    public void show() {
            super.show();
    }

	/**
	 * Requires views built by initViews. The dialog is shown before its content is set, and
	 * visibility of the close button and control bar is applied in runnables posted to the
	 * handler, so it takes effect after this call returns.
	 */
	public void showUrl (String url, boolean closeButtonVisible) {
		
		show();
        this.webView.loadUrl(url);

        setContentView(rootLayout);
        
        this.closeButtonVisible = closeButtonVisible;
        // The full-screen window size is applied again after setContentView.
        getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        updateCloseButton();
        updateControlBar();
	}

    /**
     * When visible, the bar also gets its nav buttons enabled from the current history and is
     * raised above the web view; otherwise it becomes GONE, while it starts out INVISIBLE.
     */
    private void updateControlBar() {
        handler.post(new Runnable() {
            public void run() {
                if (controlBarVisible) {
                    controlBar.setVisibility(View.VISIBLE);
                    updateNavButtons();
                    controlBar.bringToFront();
                } else {
                    controlBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Enables back and forward from the web view's history; called when the bar is shown, after
     * back or forward navigation, and from onPageFinished.
     */
    void updateNavButtons() {
        backButton.setEnabled(webView.canGoBack());
        forwardButton.setEnabled(webView.canGoForward());
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden button keeps its place in the layout.
     */
    public void updateCloseButton () {
        handler.post(new Runnable() {
            public void run() {
                if(closeButtonVisible) {
                	closeButton.setVisibility(View.VISIBLE);
                	closeButton.bringToFront();
                } else {
                	closeButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
	
	/**
	 * No vertical rule is added, so RelativeLayout puts the button at the top; it starts INVISIBLE
	 * until updateCloseButton shows it.
	 */
	private void createCloseButton () {
		
		closeButton = new ImageButton(context);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				SdkUtils.dpToPx(context, CLOSE_BUTTON_WIDTH), 
				SdkUtils.dpToPx(context, CLOSE_BUTTON_WIDTH));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeButton.setLayoutParams(closeParams);
		closeButton.setBackgroundDrawable(new BitmapDrawable(context.getResources(), ResourceDrawables.getBitmap("modalClose")));
		closeButton.setVisibility(View.INVISIBLE);
	}
	

    /**
     * Full width, pinned to the bottom-left, CONTROL_BAR_HEIGHT dp tall. Back is pinned left and
     * close right; the others chain off them by id. The bar starts INVISIBLE until
     * updateControlBar runs.
     */
    private void createControlBar () {
        controlBar = new RelativeLayout(context);
        controlBar.setId(CONTROL_BAR_ID);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
                SdkUtils.dpToPx(context, CONTROL_BAR_HEIGHT));
        
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        controlBar.setLayoutParams(contentLayoutParams);
        
        controlBar.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
                ResourceDrawables.getBitmap("normalBrowserControlbarBackground")));
        
        controlBar.addView(createBackButton());
        
        controlBar.addView(createRefreshButton());
        
        controlBar.addView(createForwardButton());
        
        controlBar.addView(createProgressBar());
        
        controlBar.addView(createCloseControlButton());
        
        controlBar.addView(createMenuButton());
        controlBar.setVisibility(View.INVISIBLE);
    }
    
    /**
     * BUTTON_BACK must be set because the forward button's RIGHT_OF rule refers to it.
     */
    private ImageButton createBackButton(){
        backButton = new ImageButton(context);
        backButton.setId(BUTTON_BACK);

        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
                SdkUtils.dpToPx(context, MENU_BUTTON_WIDTH),
                SdkUtils.dpToPx(context, MENU_BUTTON_HEIGHT));
        backButtonParams.setMargins(LAYOUT_PADDING_0, LAYOUT_PADDING_0, LAYOUT_PADDING_10, LAYOUT_PADDING_0);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        backButton.setLayoutParams(backButtonParams);
        // Normal, pressed and disabled images, so the enabled flag set by updateNavButtons changes
        // what the button looks like.
        backButton.setBackgroundDrawable(ResourceDrawables.getStateDrawable(context,
                "normalBrowserBack","pressedBrowserBack", "disabledBrowserBack"));
        return backButton;
    }

    private ImageButton createForwardButton(){
        forwardButton = new ImageButton(context);
        forwardButton.setId(BUTTON_FORWARD);

        RelativeLayout.LayoutParams forwardButtonParams = new RelativeLayout.LayoutParams(
                SdkUtils.dpToPx(context, MENU_BUTTON_WIDTH),
                SdkUtils.dpToPx(context, MENU_BUTTON_HEIGHT));
        forwardButtonParams.setMargins(LAYOUT_PADDING_10, LAYOUT_PADDING_0, LAYOUT_PADDING_10, LAYOUT_PADDING_0);
        forwardButtonParams.addRule(RelativeLayout.RIGHT_OF, BUTTON_BACK);
        forwardButton.setLayoutParams(forwardButtonParams);
        forwardButton.setBackgroundDrawable(ResourceDrawables.getStateDrawable(context,
                "normalBrowserForward", "pressedBrowserForward", "disabledBrowserForward"));
        return forwardButton;
    }

    /**
     * BUTTON_CONTROLBAR_CLOSE is the anchor for the menu button's LEFT_OF rule.
     */
    private ImageButton createCloseControlButton(){
        controlBarCloseButton = new ImageButton(context);
        controlBarCloseButton.setId(BUTTON_CONTROLBAR_CLOSE);

        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
                SdkUtils.dpToPx(context, MENU_BUTTON_WIDTH),
                SdkUtils.dpToPx(context, MENU_BUTTON_HEIGHT));
        closeButtonParams.setMargins(LAYOUT_PADDING_10, LAYOUT_PADDING_0, LAYOUT_PADDING_10, LAYOUT_PADDING_0);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        controlBarCloseButton.setLayoutParams(closeButtonParams);
        controlBarCloseButton.setBackgroundDrawable(ResourceDrawables.getStateDrawable(context,
                "normalBrowserClose", "pressedBrowserClose", "disabledBrowserClose"));
        
        return controlBarCloseButton;
    }

    private ImageButton createMenuButton(){
        menuButton = new ImageButton(context);
        menuButton.setId(BUTTON_MENU);

        RelativeLayout.LayoutParams menuButtonParams = new RelativeLayout.LayoutParams(
                SdkUtils.dpToPx(context, MENU_BUTTON_WIDTH),
                SdkUtils.dpToPx(context, MENU_BUTTON_HEIGHT));
        menuButtonParams.setMargins(LAYOUT_PADDING_10, LAYOUT_PADDING_0, LAYOUT_PADDING_10, LAYOUT_PADDING_0);
        menuButtonParams.addRule(RelativeLayout.LEFT_OF, BUTTON_CONTROLBAR_CLOSE);
        menuButton.setLayoutParams(menuButtonParams);
        menuButton.setBackgroundDrawable(ResourceDrawables.getStateDrawable(context,
                "normalBrowserMenu", "pressedBrowserMenu", "disabledBrowserMenu"));
        return menuButton;
    }

    private ImageButton createRefreshButton(){
        refreshButton = new ImageButton(context);
        refreshButton.setId(BUTTON_REFRESH);

        RelativeLayout.LayoutParams refreshButtonParams = new RelativeLayout.LayoutParams(
                SdkUtils.dpToPx(context, MENU_BUTTON_WIDTH),
                SdkUtils.dpToPx(context, MENU_BUTTON_HEIGHT));
        refreshButtonParams.setMargins(LAYOUT_PADDING_10, LAYOUT_PADDING_0, LAYOUT_PADDING_10, LAYOUT_PADDING_0);
        refreshButtonParams.addRule(RelativeLayout.RIGHT_OF, BUTTON_FORWARD);
        refreshButton.setLayoutParams(refreshButtonParams);
        refreshButton.setBackgroundDrawable(ResourceDrawables.getStateDrawable(context,
                "normalBrowserRefresh", "pressedBrowserRefresh", "disabledBrowserRefresh"));
        return refreshButton;
    }
    
    /**
     * Spinner shown by onPageStarted and hidden by onPageFinished; its margins are 10 raw pixels
     * on every side.
     */
    private ProgressBar createProgressBar(){
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        progressBar.setId(PROGRESS_BAR);
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
                SdkUtils.dpToPx(context, MENU_BUTTON_WIDTH),
                SdkUtils.dpToPx(context, MENU_BUTTON_HEIGHT));
        progressBarParams.setMargins(LAYOUT_PADDING_10, LAYOUT_PADDING_10, LAYOUT_PADDING_10, LAYOUT_PADDING_10);
        progressBarParams.addRule(RelativeLayout.RIGHT_OF, BUTTON_REFRESH);
        progressBar.setLayoutParams(progressBarParams);
        return progressBar;
    }
    
    private void setupListeners(){
        
        // Only calls onClose; unlike the control-bar close and the back key, it does not move
        // adState.
        closeButton.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
            	if(dismissListener != null){
                    dismissListener.onClose();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
                // Checked again when the runnable runs, since history can change between the click
                // and the post.
                handler.post(new Runnable() {
                    public void run() {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            updateNavButtons();
                        }
                    }
                });
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
                handler.post(new Runnable() {
                    public void run() {
                        if (webView.canGoForward()) {
                            webView.goForward();
                            updateNavButtons();
                        }
                    }
                });
            }
        });

        // The refresh button is disabled by onPageStarted and enabled again by onPageFinished, so
        // reload cannot be clicked while a page loads.
        refreshButton.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
                handler.post(new Runnable() {
                    public void run() {
                        webView.reload();
                    }
                });
            }
        });

        // Each click builds a new popup with a one-row list.
        menuButton.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
                handler.post(new Runnable() {
                    public void run() {
                        LinearLayout linearLayout = new LinearLayout(context);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        linearLayout.setLayoutParams(layoutParams);
                        linearLayout.setBackgroundColor(Color.GRAY);
                        ListView listView = new ListView(context);
                        String[] items = new String[1];
                        items[0] = "open in browser";
                        listView.setAdapter(new MenuAdapter(context, android.R.layout.simple_list_item_1, items));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                // The list has a single entry, so position 0 is the only case.
                                switch (position) {
                                    case 0:
                                        handler.post(new Runnable() {
                                            public void run() {
                                                // Hands the page currently shown to the system as
                                                // ACTION_VIEW, then asks the listener to close this
                                                // dialog.
                                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(webView.getUrl()));
                                                context.startActivity(intent);
                                                
                                                if(dismissListener != null){
                                                    dismissListener.onClose();
                                                }
                                            }
                                        });
                                        break;
                                }
                            }
                        });
                        linearLayout.addView(listView);
                        
                        int location[] = new int[2];
                        // Gets the button's absolute screen coordinates, which showAtLocation
                        // expects.
                        menuButton.getLocationOnScreen(location);
                        
                        PopupWindow popup = new PopupWindow(context);
                        popup.setContentView(linearLayout);
                        popup.setAnimationStyle(android.R.anim.slide_in_left);
                        // Width is 350 raw pixels, not dp.
                        popup.setWidth(350);
                        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        popup.setFocusable(true);
                        // A background drawable lets the focusable popup close on a touch outside
                        // it or on the back key.
                        popup.setBackgroundDrawable(new BitmapDrawable());
                        // The popup is raised by MENU_BUTTON_HEIGHT raw pixels; for a button at y
                        // = 1800 it opens at y = 1740.
                        popup.showAtLocation(menuButton, Gravity.NO_GRAVITY, location[0], location[1]-MENU_BUTTON_HEIGHT);
                        
                    }
                });
            }
       });

        // Does nothing when no dismissListener is set, not even the adState change.
        controlBarCloseButton.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
                if(dismissListener != null){
                	adState.setState(State.RETURN_TO_ADSPACE);
                    dismissListener.onClose();
                    adState.setState(State.NORMAL);
                }
            }
        });

        // Same back-key handling as the constructor's branch for suppressed tracking: acts on
        // release and consumes every key.
        setOnKeyListener(new OnKeyListener()
        {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event)
			{
				if(event.getAction() != KeyEvent.ACTION_DOWN)
				{
					if(keyCode == KeyEvent.KEYCODE_BACK){
						adState.setState(State.RETURN_TO_ADSPACE);
						if(dismissListener != null){
				                dismissListener.onClose();
				            }
						adState.setState(State.NORMAL);
					}
				}
				return true;
			}
        	
        });
    }
    
    /**
     * Rows are forced to 60 raw pixels tall and full width.
     */
    private class MenuAdapter extends ArrayAdapter<String> {

        public MenuAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, Arrays.asList(objects));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // simple_list_item_1 inflates a TextView with id text1, so the lookup finds the row
            // view itself.
            final TextView textView = (TextView) view.findViewById(android.R.id.text1);

            final ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            // Height and width are changed only when layout params are already present.
            if (null != layoutParams) {
                layoutParams.height = 60;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            return view;
        }
    }

	private void createWebView () {
		this.webView = new WebView(context);
		RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// ABOVE keeps the page from being covered by the control bar.
		webViewLayoutParams.addRule(RelativeLayout.ABOVE, CONTROL_BAR_ID);
		this.webView.setLayoutParams(webViewLayoutParams);
		// JavaScript and geolocation are both turned on for any page loaded here.
		this.webView.getSettings().setJavaScriptEnabled(true);
	            this.webView.getSettings().setGeolocationEnabled(true);
		this.webView.setWebChromeClient(new BrowserChromeClient());
		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// http and https pages stay in this web view. Any other scheme is handed to the
				// system as ACTION_VIEW, and dropped when no app takes it. Returning true in both
				// cases stops the web view's own handling.
				if(url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				}
				else {
	               
	                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	                try {
	                    getContext().startActivity(intent);
	                } catch (ActivityNotFoundException ex) {
	                }
	            }       
	            return true;
			}
			
			// Reverses onPageStarted: refresh is enabled again and the spinner hidden, and nav
			// buttons are refreshed since the history may have grown.
			@Override
			public void onPageFinished(WebView view, String url) {
			    super.onPageFinished(view, url);
			    refreshButton.setEnabled(true);
			    progressBar.setVisibility(View.INVISIBLE);
			    updateNavButtons();
			}	

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    super.onPageStarted(view, url, favicon);
			    refreshButton.setEnabled(false);
			    progressBar.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Only calls super, so progress is shown solely by the spinner toggled in the WebViewClient.
	 */
	private class BrowserChromeClient extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}
	
	/**
	 * Only stores the flag; the bar is shown or hidden at the next updateControlBar, run by
	 * showUrl.
	 */
	public void setControlBarVisible(boolean controlBarVisible) {
		this.controlBarVisible = controlBarVisible;
	}
	public void setViewListener(Lifecycle listener){
		viewListener = listener;
	}


    private void onShown() {
        if(!suppressTracking){
			NetworkActivityCounter.getInstance().acquire();
		}
        if(viewListener != null){
                viewListener.onStart();
        }
    }

    /**
     * Runs from dismiss, so every dismiss call releases the counter once, even when the dialog is
     * already gone.
     */
    private void onHidden() {
        if(!suppressTracking)
		{
        	NetworkActivityCounter.getInstance().release();
        }
        if(viewListener != null){
                viewListener.onStop();
        }

    }
    /**
     * Sets the listener that is responsable for
     * handling close event trigered by the user.
     *
     * It will give the listener control and notify dismiss event
     *
     *
     * @param listener
     */
    public void setDismissListener(DismissCallback listener) {
        dismissListener = listener;
    }

    /**
     * With a listener, onDialogDismissed comes before the window is removed and onDismiss after;
     * onHidden runs in both branches.
     */
    @Override
    public void dismiss()
    {
        if(dismissListener != null){
            dismissListener.onDialogDismissed(this);
            super.dismiss();
            dismissListener.onDismiss(this);
        }else{
            super.dismiss();
        }
        onHidden();

    }

    /**
     * Pending posts and listeners are cleared before dismiss, so dismiss takes the no-listener
     * branch and onHidden sends no onStop. The web view is cut loose from its clients and pointed
     * at about:blank.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        setOnDismissListener(null);
        dismissListener = null;
        viewListener = null;
        if(webView!=null){
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.loadUrl("about:blank");
        }
        this.dismiss();
        adState = null;
    }
    
    
    /**
     * Must be called before the back key or the control-bar close is used, since both dereference
     * adState.
     */
    public void setAdState(AdStateMachine adState)
    {
    	this.adState = adState;
    }

}
