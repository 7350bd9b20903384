package com.tortatix.ad_statistics;

/**
 * Hands the advertising-id lookup's end to a listener; no listener is set in this app.
 */
public class WMAD {
    private static final WMAD instance = new WMAD();

    private AdIdListener adIdListener;

    public static WMAD getInstance() {
        return instance;
    }

    public AdIdListener getAdIdListener() {
        return adIdListener;
    }

    public interface AdIdListener {
        void onAdIdReady();
    }
}
