// Stand-in for the InMobi SDK's banner listener (com.inmobi.monetization.a_2, obfuscated name).
package com.inmobi.monetization;

import java.util.Map;

public interface a_2 {

    void onShowBannerScreen(IMBanner banner);

    void onBannerRequestFailed(IMBanner banner, b error);

    void onBannerRequestSucceeded(IMBanner banner);

    void onBannerInteraction(IMBanner banner, Map<String, String> params);

    void onLeaveApplication(IMBanner banner);

    void onDismissBannerScreen(IMBanner banner);
}
