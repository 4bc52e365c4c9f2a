/*
 * Closes the expand popup on a click, with RETURN_TO_ADSPACE set before the close and NORMAL
 * after; popup must be assigned before any click.
 */
package com.bellemex.internal.mraid;

import android.view.View;

import com.bellemex.AdStateMachine;

class CloseButtonClickListener implements View.OnClickListener {

	ExpandPopup popup;

	@Override
	public void onClick(View v) {
		popup.expandStateListener.setState(AdStateMachine.State.RETURN_TO_ADSPACE);
		popup.close();
		popup.expandStateListener.setState(AdStateMachine.State.NORMAL);
	}

}
