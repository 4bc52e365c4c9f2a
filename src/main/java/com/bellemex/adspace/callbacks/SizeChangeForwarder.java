/*
 * Forwards each size-change callback to the controller's position-changed notification, passing
 * both ints through in the same order.
 */
package com.bellemex.adspace.callbacks;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.internal.callback.SizeListener;

public class SizeChangeForwarder implements SizeListener {
    private AdSpaceController adSpace;

    public SizeChangeForwarder( AdSpaceController adSpace ) {
        this.adSpace = adSpace;
    }

    @Override
    public void onSizeChanged( int x, int y ) {
        adSpace.notifyPositionChanged( x, y );
    }
}
