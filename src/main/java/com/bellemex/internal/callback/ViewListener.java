/*
 * Receives show, hide and visibility-change notifications for a view.
 */
package com.bellemex.internal.callback;

public interface ViewListener {

    void onShow();

    void onHide();

    void onVisibilityChanged(boolean visible);

}
