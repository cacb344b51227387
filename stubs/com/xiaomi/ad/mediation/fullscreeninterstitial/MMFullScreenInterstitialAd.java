// Stand-in for a loaded Xiaomi video interstitial: showing it reports shown, video complete, then closed,
// on the main looper.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MMFullScreenInterstitialAd {

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int errorCode, String errorMessage);

        void onAdClicked(MMFullScreenInterstitialAd ad);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenInterstitialAdInteractionListener listener;

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, this stub displays nothing and ignores the activity; it only posts
     * shown, video complete and closed in that order, and never skip, click or render failure.
     */
    public void showAd(Activity activity) {
        handler.post(() -> {
            if (listener != null) listener.onAdShown(this);
        });
        handler.post(() -> {
            if (listener != null) listener.onAdVideoComplete(this);
        });
        handler.post(() -> {
            if (listener != null) listener.onAdClosed(this);
        });
    }

    public void onDestroy() {
        listener = null;
    }
}
