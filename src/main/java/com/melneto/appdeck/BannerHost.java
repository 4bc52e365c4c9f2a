package com.melneto.appdeck;

/**
 * The activity whose banner container shows the banners, and the refresh interval used when a
 * banner's config gives none.
 */
public class BannerHost {

    public AppDeckActivity host;
    public long defaultTimeBetweenBannerRefresh;

    public BannerHost(AppDeckActivity _host, long _defaultTimeBetweenBannerRefresh)
    {
        host = _host;
        defaultTimeBetweenBannerRefresh = _defaultTimeBetweenBannerRefresh;
    }
}
