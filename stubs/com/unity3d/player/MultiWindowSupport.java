// Stand-in for the Unity engine's multi-window helper: reads the activity's manifest meta-data.
package com.unity3d.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class MultiWindowSupport {

    public static boolean getAllowResizableWindow(Activity activity) {
        try {
            ActivityInfo info = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean("allowResizableWindow");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
