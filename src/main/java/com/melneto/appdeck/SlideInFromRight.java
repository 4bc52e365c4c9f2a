/*
 * Slides a new page in from the right edge over 350 ms while the current page shifts left by a
 * third of the screen width. Hardware layers are on only while the animation runs. When it ends or
 * is cancelled, the outgoing fragment is hidden rather than removed, so it stays in the fragment
 * manager. Nothing runs if either page lacks a view.
 */
package com.melneto.appdeck;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.view.Display;
import android.view.View;

public class SlideInFromRight {
	
	PageFragment fromPage;
	PageFragment toPage;
	
	public SlideInFromRight(PageFragment _fromPage, PageFragment _toPage)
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

        // Hardware layers for the animation only. Both listener paths reset them to none, so
        // change the two together.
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

                // Hiding needs the outgoing page's activity for its fragment manager; without one,
                // no hide transaction is committed.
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

        // The distances come from the display's full width, not from the views' own widths.
        Display display = fromPage.activity.getWindowManager().getDefaultDisplay();  
        Point size = new Point();
        display.getSize(size);
        // Example: with a width of 1080, fromView moves from 0 to -360 and toView moves from 1080
        // to 0, so the old page ends shifted left by a third.
        float width = size.x;
        
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(fromView, "translationX", 0, -width/3);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(toView, "translationX", width, 0);
        
        animSet.playTogether(anim1, anim2);
        
        animSet.setInterpolator(new android.support.v4.view.b.b());
        // Starts at once, with the 350 ms from setDuration applied to both animators.
        animSet.setDuration(350).start();
	}
}
