// Stand-in for the Xiaomi game-center SDK: login always succeeds; exit asks the player in a dialog.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class MiCommplatform {

    private static final int EXIT_CONFIRMED = 10001;
    private static final int EXIT_CANCELLED = 10002;

    private static final MiCommplatform INSTANCE = new MiCommplatform();

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Activity activity) {
    }

    /**
     * Unlike the real SDK, which runs a sign-in step, this stub always succeeds at once with code
     * 0 and an empty account.
     */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.finishLoginProcess(0, new MiAccountInfo()));
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Leave the game?")
                .setPositiveButton("Leave", (dialog, which) -> listener.onExit(EXIT_CONFIRMED))
                .setNegativeButton("Stay", (dialog, which) -> listener.onExit(EXIT_CANCELLED))
                .show();
    }
}
