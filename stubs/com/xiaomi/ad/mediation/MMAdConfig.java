// Stand-in for the Xiaomi ad SDK's ad request settings.
package com.xiaomi.ad.mediation;

import android.app.Activity;

public class MMAdConfig {

    public static class Orientation {
        public static final int ORIENTATION_VERTICAL = 1;
    }

    public boolean supportDeeplink;
    public int imageHeight;
    public int imageWidth;
    public int viewWidth;
    public int viewHeight;
    public int interstitialOrientation;

    private Activity insertActivity;
    private Activity rewardVideoActivity;

    public void setInsertActivity(Activity activity) {
        insertActivity = activity;
    }

    public void setRewardVideoActivity(Activity activity) {
        rewardVideoActivity = activity;
    }
}
