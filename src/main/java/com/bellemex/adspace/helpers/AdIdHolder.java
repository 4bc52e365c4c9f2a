/*
 * Mutable holder for one ad id, seeded from the request id given at construction.
 */
package com.bellemex.adspace.helpers;

public class AdIdHolder {
    private String adId;

    public AdIdHolder( String requestId ) {
        this.adId = requestId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId( String adId ) {
        this.adId = adId;
    }
}
