// Stand-in for the Smart AdServer SDK's banner view (com.smartadserver.android.library.SASBannerView).
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerView extends SASAdView {

    public SASBannerView(Context context) {
        super(context);
    }
}
