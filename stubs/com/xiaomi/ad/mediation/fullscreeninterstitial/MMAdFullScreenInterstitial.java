// Stand-in for the Xiaomi ad SDK's interstitial loader: every load delivers a new ad on the main looper.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdFullScreenInterstitial {

    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);

        void onFullScreenInterstitialAdLoadError(MMAdError error);
    }

    public MMAdFullScreenInterstitial(Context context, String adUnitId) {
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, FullScreenInterstitialAdListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd()));
    }
}
