// Stand-in for the Xiaomi ad SDK's reward-video loader: every load delivers a new ad on the main looper.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdRewardVideo {

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }

    public MMAdRewardVideo(Context context, String adUnitId) {
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onRewardVideoAdLoaded(new MMRewardVideoAd()));
    }
}
