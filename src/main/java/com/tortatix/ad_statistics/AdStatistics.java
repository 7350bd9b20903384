package com.tortatix.ad_statistics;

/**
 * Holds the event tracker that the SDK config task builds; null until then.
 */
public class AdStatistics {
    private static final AdStatistics instance = new AdStatistics();

    private AdEventTracker tracker;

    public static AdStatistics getInstance() {
        return instance;
    }

    public void setTracker(AdEventTracker tracker) {
        this.tracker = tracker;
    }

    public AdEventTracker getTracker() {
        return tracker;
    }
}
