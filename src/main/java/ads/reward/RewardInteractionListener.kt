/*
 * Turns playback events of one shown reward ad into a single result for FreeVipCallback. The
 * shared rewarded flag is set by onVideoComplete or onRewardArrived and read when the user skips
 * or closes the ad, with the skipped field keeping a close after a skip from reporting again.
 */
package ads.reward

import android.os.Bundle
import android.util.Log
import app.ui.listeners.FreeVipCallback
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import kotlin.jvm.internal.Ref

class RewardInteractionListener (
    private val rewarded: Ref.BooleanRef,
    private val callback: FreeVipCallback
) : TTRewardVideoAd.RewardAdInteractionListener {
    // A skipped video is answered at the skip, so the close that follows it delivers nothing.
    private var skipped = false

    override fun onAdClose() {
        if (skipped) return
        // The flag reflects whichever of onVideoComplete and onRewardArrived ran last, since the
        // latter can set it back to false.
        if (rewarded.element) {
            callback.handleResult("可以领取奖励啦~", true)
        } else {
            callback.handleResult("需要完整看完才能领取奖励", false)
        }
    }

    override fun onAdShow() {
        Log.d("TTAdManagerHolder", "onAdShow")
    }

    override fun onAdVideoBarClick() {
        Log.d("TTAdManagerHolder", "onAdVideoBarClick")
    }

    override fun onRewardArrived(
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle?
    ) {
        Log.d("TTAdManagerHolder", "onRewardArrived isRewardValid=$isRewardValid")
        rewarded.element = isRewardValid
    }

    override fun onRewardVerify(
        rewardVerify: Boolean,
        rewardAmount: Int,
        rewardName: String?,
        errorCode: Int,
        errorMsg: String?
    ) {
        Log.d("TTAdManagerHolder", "onRewardVerify rewardVerify=$rewardVerify errorCode=$errorCode")
    }

    /**
     * Reports at once using the flag as it stands, so a skip before completion or a valid reward
     * yields the failure message.
     */
    override fun onSkippedVideo() {
        skipped = true
        if (rewarded.element) {
            callback.handleResult("可以领取奖励啦~", true)
        } else {
            callback.handleResult("需要完整看完才能领取奖励", false)
        }
    }

    override fun onVideoComplete() {
        rewarded.element = true
        Log.d("TTAdManagerHolder", "onVideoComplete")
    }

    override fun onVideoError() {
        Log.d("TTAdManagerHolder", "onVideoError")
        // Reports failure directly; a later close still reports again from the flag unless a skip
        // occurred.
        callback.handleResult("广告播放错误", false)
    }
}
