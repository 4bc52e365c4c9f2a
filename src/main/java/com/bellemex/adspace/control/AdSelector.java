package com.bellemex.adspace.control;

import com.bellemex.AdResponse;

/**
 * Selects the next valid ad response from the queue.
 */
public class AdSelector {
    private AdQueue queue;

    public AdSelector(AdQueue queue) {
        this.queue = queue;
    }

    /**
     * Returns the next valid ad response from the queue.
     */
    public AdResponse nextValid() {
        // Discards ads until isUsable accepts one, returning null once the queue runs dry.
        AdResponse ad = queue.poll();
        while (ad != null && !isUsable(ad)) {
            ad = queue.poll();
        }
        return ad;
    }

    /**
     * An ad is accepted when either time is negative, or when no more than ttl seconds have passed
     * since it was loaded. With ttl 30, that window is 30000 ms.
     */
    private boolean isUsable(AdResponse ad) {
        return hasInvalidTimes(ad) || isWithinTtl(ad);
    }

    private boolean hasInvalidTimes(AdResponse ad) {
        return ad.getLoadedAt() < 0L || ad.getTtl() < 0L;
    }

    private boolean isWithinTtl(AdResponse ad) {
        long now = System.currentTimeMillis();
        long expiry = ad.getTtl() * 1000L;
        return now - ad.getLoadedAt() <= expiry;
    }
}
