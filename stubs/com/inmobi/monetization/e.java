// Stand-in for the InMobi SDK's interstitial listener (com.inmobi.monetization.e, obfuscated name).
package com.inmobi.monetization;

import java.util.Map;

public interface e {

    void onInterstitialLoaded(d interstitial);

    void onInterstitialFailed(d interstitial, b error);

    void onInterstitialInteraction(d interstitial, Map<String, String> params);

    void onLeaveApplication(d interstitial);

    void onShowInterstitialScreen(d interstitial);

    void onDismissInterstitialScreen(d interstitial);
}
