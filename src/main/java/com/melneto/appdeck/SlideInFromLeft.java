/*
 * Slides the incoming page's view in from a third of the screen width on the left while the
 * outgoing view slides off to the right, both over 350 ms. When the animation starts, the incoming
 * fragment is shown. When it ends or is cancelled, the layers are reset, the outgoing fragment is
 * removed and the incoming page is set active. Nothing runs if either page has no view.
 */
package com.melneto.appdeck;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.view.Display;
import android.view.View;

public class SlideInFromLeft {
	
	PageFragment fromPage;
	PageFragment toPage;
	
	public SlideInFromLeft(PageFragment _fromPage, PageFragment _toPage)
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
        
		// Hardware layers, so both views are drawn from cached layers for the whole
		// animation and each frame only moves them.
		int layerType = View.LAYER_TYPE_HARDWARE;
		
        fromView.setLayerType(layerType, null);
        toView.setLayerType(layerType, null);

        AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(new AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) {

                if (fromView == null || toView == null)
                    return;
                
				// Cancel and end run the same cleanup, so a cut-short
				// transition leaves both views as a finished one would.
				int layerType = View.LAYER_TYPE_NONE;
				fromView.setLayerType(layerType, null);
				toView.setLayerType(layerType, null);

				if (toPage != null && toPage.activity != null)
                {
					// Unlike the right and top slides, the outgoing fragment is removed rather
					// than hidden, and only when the incoming page still has an activity.
					toPage.activity.getSupportFragmentManager().beginTransaction().remove(fromPage).commit();
					toPage.setActive(true);
                }
            }

            @Override
            public void onAnimationEnd(Animator arg0) {

                if (fromView == null || toView == null)
                    return;

                int layerType = View.LAYER_TYPE_NONE;
                fromView.setLayerType(layerType, null);
                toView.setLayerType(layerType, null);

                if (toPage != null && toPage.activity != null)
                {
                    toPage.activity.getSupportFragmentManager().beginTransaction().remove(fromPage).commit();
                    toPage.setActive(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
				// The incoming fragment is shown by a transaction committed at animation start, so
				// it is visible while it slides.
				toPage.activity.getSupportFragmentManager().beginTransaction().show(toPage).commit();
            }

        });

        Display display = fromPage.activity.getWindowManager().getDefaultDisplay();  
        Point size = new Point();
        display.getSize(size);
        // Example: on a 1080-pixel-wide display, toView moves from -360 to 0 while fromView moves
        // from 0 to 1080, ending fully off the right edge.
        float width = size.x;

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(toView, "translationX", -width/3, 0);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(fromView, "translationX", 0, width);

        animSet.playTogether(anim1, anim2);
        
        animSet.setInterpolator(new android.support.v4.view.b.a_2());
        // setDuration returns the set, so start runs with 350 ms applied to both animators.
        animSet.setDuration(350).start();
	}
}
