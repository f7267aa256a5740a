// Stand-in for the ad network wrapper (Facebook and AdMob ads, privacy page): ad networks are not
// rebuilt. Native ad loads report that no ad is available, banners and interstitials show nothing,
// and the privacy policy opens in the browser.
package com.wrapper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

public class Promo {
    public static NativeAdsManager adsManager;
    private final Context context;

    public Promo(Context context) {
        this.context = context;
    }

    public void loadFBAdManager(int count, NativeAdsManager.Listener listener) {
        adsManager = new NativeAdsManager();
        adsManager.setListener(listener);
        adsManager.loadAds();
    }

    /** The ad's layout, left empty: there is no ad content to bind. */
    public View getFBNativeView(NativeAd nativeAd, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /** No banner is served, so the container stays empty. */
    public void loadAdmobBannerNative(ViewGroup container) {
    }

    /** No interstitial is served, so none is ever shown. */
    public void loadAdmobInterstitial() {
    }

    /** No interstitial is served, so none is ever shown. */
    public void loadFBInterstitialAd() {
    }

    public void showPrivacyPolicy(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
