/*
 * Drops a new page down from above the screen over 350 ms while the current page stays still. Both
 * views use hardware layers during the animation. When it ends or is cancelled, they go back to no
 * layer, and the outgoing fragment is hidden if its page still has an activity. Nothing runs when
 * either page has no view.
 */
package com.melneto.appdeck;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.view.Display;
import android.view.View;

public class SlideInFromTop {
	
	PageFragment fromPage;
	PageFragment toPage;
	
	public SlideInFromTop(PageFragment _fromPage, PageFragment _toPage)
	{
		fromPage = _fromPage;
		toPage = _toPage;
	}

	public void runTransition()
	{        
        final View fromView = fromPage.getView();
        final View toView = toPage.getView();

        if (fromView == null || toView == null)
            return;

        // Hardware layers during the slide. Cancel and end both reset them to none and run the
        // same transaction on the outgoing page.
        int layerType = View.LAYER_TYPE_HARDWARE;

        fromView.setLayerType(layerType, null);
        toView.setLayerType(layerType, null);
        
    	AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(new AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) {

                if (fromView == null || toView == null)
                    return;

                int layerType = View.LAYER_TYPE_NONE;
                fromView.setLayerType(layerType, null);
                toView.setLayerType(layerType, null);

                // Without an activity there is no fragment manager to hide the outgoing page with,
                // so it stays shown.
                if (fromPage != null && fromPage.activity != null) {
                    fromPage.activity.getSupportFragmentManager().beginTransaction().hide(fromPage).commit();
                }
            }

            @Override
            public void onAnimationEnd(Animator arg0) {

                if (fromView == null || toView == null)
                    return;

                int layerType = View.LAYER_TYPE_NONE;
                fromView.setLayerType(layerType, null);
                toView.setLayerType(layerType, null);

                if (fromPage != null && fromPage.activity != null) {
                    fromPage.activity.getSupportFragmentManager().beginTransaction().hide(fromPage).commit();
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }

        });

        Display display = fromPage.activity.getWindowManager().getDefaultDisplay();  
        Point size = new Point();
        display.getSize(size);
        // Example: a height of 1920 moves toView from -1920, fully above the screen, down to 0.
        // fromView is never moved, only given and cleared of its layer.
        int height = size.y;
        
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(toView, "translationY", -height, 0);
        
        // The set holds one animator, so its end and cancel callbacks follow toView's slide alone.
        animSet.playTogether(anim2);
        
        animSet.setInterpolator(new android.support.v4.view.b.a_2());
        animSet.setDuration(350).start();
	}
}
