/*
 * Moves an ad space's view switcher into a splash dialog and tracks the dialog's life.
 * createDialog marks the state machine as moving, configures and sizes the dialog and web view,
 * reloads the ad tag and returns the dialog unshown. DialogEventListener shows the dialog when the
 * web view completes and sets the state back to NORMAL. DialogLifecycleListener reports the
 * dialog's start and stop, and on stop hands the views back to the controller.
 */
package com.bellemex.adspace.helpers;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.bellemex.AdResponse;
import com.bellemex.AdStateMachine;
import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.state.AdBounds;
import com.bellemex.internal.callback.Completable;
import com.bellemex.internal.callback.Playable;
import com.bellemex.internal.model.Dimensions;
import com.bellemex.internal.mraid.MraidBridge;
import com.bellemex.internal.views.AdWebView;
import com.bellemex.internal.views.SplashDialog;

public class AdDialogHelper {
    private final AdSpaceController adSpace;
    private final ViewSwitcher viewSwitcher;
    /**
     * Set to MOVING_TO_DIALOG by createDialog, and back to NORMAL only after the dialog has been
     * shown.
     */
    private AdStateMachine tracker;

    private SplashDialog dialog;

    public AdDialogHelper(AdSpaceController adSpace, ViewSwitcher viewSwitcher, AdStateMachine adStateMachine ) {
        this.adSpace = adSpace;
        this.viewSwitcher = viewSwitcher;
        this.tracker = adStateMachine;
    }

    public SplashDialog createDialog() {
        tracker.setState(AdStateMachine.State.MOVING_TO_DIALOG);

        adSpace.removeViewSwitcher( viewSwitcher );

        dialog = new SplashDialog( adSpace.getContext() );

        AdResponse response = adSpace.getState().getAd();
        // Auto dismissal is on only when the response has no content object.
        dialog.setAutoDismiss( !response.hasContentObject() );
        // Show time is multiplied by 1000, so a show time of 5 passes 5000 to setTimeout.
        dialog.setTimeout( response.getShowTime() * 1000 );
        dialog.setListener(  new DialogLifecycleListener( adSpace ) );
        dialog.setDismissable( true );

        // The dialog is as high as the screen.
        int height = Integer.parseInt( adSpace.getState().getConfig().getScreenHeight() );
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        viewSwitcher.setLayoutParams( params );

        AdWebView adWebView = adSpace.getPrimaryWebView();
        adWebView.setLayoutParams( params );
        // The splash can be closed at once with the close button.
        adWebView.setClosable( true );

        adWebView.getWSWebView().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // reload the HTML into the web view
        adWebView.getWSWebView().loadDataWithBaseURL( "http://adengine.example", adSpace.getState().getTag(), "text/html", "utf-8", "about:blank" );

        final Dimensions dims = adSpace.getState().getDimensions();
        adSpace.applyViewSize( dims );
        adSpace.requestLayoutAll();

        adSpace.notifyAnimStarted();
        // Like every notify call in this class, the coordinates go y first, then x, both read from
        // the stored bounds.
        adSpace.notifyCollapse( dims.getWidth(), dims.getHeight(), adSpace.getState().getBounds().getY(), adSpace.getState().getBounds().getX() );

        // remove the ad from it's parent
        removeFromParent();

        // Must come after removeFromParent, because Android rejects adding a view that still has a
        // parent.
        dialog.setContentView( viewSwitcher );

        // If the web view loads, we shall show the dialog.
        adWebView.getWSWebView().setWSWebViewEventListener( new DialogEventListener() );

        adWebView.getWSWebView().setModalViewEventListener( adSpace.createModalListener() );

        return dialog;
    }

    /**
     * Does nothing when the switcher has no parent. Otherwise the parent is cast to ViewGroup and
     * the switcher is removed from it.
     */
    protected void removeFromParent() {
        if ((viewSwitcher.getParent() != null)) {
            ((ViewGroup) viewSwitcher.getParent()).removeView(viewSwitcher);
        }
    }

    private class DialogEventListener implements Completable {

        @Override
        public void onComplete() {
            if ( dialog != null ) {
                // All steps share one try, so if one throws, the later steps are skipped silently.
                // A failure in show() leaves the state at MOVING_TO_DIALOG, and one in
                // updateCloseButton leaves the delayed action unflushed.
                try {
                    dialog.show();
                    tracker.setState(AdStateMachine.State.NORMAL);

                    dialog.setDismissable( false );

                    // Change webview type
                    final AdWebView wsWebView = adSpace.getPrimaryWebView();
                    wsWebView.getWSWebView().setMraidPlacementType( MraidBridge.PlacementType.INTERSTITIAL );
                    wsWebView.updateCloseButton();

                    // flush the queued up action
                    adSpace.handleDelayedAction();

                    // fire the dialog show event
                    Dimensions dims = adSpace.getState().getDimensions();
                    AdBounds bounds = adSpace.getState().getBounds();
                    adSpace.notifyMove( dims.getWidth(), dims.getHeight(), bounds.getY(), bounds.getX() );
                    adSpace.notifyAnimEnded();

                    // re-dispatch the mraid event
                    if ( wsWebView.getWSWebView().getWSMraid() != null && adSpace.getMraidController() != null ) {
                        wsWebView.getWSWebView().setMraidCurrentPosition( adSpace.getAdSpace() );
                        wsWebView.getWSWebView().setMraidDefaultPosition( adSpace.getAdSpace() );
                        wsWebView.getWSWebView().updateMraidSize();
                    }

                } catch ( Exception e ) {
                    // Skip the view operation if construction causes a problem
                }
            }
        }

        @Override
        public void onResult(String adId, String data) {
            adSpace.postMessage( adId, data );
        }

    }

    /**
     * Holds its own controller reference, which shadows the outer field; createDialog passes in
     * the same controller.
     */
    private class DialogLifecycleListener implements Playable {
        private AdSpaceController adSpace;

        public DialogLifecycleListener( AdSpaceController adSpace) {
            this.adSpace = adSpace;
        }

        @Override
        public void start() {
            // On start, the ad is reported opened, then its out animation starts, then the bounds
            // change is sent with y before x.
            adSpace.notifyAdOpened();
            adSpace.notifyAnimOutStarted();

            Dimensions dims = adSpace.getState().getDimensions();
            AdBounds bounds = adSpace.getState().getBounds();
            adSpace.notifyBoundsChanged( dims.getWidth(), dims.getHeight(), bounds.getY(), bounds.getX() );
        }

        @Override
        public void stop() {
            final Dimensions dims = adSpace.getState().getDimensions();
            final AdBounds bounds = adSpace.getState().getBounds();
            // On stop, expand is reported first, then the out animation ends and the ad is hidden,
            // all before the views are rebuilt.
            adSpace.notifyExpand( dims.getWidth(), dims.getHeight(), bounds.getY(), bounds.getX() );

            adSpace.notifyAnimOutEnded();
            adSpace.notifyAdHidden();

            // The switcher leaves the dialog's content before createViews runs.
            removeFromParent();
            adSpace.createViews();

        }
    }
}
