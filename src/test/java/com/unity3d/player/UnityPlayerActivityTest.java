/*
 * Drives UnityPlayerActivity under Robolectric and checks it mostly through the lines the
 * UnityPlayer stub logs under the tag "Unity". Each test builds the activity from the same intent
 * and calls its entry points. Where needed, it runs the paused main looper with idle() so that
 * callbacks the SDK stubs post there get delivered. It then asserts on those log lines, on shadow
 * state such as dialogs, toasts, permission requests and process kills, or on private fields read
 * by reflection. An assertion made before idle() therefore sees the state from before any posted
 * callback ran.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /**
     * Returns, in logging order, the messages logged under "Unity". ShadowLog is reset between
     * Robolectric tests, so each test starts counting from zero.
     */
    private static List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Counts exact whole-line matches only, so the same close sent with "1" and with "0" is
     * counted separately.
     */
    private static long count(String line) {
        return unity().stream().filter(line::equals).count();
    }

    /**
     * The trailing space is the stub's separator before an empty message argument, since
     * UnitySendMessage joins object, method and message with single spaces.
     */
    private static final String INTERSTITIAL_CLOSE = "UnitySendMessage TKNAdManager OnInterstitialClose ";
    private static final String REWARD = "UnitySendMessage TKNAdManager OnRewardVideoClose 1";
    private static final String NO_REWARD = "UnitySendMessage TKNAdManager OnRewardVideoClose 0";

    /**
     * Runs every task queued on the main looper, including ones those tasks post. This is how the
     * stubs' posted login, init, load and show callbacks reach the activity.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The target package must match the ComponentName used when the resizable-window test patches
     * the activity's manifest info.
     */
    private static ActivityController<UnityPlayerActivity> build() {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("unity", "-force-gles")
                .setClassName("com.unity3d.player", UnityPlayerActivity.class.getName());
        return Robolectric.buildActivity(UnityPlayerActivity.class, intent);
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so one "resume" is already
     * logged when it returns.
     */
    private static ActivityController<UnityPlayerActivity> launch() {
        return build().setup();
    }

    /**
     * getDeclaredField looks only at fields declared on UnityPlayerActivity itself, so naming an
     * inherited field throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = UnityPlayerActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Stops after create(), so these checks hold before start and resume: singleTask launch mode,
     * no title, the intent's extra, the player as first content child with focus, and
     * currentActivity set to this activity.
     */
    @Test
    public void launchSetsUpFocusedPlayer() throws Exception {
        UnityPlayerActivity activity = build().create().get();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals("-force-gles", activity.getIntent().getStringExtra("unity"));
        assertSame(activity, activity.mUnityPlayer.getContext());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertTrue(activity.mUnityPlayer.isFocused());
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void lifecycleReachesPlayer() {
        ActivityController<UnityPlayerActivity> controller = launch();
        UnityPlayerActivity activity = controller.get();
        // The single "resume" comes from setup(), and pause() must add exactly one "pause".
        assertEquals(1, count("resume"));
        controller.pause();
        assertEquals(1, count("pause"));
        // RUNNING_LOW must not reach lowMemory. RUNNING_CRITICAL and onLowMemory must each reach
        // it once, giving 2.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(0, count("lowMemory"));
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onLowMemory();
        assertEquals(2, count("lowMemory"));
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        controller.windowFocusChanged(false);
        Intent next = new Intent("next");
        // The new intent must also replace getIntent(), which assertSame checks by identity.
        controller.newIntent(next);
        assertSame(next, activity.getIntent());
        controller.stop().destroy();
        // containsAll checks presence only, not order or how often each line appears.
        assertTrue(unity().containsAll(List.of("configurationChanged", "windowFocusChanged false", "newIntent", "destroy")));
    }

    @Test
    public void resizableWindowDrivesPlayerFromStopAndStart() throws Exception {
        // Before launch, adds meta-data allowResizableWindow=true to the activity's manifest
        // entry, the key the MultiWindowSupport stub reads.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo info = pm.getActivityInfo(new ComponentName("com.unity3d.player",
                UnityPlayerActivity.class.getName()), 0);
        info.metaData = new Bundle();
        info.metaData.putBoolean("allowResizableWindow", true);
        shadowOf(pm).addOrUpdateActivity(info);

        ActivityController<UnityPlayerActivity> controller = launch();
        assertEquals(1, count("resume"));
        // With the flag set, onPause must leave the player running (0 "pause") and onStop must
        // pause it (1).
        controller.pause();
        assertEquals(0, count("pause"));
        controller.stop();
        assertEquals(1, count("pause"));
    }

    @Test
    public void inputIsInjectedIntoPlayer() {
        UnityPlayerActivity activity = launch().get();
        long now = SystemClock.uptimeMillis();
        // This constructor builds an ACTION_MULTIPLE event carrying the characters "ab".
        activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        activity.onTouchEvent(touch);
        activity.onGenericMotionEvent(touch);
        // Five events went in: the multiple-character key, A down, A up, and one touch event
        // through both onTouchEvent and onGenericMotionEvent. A count of 5 means each reached
        // injectEvent once.
        assertEquals(5, count("injectEvent"));
    }

    /**
     * KEYCODE_BACK down must be consumed without reaching injectEvent and must open the exit
     * dialog. Its positive button answers the exit listener, and idle() runs anything that answer
     * posts before the kill is checked.
     */
    @Test
    public void backKeyExitConfirmedKillsProcess() {
        UnityPlayerActivity activity = launch().get();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, count("injectEvent"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Same dialog reached through ExitGame. The negative button must leave the process alive, even
     * after queued tasks run.
     */
    @Test
    public void exitGameCancelledKeepsProcess() {
        UnityPlayerActivity activity = launch().get();
        activity.ExitGame();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void agreementRequestsPermissionsOnlyWhenPhoneStateMissing() {
        UnityPlayerActivity activity = launch().get();
        // READ_PHONE_STATE is not granted, so the agreement flow must request these six
        // permissions, in this order, with request code 100.
        activity.AlertUserAgreement();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET}, request.requestedPermissions);

        // This second launch shares the application. Once READ_PHONE_STATE is granted there,
        // requestPhoneState must request nothing.
        UnityPlayerActivity granted = launch().get();
        shadowOf(granted.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        granted.requestPhoneState();
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void loginReportsSuccessAndLoadsAds() {
        UnityPlayerActivity activity = launch().get();
        activity.LoginGame();
        // The permission request (code 100) must already be made before idle() delivers the posted
        // login result.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The login stub reports code 0, which must produce LoginGameCallBack "1". The same idle()
        // must also leave both ad kinds ready.
        idle();
        assertEquals(1, count("UnitySendMessage Bg LoginGameCallBack 1"));
        assertTrue(activity.HasInterstitial());
        assertTrue(activity.HasRewardVideo());
    }

    @Test
    public void interstitialLoadsOnceAndClosesOncePerShow() throws Exception {
        UnityPlayerActivity activity = launch().get();
        // With nothing loaded, showing must report a close at once, without idle().
        activity.ShowInterstitial();
        assertEquals(1, count(INTERSTITIAL_CLOSE));
        activity.LoadInterstitial();
        Object loader = field(activity, "mInterstitial");
        // A second load while the first result is still queued must keep the same loader object.
        activity.LoadInterstitial();
        assertSame(loader, field(activity, "mInterstitial"));
        idle();
        assertTrue(activity.HasInterstitial());
        activity.ShowInterstitial();
        // Running just the first two queued tasks must not yet produce the second close. Only the
        // rest of the queue, run by idle(), may send it, and that show must consume the ad.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, count(INTERSTITIAL_CLOSE));
        idle();
        assertEquals(2, count(INTERSTITIAL_CLOSE));
        assertFalse(activity.HasInterstitial());
    }

    /**
     * No idle() runs here, so the stub's own posted load result never arrives. Only the hand-made
     * callbacks reach the private listener.
     */
    @Test
    public void interstitialLoadErrorOrNullAdClosesAndAllowsReload() throws Exception {
        UnityPlayerActivity activity = launch().get();
        MMAdFullScreenInterstitial.FullScreenInterstitialAdListener listener =
                (MMAdFullScreenInterstitial.FullScreenInterstitialAdListener) field(activity, "mFullScreenInterstitialAdListener");

        activity.LoadInterstitial();
        Object loader = field(activity, "mInterstitial");
        // A load error must send one close and drop the loader, so the next LoadInterstitial
        // creates a new one.
        listener.onFullScreenInterstitialAdLoadError(new MMAdError());
        assertEquals(1, count(INTERSTITIAL_CLOSE));
        activity.LoadInterstitial();
        assertNotSame(loader, field(activity, "mInterstitial"));

        loader = field(activity, "mInterstitial");
        // A loaded callback with a null ad is treated the same way: a second close, and a fresh
        // loader on the next load.
        listener.onFullScreenInterstitialAdLoaded(null);
        assertEquals(2, count(INTERSTITIAL_CLOSE));
        activity.LoadInterstitial();
        assertNotSame(loader, field(activity, "mInterstitial"));
    }

    @Test
    public void rewardVideoRewardsOnceThenToastsWhenEmpty() {
        UnityPlayerActivity activity = launch().get();
        activity.LoadRewardVideo();
        idle();
        // Delivering the load must send OnRewardsSuccess with an empty message argument.
        assertEquals(1, count("UnitySendMessage TKNAdManager OnRewardsSuccess "));
        assertTrue(activity.HasRewardVideo());
        // The stub posts shown, complete, reward and closed. After them the log must hold exactly
        // one "1" close and one "0" close, and the ad must be consumed.
        activity.ShowRewardVideo();
        idle();
        assertEquals(1, count(REWARD));
        assertEquals(1, count(NO_REWARD));
        assertFalse(activity.HasRewardVideo());

        // With no ad left, showing must send another "0" at once and show the toast checked below.
        activity.ShowRewardVideo();
        assertEquals(2, count(NO_REWARD));
        assertTrue(ShadowToast.showedToast("暂时没有视频缓存，请检查网络设置或者耐心等待广告加载"));
    }

    @Test
    public void rewardVideoLoadErrorSendsNoReward() throws Exception {
        UnityPlayerActivity activity = launch().get();
        ((MMAdRewardVideo.RewardVideoAdListener) field(activity, "mRewardVideoAdListener"))
                .onRewardVideoAdLoadError(new MMAdError());
        assertEquals(1, count(NO_REWARD));
    }

    /**
     * Ads are loaded and shown, then the activity is destroyed before idle() runs their posted
     * callbacks. Those callbacks skip a null listener, so no close or reward may appear, and the
     * player's "destroy" must be the final log line.
     */
    @Test
    public void destroyDropsShownAdsAndDestroysPlayer() {
        ActivityController<UnityPlayerActivity> controller = launch();
        UnityPlayerActivity activity = controller.get();
        activity.LoadInterstitial();
        activity.LoadRewardVideo();
        idle();
        activity.ShowInterstitial();
        activity.ShowRewardVideo();
        controller.pause().stop().destroy();
        idle();
        assertEquals(0, count(INTERSTITIAL_CLOSE));
        assertEquals(0, count(REWARD));
        assertEquals("destroy", unity().get(unity().size() - 1));
    }

    @Test
    public void unloadedPlayerMovesTaskToBack() {
        UnityPlayerActivity activity = launch().get();
        // The unloaded callback must move the task to the back.
        activity.onUnityPlayerUnloaded();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
