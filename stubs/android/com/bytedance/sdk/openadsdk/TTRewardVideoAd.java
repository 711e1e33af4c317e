package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/**
 * Stand-in for the Pangle ad SDK's reward video (see TTAdSdk): showing it reports shown and closed,
 * and watched to the end with a valid reward only after a test's setRewardGranted(true).
 */
public class TTRewardVideoAd {
    private static boolean rewardGranted;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    private final MediationBaseManager mediationManager = new MediationBaseManager();
    private RewardAdInteractionListener listener;

    public static void setRewardGranted(boolean granted) {
        rewardGranted = granted;
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * No ad screen opens and every callback runs before this returns; the real ad plays in its own
     * screen and reports as it goes.
     */
    public void showRewardVideoAd(Activity activity) {
        listener.onAdShow();
        if (rewardGranted) {
            listener.onVideoComplete();
            listener.onRewardArrived(true, 0, null);
        }
        listener.onAdClose();
    }
}
