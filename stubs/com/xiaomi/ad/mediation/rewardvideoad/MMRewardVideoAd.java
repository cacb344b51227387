// Stand-in for a loaded Xiaomi reward video: showing it plays to the end and rewards, on the main looper.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdError;

import java.util.function.Consumer;

public class MMRewardVideoAd {

    public interface RewardVideoAdInteractionListener {
        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdShown(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoSkipped(MMRewardVideoAd ad);

        void onAdVideoComplete(MMRewardVideoAd ad);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardVideoAdInteractionListener listener;

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, this stub displays nothing and ignores the activity; it posts shown,
     * complete, reward and closed in order, and never error, skip or click.
     */
    public void showAd(Activity activity) {
        post(l -> l.onAdShown(this));
        post(l -> l.onAdVideoComplete(this));
        post(l -> l.onAdReward(this, new MMAdReward()));
        post(l -> l.onAdClosed(this));
    }

    public void destroy() {
        listener = null;
    }

    private void post(Consumer<RewardVideoAdInteractionListener> callback) {
        handler.post(() -> {
            if (listener != null) callback.accept(listener);
        });
    }
}
