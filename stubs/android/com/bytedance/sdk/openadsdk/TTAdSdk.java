package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served here: nothing
 * is fetched; start succeeds at once. Its ads load and show but grant no reward unless a test calls
 * TTRewardVideoAd.setRewardGranted(true).
 */
public final class TTAdSdk {
    private static boolean ready;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
    }

    /**
     * success runs before start returns; the real start calls back later.
     */
    public static void start(Callback callback) {
        ready = true;
        callback.success();
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
