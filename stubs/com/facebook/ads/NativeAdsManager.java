// Stand-in for the Facebook Audience Network ad SDK: the ad network is not rebuilt. Every load
// reports on the main thread, as the real SDK does, that no ad is available.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        final Listener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onAdError(AdError.NO_FILL);
                }
            });
        }
    }

    /** No ad is ever loaded, so there is none to hand out. */
    public NativeAd nextNativeAd() {
        return null;
    }
}
