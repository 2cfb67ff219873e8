package org.ralnetec.find.vpn.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The ad network is not rebuilt: its interstitial is a plain stand-in that never fills, so
 * onClose runs once, on the main thread, when waitMs has passed.
 */
public class AdUtil {
    public static void showInterAd(String adUnitId, Activity activity, Runnable onClose, long waitMs) {
        new Handler(Looper.getMainLooper()).postDelayed(onClose, waitMs);
    }
}
