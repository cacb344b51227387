/*
 * Runs the activity once as a walkthrough, calling its public entry points in the order a game
 * script would. It prints results instead of asserting anything. Setting ShadowLog.stream before
 * launch echoes every log line, including the stub player's "Unity" lines, to standard output.
 * Each call is followed by idle() so the SDK stubs' posted callbacks finish before the next step.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Android (Robolectric) launches the activity, then this plays the Unity scripts' part.
 * Run with {@code mvn -B test -Dtest=UnityScriptsExample} and read the "Unity" lines it prints.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptsExample {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() {
        ShadowLog.stream = System.out;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("unity", "-force-gles");
        Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        // The UnityPlayer stub's constructor stores its activity in currentActivity, which is how
        // the scripts reach the launched activity.
        UnityPlayerActivity scripts = (UnityPlayerActivity) UnityPlayer.currentActivity;

        scripts.AlertUserAgreement();
        idle();
        scripts.LoginGame();
        idle();
        scripts.ShowInterstitial();
        idle();
        scripts.ShowRewardVideo();
        idle();
        // The first show consumed the only loaded reward video, so this second call meets an empty
        // cache and the toast printed next is the one it shows.
        scripts.ShowRewardVideo();
        idle();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        scripts.ExitGame();
        idle();
        // Presses the exit dialog's positive button. The idle() that follows lets any posted kill
        // run before the flag is printed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        System.out.println("process killed: " + ShadowProcess.wasKilled(Process.myPid()));
    }
}
