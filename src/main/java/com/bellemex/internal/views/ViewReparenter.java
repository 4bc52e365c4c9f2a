package com.bellemex.internal.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Removes the passed view from its current parent 
 *  
 * 
 */
public class ViewReparenter {

	/**
	 * Remove the view from current parent and add it to the passed layout 
	 * @param mraidView
	 * @param parentLayout
	 * @param context
	 * @param rootLayoutParams 
	 */
    public void moveToLayout(View mraidView, RelativeLayout parentLayout, Context context, ViewGroup.LayoutParams rootLayoutParams) {
		ViewGroup parent = (ViewGroup) mraidView.getParent();
		
		// A view without a parent is left untouched, not added. A moved view takes rootLayoutParams
		// in parentLayout.
		if (parent!=null) {
			parent.removeView(mraidView);	
			parentLayout.addView(mraidView, rootLayoutParams);
		}
	}
    
}
