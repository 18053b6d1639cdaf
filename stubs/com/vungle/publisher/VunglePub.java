// Stand-in for the Vungle ad SDK (an ad service that can't be had here): an ad is always available
// and "plays" by telling the listener that it started and ended.
package com.vungle.publisher;

public class VunglePub {

    private static final VunglePub instance = new VunglePub();

    private EventListener listener;

    public static VunglePub getInstance() {
        return instance;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public boolean isCachedAdAvailable() {
        return true;
    }

    /**
     * Reports the start and end at once without showing a video, unlike the real SDK.
     */
    public void playAd() {
        listener.onAdStart();
        listener.onAdEnd(false);
    }
}
