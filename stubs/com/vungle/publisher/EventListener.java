// Stand-in for the Vungle ad SDK's EventListener (an ad service that can't be had here).
package com.vungle.publisher;

public interface EventListener {

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onAdEnd(boolean wasCallToActionClicked);

    void onCachedAdAvailable();
}
