/*
 * Hosts the Unity player view in an Android activity and exposes public methods that Unity scripts
 * call for login, exit and ads, with results sent back through UnityPlayer.UnitySendMessage. A
 * successful login starts ad SDK initialisation, whose success callback loads one interstitial and
 * one rewarded video. The ad fields are shared state: load callbacks fill them, the Has methods
 * read them, the Show methods consume them and interaction callbacks clear them. The remaining
 * lifecycle, input and configuration callbacks are forwarded to the player, and the multi-window
 * setting decides which pair of callbacks pauses and resumes it.
 */
package com.unity3d.player;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/**
 * Implements IUnityPlayerLifecycleEvents so that the UnityPlayer built in onCreate can report
 * unload and quit back to this activity.
 */
public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {

    //广告SDK的AppId
    private static final String AD_APP_ID = "YOUR_AD_APP_ID";

    /**
     * Created in onCreate and used by every lifecycle and input override below, so those overrides
     * rely on onCreate having run first.
     */
    protected UnityPlayer mUnityPlayer;
    private String TAG = "JoinNumber";

    @Override
    protected void onCreate(Bundle bundle) {
        // Window features must be requested before content is set, so this call has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        // Passes the "unity" extra through the overridable hook and writes the result back into
        // the intent before the player is constructed.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    /**
     * Delegates to requestPhoneState, so a prompt appears only when READ_PHONE_STATE is not yet
     * granted.
     */
    public void AlertUserAgreement() {
        requestPhoneState();
    }

    //初始化SDK
    private void initMiMoNewSdk() {
        // Debug and staging are both off. Only the onSuccess callback starts ad loading, so if
        // config init fails no ad is ever loaded and Unity receives no message about it.
        MiMoNewSdk.init(UnityPlayer.currentActivity, AD_APP_ID, "数字行动", new MIMOAdSdkConfig.Builder()
                .setDebug(false)
                .setStaging(false)
                .build(), new IMediationConfigInitListener() {
            @Override
            public void onSuccess() {
                MLog.d("Demo", "mediation config init success");
                Log.i(TAG, "onSuccess: ");
                // Both loads start together, and each fills its own field when its load callback
                // arrives.
                LoadInterstitial();
                LoadRewardVideo();
            }

            @Override
            public void onFailed(int code) {
                MLog.d("Demo", "mediation config init failed" + code);
                Log.i(TAG, "onFailed: ");
            }
        });
    }

    //检查并申请权限
    public void requestPhoneState() {
        // The permission is checked against the application context of UnityPlayer.currentActivity
        // rather than this, so it depends on that static being set.
        int hasPhoneStatePermission = ContextCompat.checkSelfPermission(UnityPlayer.currentActivity.getApplication().getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            this.requestPermission();
        }
    }

    private void requestPermission() {
        // Runtime permission requests exist only from API 23 on; below that, permissions are
        // granted at install and nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All six permissions go out in one request with code 100; the system prompts only for
            // dangerous ones that are not yet granted.
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.INTERNET}, 100);
        }
    }

    //开启登录
    public void LoginGame() {
        MiCommplatform.getInstance().onUserAgreed(UnityPlayer.currentActivity);
        requestPhoneState();
        // Only code 0 notifies the Unity object "Bg" with "1" and starts ad SDK init. Every other
        // code, including -12, -18006 and -102, sends nothing to Unity, so ads are initialised
        // only after a successful login.
        MiCommplatform.getInstance().miLogin(UnityPlayer.currentActivity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                switch (code) {
                    case 0: {
                        MLog.d("Demo", "Login success");
                        // Unity is told before ad init begins, so script code can react before any
                        // ad is loaded.
                        UnityPlayer.UnitySendMessage("Bg", "LoginGameCallBack", "1");
                        initMiMoNewSdk();
                        break;
                    }
                    case -12: {
                        break;
                    }
                    case -18006: {
                        break;
                    }
                    case -102: {
                        MLog.d("Demo", "Login failed");
                        break;
                    }
                    default: {
                        MLog.d("Demo", "Login failed");
                        break;
                    }
                }
            }
        });
    }

    //开启退出
    public void ExitGame() {
        // Exit confirmation is handled by the game-center SDK. The process is killed only when it
        // reports 10001, and any other code leaves the game running.
        MiCommplatform.getInstance().miAppExit(UnityPlayer.currentActivity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                if (code == 10001) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    //******************************************************以下为广告接入代码*****************************************************************************//

    //插屏广告位ID
    private static final String INTERSTITIAL_ID = "YOUR_INTERSTITIAL_ID";
    //插屏广告的SDK实例类
    private MMAdFullScreenInterstitial mInterstitial;
    private MMFullScreenInterstitialAd mInterstitialAd;
    /**
     * Guarded by mInterstitial: while an instance exists, repeated calls do nothing. The callbacks
     * reset it to null, so the next call builds a fresh instance and starts a new load.
     */
    public void LoadInterstitial() {
        if (mInterstitial == null ) {
            mInterstitial = new MMAdFullScreenInterstitial(UnityPlayer.currentActivity, INTERSTITIAL_ID);
            //生命周期管理
            mInterstitial.onCreate();
            MMAdConfig interstitialAdConfig = new MMAdConfig();
            interstitialAdConfig.supportDeeplink = true;
            // The portrait size of 1080 by 1920 matches the vertical orientation set below.
            interstitialAdConfig.imageHeight = 1920;
            interstitialAdConfig.imageWidth = 1080;
            interstitialAdConfig.viewWidth = 1080;
            interstitialAdConfig.viewHeight = 1920;
            interstitialAdConfig.interstitialOrientation = MMAdConfig.Orientation.ORIENTATION_VERTICAL;
            interstitialAdConfig.setInsertActivity(UnityPlayer.currentActivity);
            // The result arrives in mFullScreenInterstitialAdListener, which stores a loaded ad in
            // mInterstitialAd.
            mInterstitial.load(interstitialAdConfig, mFullScreenInterstitialAdListener);
        }
    }

    public boolean HasInterstitial() {
        // True only between a successful load and the first interaction callback that clears both
        // fields.
        return mInterstitialAd != null && mInterstitial != null;
    }

    public void ShowInterstitial() {
        // This uses the same test as HasInterstitial, so Unity can call this method without
        // checking first and still receive a close event.
        if (mInterstitial == null || mInterstitialAd == null) {
            //没有可展示的插屏广告时直接通知关闭
            UnityPlayer.UnitySendMessage("TKNAdManager","OnInterstitialClose", "");
            return;
        }
        mInterstitialAd.showAd(UnityPlayer.currentActivity);
        // Each callback that ends the ad clears both fields, but none of them starts a new load;
        // Unity must call LoadInterstitial again to get the next ad.
        mInterstitialAd.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdShown(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                // The ad is still on screen here, so only the callbacks that end it report close.
                mInterstitialAd = null;
                mInterstitial = null;
            }

            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                // Clears state without notifying Unity. Only onAdClosed, onAdVideoSkipped,
                // onAdRenderFail and the load-failure paths send OnInterstitialClose.
                mInterstitialAd = null;
                mInterstitial = null;
            }

            @Override
            public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                UnityPlayer.UnitySendMessage("TKNAdManager","OnInterstitialClose", "");
                mInterstitialAd = null;
                mInterstitial = null;
            }

            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                UnityPlayer.UnitySendMessage("TKNAdManager","OnInterstitialClose", "");
                mInterstitialAd = null;
                mInterstitial = null;
            }

            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int errorCode, String errorMessage) {
                // A render failure still reports a close, so the Unity side receives one even
                // though nothing was shown.
                UnityPlayer.UnitySendMessage("TKNAdManager","OnInterstitialClose", "");
                mInterstitialAd = null;
                mInterstitial = null;
            }

            // Clicks change no state and send nothing.
            @Override
            public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
            }
        });
    }

    /**
     * A non-null loaded ad is stored for ShowInterstitial. A null ad or a load error reports a
     * close and clears mInterstitial, so a later LoadInterstitial call can retry.
     */
    private MMAdFullScreenInterstitial.FullScreenInterstitialAdListener mFullScreenInterstitialAdListener = new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
        @Override
        public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
            if (mmFullScreenInterstitialAd == null) {
                MLog.d("Demo", "InterstitialAd Loaded failed");
                UnityPlayer.UnitySendMessage("TKNAdManager","OnInterstitialClose", "");
                mInterstitial = null;
                return;
            }
            mInterstitialAd = mmFullScreenInterstitialAd;
            MLog.d("Demo", "InterstitialAd Loaded success");
        }

        @Override
        public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
            UnityPlayer.UnitySendMessage("TKNAdManager","OnInterstitialClose", "");
            mInterstitial =null;
        }
    };

    //激励广告位ID
    private static final String REWARD_ID = "YOUR_REWARD_ID";
    //激励广告的SDK实例类
    private MMAdRewardVideo mRewardVideo;
    private MMRewardVideoAd mRewardVideoAd;

    public void LoadRewardVideo() {
        Log.i(TAG, "LoadRewardVideo: ");
        // Unlike LoadInterstitial, there is no guard. Each call replaces mRewardVideo with a new
        // instance, while mRewardVideoAd keeps any earlier ad until the new load callback
        // overwrites it.
        mRewardVideo = new MMAdRewardVideo(UnityPlayer.currentActivity, REWARD_ID);
        //生命周期管理
        mRewardVideo.onCreate();
        MMAdConfig adRewardVideoConfig = new MMAdConfig();
        adRewardVideoConfig.supportDeeplink = true;
        adRewardVideoConfig.imageHeight = 1920;
        adRewardVideoConfig.imageWidth = 1080;
        adRewardVideoConfig.viewWidth = 1080;
        adRewardVideoConfig.viewHeight = 1920;
        adRewardVideoConfig.setRewardVideoActivity(UnityPlayer.currentActivity);
        mRewardVideo.load(adRewardVideoConfig, mRewardVideoAdListener);
    }

    public boolean HasRewardVideo() {
        Log.i(TAG, "HasRewardVideo: ");
        // mRewardVideo stays set after a show, so availability in practice depends on
        // mRewardVideoAd, which the interaction callbacks clear.
        if (mRewardVideo == null || mRewardVideoAd == null) {
            Log.i(TAG, "HasRewardVideo1: ");
            return false;
        }
        Log.i(TAG, "HasRewardVideo2: ");
        return true;
    }

    public void ShowRewardVideo() {
        Log.i(TAG, "ShowRewardVideo: ");
        // When nothing is ready, the user sees a short toast and Unity receives OnRewardVideoClose
        // with "0", the same message as a close without reward.
        if (!HasRewardVideo()) {
            Toast.makeText(UnityPlayer.currentActivity, "暂时没有视频缓存，请检查网络设置或者耐心等待广告加载", Toast.LENGTH_SHORT).show();
            UnityPlayer.UnitySendMessage("TKNAdManager","OnRewardVideoClose", "0");
            return;
        }
        mRewardVideoAd.showAd(UnityPlayer.currentActivity);
        // The argument of OnRewardVideoClose carries the outcome: "1" only from onAdReward, and
        // "0" from error, close and skip. A showing that fires both onAdReward and onAdClosed
        // delivers "1" and "0" as separate messages.
        mRewardVideoAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override
            public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                MLog.d("Demo", "RewardVideo onAdClicked");
            }

            @Override
            public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                mRewardVideoAd = null;
                UnityPlayer.UnitySendMessage("TKNAdManager","OnRewardVideoClose", "0");
                MLog.d("Demo", "RewardVideo onAdError");
            }

            @Override
            public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                // Clearing the ad as soon as it appears makes HasRewardVideo return false while it
                // is on screen, so ShowRewardVideo cannot show the same ad twice.
                mRewardVideoAd = null;
                MLog.d("Demo", "RewardVideo onAdShown");
            }

            @Override
            public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                mRewardVideoAd = null;
                UnityPlayer.UnitySendMessage("TKNAdManager","OnRewardVideoClose", "0");
                MLog.d("Demo", "RewardVideo onAdClosed");
            }

            @Override
            public void onAdReward(MMRewardVideoAd mmRewardVideoAd , MMAdReward mmAdReward) {
                mRewardVideoAd = null;
                UnityPlayer.UnitySendMessage("TKNAdManager","OnRewardVideoClose", "1");
                MLog.d("Demo", "RewardVideo onAdReward");
            }

            @Override
            public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                mRewardVideoAd = null;
                UnityPlayer.UnitySendMessage("TKNAdManager","OnRewardVideoClose", "0");
                MLog.d("Demo", "RewardVideo onAdVideoSkipped");
            }

            @Override
            public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                // Completion only clears state; no message goes to Unity.
                mRewardVideoAd = null;
                MLog.d("Demo", "RewardVideo onAdVideoComplete");
            }
        });
    }

    /**
     * A non-null ad is stored and OnRewardsSuccess is sent. A null ad or a load error sends
     * OnRewardVideoClose with "0", so Unity hears of a failed load even when no show was
     * requested.
     */
    private MMAdRewardVideo.RewardVideoAdListener mRewardVideoAdListener = new MMAdRewardVideo.RewardVideoAdListener() {
        @Override
        public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
            if (mmRewardVideoAd != null) {
                mRewardVideoAd = mmRewardVideoAd;
                UnityPlayer.UnitySendMessage("TKNAdManager","OnRewardsSuccess", "");
                MLog.d("Demo", "RewardVideo Loaded success");
                Log.i(TAG, "onRewardVideoAdLoaded: 0");
            } else {
                UnityPlayer.UnitySendMessage("TKNAdManager","OnRewardVideoClose", "0");
                MLog.d("Demo", "RewardVideo Loaded failed");
                Log.i(TAG, "onRewardVideoAdLoaded: 1");
            }
        }

        @Override
        public void onRewardVideoAdLoadError(MMAdError mmAdError) {
            UnityPlayer.UnitySendMessage("TKNAdManager","OnRewardVideoClose", "0");
            Log.i(TAG, "onRewardVideoAdLoadError: " + mmAdError.errorMessage + mmAdError.errorCode);
        }
    };

    //******************************************************广告接入代码*****************************************************************************//

    @Override
    public void onUnityPlayerUnloaded() {
        // When the player unloads, the whole task moves to the background and the activity is not
        // finished; true allows this even when the activity is not the task root.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent runs first, so later getIntent calls return the new intent before the player
        // is handed it.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    @Override
    protected void onDestroy() {
        //退出时记得销毁广告对象
        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroy();
        }
        if (mInterstitialAd != null) {
            mInterstitialAd.onDestroy();
        }
        // The player is destroyed before super.onDestroy, while the activity is still intact.
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // With resizable windows, the player pauses only when the activity stops being visible, so
        // it keeps running while another window has focus.
        if (!MultiWindowSupport.getAllowResizableWindow(this))
            return;

        mUnityPlayer.pause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This mirrors onStop: resizable windows resume the player when the activity becomes
        // visible again.
        if (!MultiWindowSupport.getAllowResizableWindow(this))
            return;

        mUnityPlayer.resume();
    }

    // we ignore this if the app is in multi window mode
    @Override
    protected void onPause() {
        super.onPause();

        // The same flag is checked in all four callbacks, so for any setting exactly one pair,
        // onStop/onStart or onPause/onResume, drives the player.
        if (MultiWindowSupport.getAllowResizableWindow(this))
            return;

        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (MultiWindowSupport.getAllowResizableWindow(this))
            return;

        mUnityPlayer.resume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded; all other trim levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to the player. All other key events follow normal
        // dispatch, which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and never reaches the player; it opens the same exit flow
        // as ExitGame.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MiCommplatform.getInstance().miAppExit(UnityPlayer.currentActivity, new OnExitListner() {
                @Override
                public void onExit(int code) {
                    if (code == 10001) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
            return true;
        }
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch and generic motion events are handed to the player, and its return value reports
        // whether they were consumed.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);

    }

    /**
     * Hook for subclasses to change the "unity" extra. The default returns its input unchanged,
     * including null.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }
}
