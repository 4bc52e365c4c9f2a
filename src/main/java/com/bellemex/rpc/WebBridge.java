/*
 * Hosts a hidden WebView that loads the bundled asset page and carries messages both ways: the
 * page calls message() through the "sdk" interface to reach the dispatcher, and evaluate() runs
 * scripts in the page. Scripts given to evaluate before the first onPageFinished are queued and
 * flushed in order, then later ones run directly; the ready flag and the queue are guarded by the
 * WebBridge monitor. Every script runs on the main thread, and its result goes to the listener,
 * through evaluateJavascript's callback from KitKat on or through the adController interface
 * before it.
 */
package com.bellemex.rpc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellemex.internal.logging.SdkLogger;
import com.bellemex.internal.logging.SdkLoggerFactory;
import com.bellemex.internal.rpc.dispatch.RemoteObjectDispatcher;

public class WebBridge {
    private WebView webView;
    private final SdkLogger logger = SdkLoggerFactory.getLogger(getClass());
    /**
     * Set once the first page load finishes; until then evaluate queues scripts in
     * pendingMessages.
     */
    private boolean ready = false;
    private final MessageQueue pendingMessages;
    private final MessageListener listener;
    private final RemoteObjectDispatcher dispatcher;

    /**
     * Creates the WebView and starts loading at once, so this must run where a WebView may be
     * created, normally the main thread.
     */
    public WebBridge(Context context, MessageListener listener, RemoteObjectDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
        pendingMessages = new MessageQueue();
        setupWebView(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupWebView(Context context) {
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // remote debugging only for a debuggable build of the app
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                WebView.setWebContentsDebuggingEnabled(true);
        } else {
            // Before KitKat there is no evaluateJavascript, so runJavascript's results come back
            // through this "adController" object, which calls the listener.
            AdControllerBridge adControllerBridge = new AdControllerBridge(listener);
            webView.addJavascriptInterface(adControllerBridge, "adController");
        }

        // interfaces are injected on the next page load, so "sdk" is added before loading
        webView.addJavascriptInterface(this, "sdk");
        // PageClient sets ready after flushing the queue and keeps navigation to the bundled
        // assets.
        webView.setWebViewClient(new PageClient());

        // Loading is asynchronous; scripts sent before it finishes wait in pendingMessages.
        webView.loadUrl("file:///android_asset/index.html");
    }

    /**
     * The page's way in: a request for the dispatcher's remote objects.
     */
    @JavascriptInterface
    public void message(String json) {
        // Passes the raw JSON text to the dispatcher unchanged. This runs on the WebView's
        // interface thread, not the main thread, so replies may call evaluate from there.
        dispatcher.receive(json);
    }

    /**
     * Callable from any thread; holding the monitor keeps a script from slipping between the flush
     * loop and the setting of ready.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public synchronized void evaluate(final String script) {
        logger.info("evaluate called {}", script);
        if (ready)
            runJavascript(script);
        else
            pendingMessages.enqueue(script);
    }

    private class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning true stops the WebView from following any link by itself: asset URLs are
         * loaded again explicitly, and all other URLs are dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // the bridge page has the sdk interface and file access: it loads no other site
            if (url.startsWith("file:///android_asset/"))
                view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // flush scripts queued before the page finished loading; evaluate waits for the
            // flush, so no script is queued after it
            synchronized (WebBridge.this) {
                // Queued scripts run in the order evaluate received them. runJavascript only
                // posts, so the lock is held briefly, and later page loads find the queue empty
                // and ready already set.
                while (pendingMessages.hasPending()) {
                    runJavascript(pendingMessages.dequeue());
                }
                ready = true;
            }
        }
    }

    /**
     * Posts to the main looper because WebView calls belong on the main thread, so the script runs
     * after this returns.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void runJavascript(final String script) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // The script becomes the argument of adController.onData, and adding '' turns
                    // its value into a string; for example, 1+1 arrives as "2".
                    webView.loadUrl("javascript:adController.onData(" + script + " + '')");
                }
                else
                    webView.evaluateJavascript(script, new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            deliver((String) value);
                        }

                        public void deliver(String value) {
                            listener.onMessage(value);
                        }
                    });
            }
        });
    }

    /**
     * Registered as "adController" before KitKat; onData forwards each value to the bridge's
     * listener.
     */
    private class AdControllerBridge {
        private MessageListener listener;

        public AdControllerBridge(MessageListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void onData(String value) {
            listener.onMessage(value);
        }
    }
}
