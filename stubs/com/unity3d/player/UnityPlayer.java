// Stand-in for the Unity engine's player view: it logs each hand-off under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

/**
 * In this stub every method except the constructor only writes a line to logcat under "Unity", and
 * injectEvent always returns true. Unity's real player delivers these messages, lifecycle calls
 * and input events to the engine.
 */
public class UnityPlayer extends FrameLayout {

    private static final String TAG = "Unity";

    public static Activity currentActivity;

    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(activity);
        currentActivity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + " " + method + " " + message);
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void lowMemory() {
        Log.i(TAG, "lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    public void newIntent(Intent intent) {
        Log.i(TAG, "newIntent");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }

    public boolean injectEvent(InputEvent event) {
        Log.i(TAG, "injectEvent");
        return true;
    }
}
