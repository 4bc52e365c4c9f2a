/*
 * Builds a vertical list holding one SASBannerView for each id that
 * AdapterRegistry.getSupportedIds returns. Once a view is laid out, it creates that id's adapter
 * and asks the adapter to load a banner into the view. The callback given to the adapter only
 * logs, under the tag MediationExample. After loadAd, the adapter's view, when it has one, is
 * added into its banner view.
 */
package com.example.mediation;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.mediation.AdapterInterface;
import com.smartadserver.android.library.mediation.AdapterRegistry;

import java.util.HashMap;

/**
 * Puts a SASBannerView on screen for each adapter the registry supports and loads a banner into it
 * through that adapter, printing what the adapter's callback hears.
 */
public class MediationExampleActivity extends Activity {

    private static final String TAG = "MediationExample";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
        // The id is final so the posted Runnable below can capture it.
        for (final int id : AdapterRegistry.getSupportedIds()) {
            final SASBannerView bannerView = new SASBannerView(this);
            // Full width and 300 pixels high, so each adapter sees a real size once layout has
            // run.
            layout.addView(bannerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
            // The adapters size their banner by the view's size, so they load once it is laid out.
            bannerView.post(new Runnable() {
                @Override
                public void run() {
                    load(bannerView, id);
                }
            });
        }
    }

    /**
     * Runs on the main thread from the posted Runnable, once for each supported id.
     */
    private void load(SASBannerView bannerView, final int sdkId) {
        AdapterInterface adapter;
        try {
            // The adapter class needs a public no-argument constructor. Any exception, including a
            // null class, is logged and leaves that banner view empty while the other ids still
            // load.
            adapter = AdapterRegistry.getAdapterClass(sdkId).getConstructor().newInstance();
        } catch (Exception e) {
            Log.e(TAG, "adapter " + sdkId, e);
            return;
        }
        // Both keys get the same value built from the id: id 3 gives "example-3".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("APID", "example-" + sdkId);
        params.put("appID", "example-" + sdkId);
        adapter.loadAd(bannerView, params, new AdapterInterface.AdapterCallback() {
            @Override
            public void onFailure(String error) {
                Log.i(TAG, sdkId + " failure: " + error);
            }

            @Override
            public boolean shouldShow() {
                // Returning true answers yes on every load.
                Log.i(TAG, sdkId + " loaded");
                return true;
            }

            @Override
            public void onInteraction() {
                Log.i(TAG, sdkId + " interaction");
            }
        });
        // Read right after loadAd. When it is null, nothing is added to the banner view.
        View view = adapter.getView();
        if (view != null) {
            bannerView.addView(view);
        }
    }
}
