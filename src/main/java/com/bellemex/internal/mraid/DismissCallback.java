/*
 * Dismiss listener for the browser dialog, adding close and dismissal callbacks.
 */
package com.bellemex.internal.mraid;

import android.content.DialogInterface;

public interface DismissCallback extends DialogInterface.OnDismissListener {

	void onClose();

	void onDialogDismissed(DialogInterface dialog);
}
