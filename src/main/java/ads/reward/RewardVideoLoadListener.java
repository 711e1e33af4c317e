package ads.reward;

import app.ui.listeners.FreeVipCallback;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/**
 * Listener for one reward-video load. A null callback means preload and caching. A non-null
 * callback means the ad is shown once it is ready.
 */
public final class RewardVideoLoadListener implements TTAdNative.RewardVideoAdListener {

    public final int requestId;
    public final Context context;

    public final void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        Log.d(
                "TTAdManagerHolder",
                "doLoadAd[" + this.requestId + "]: 物料加载完成");
    }

    public final void onRewardVideoCached(TTRewardVideoAd ad) {
        // The id is removed from loadingIds on both the cached and the error paths.
        AdManagerHolder.loadingIds.remove(this.requestId);
        MediationBaseManager mediationManager;
        Boolean ready;
        if (ad != null && (mediationManager = ad.getMediationManager()) != null) {
            ready = mediationManager.isReady();
        } else {
            ready = null;
        }
        Log.d(
                "TTAdManagerHolder",
                "doLoadAd[" + this.requestId + "]: 素材缓存完成，isReady=" + ready);
        FreeVipCallback callback = this.callback;
        // A null ad only notifies the display path. A preload just stops.
        if (ad == null) {
            if (callback != null) {
                callback.handleResult("广告物料为空", false);
            }
            return;
        }
        if (callback == null) {
            // 预加载路径：缓存广告供之后展示
            AdManagerHolder.preloadedAds.put(this.requestId, ad);
            Log.d(
                    "TTAdManagerHolder",
                    "doLoadAd[" + this.requestId + "]: 已写入预加载缓存");
        } else {
            MediationBaseManager readyManager = ad.getMediationManager();
            if (readyManager != null && readyManager.isReady()) {
                // Showing needs an Activity. With any other Context, the method returns and the
                // callback is never invoked.
                Activity activity = null;
                if (this.context instanceof Activity) {
                    activity = (Activity) this.context;
                }
                if (activity == null) {
                    return;
                }
                AdManagerHolder.showRewardVideo(activity, ad, callback);
            } else {
                callback.handleResult("广告正在准备中，请稍后重试", false);
            }
        }
    }

    public final int retryCount;
    public final FreeVipCallback callback;

    public RewardVideoLoadListener(
            int requestId, int retryCount, FreeVipCallback callback, Context context) {
        this.requestId = requestId;
        this.retryCount = retryCount;
        this.callback = callback;
        this.context = context;
    }

    public final void onError(int code, String msg) {
        AdManagerHolder.loadingIds.remove(this.requestId);
        Log.w(
                "TTAdManagerHolder",
                "doLoadAd["
                        + this.requestId
                        + "] 失败 code="
                        + code
                        + " msg="
                        + msg
                        + " retryCount="
                        + this.retryCount);
        FreeVipCallback callback = this.callback;
        if (callback == null) {
            /*
             预加载失败：指数退避重试，最多重试 2 次
             重试间隔 5000ms * 2^retryCount
            */
            if (this.retryCount < 2) {
                // retryCount 0 waits 5000 ms and 1 waits 10000 ms. At 2, no retry is posted. The
                // shift is done on a long.
                long delay = (1L << this.retryCount) * 5000L;
                Log.d(
                        "TTAdManagerHolder",
                        "doLoadAd["
                                + this.requestId
                                + "]: 预加载 "
                                + delay
                                + "ms 后重试（第 "
                                + (this.retryCount + 1)
                                + " 次）");
                AdManagerHolder.mainHandler.postDelayed(
                        new RetryLoadTask(this.context, this.requestId, this.retryCount),
                        delay);
            }
        } else {
            /*
             display 路径失败：立即回调错误信息
            */
            callback.handleResult(
                    "加载失败 " + code + " " + msg, false);
        }
    }

    public final void onRewardVideoCached() {
    }
}
