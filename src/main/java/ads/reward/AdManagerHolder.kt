/*
 * Manages reward video ads from the mediation SDK: initSdk sets it up and starts it
 * asynchronously, and SdkStartCallback later sets sdkReady. loadRewardAd serves a user request,
 * showing a cached ad from preloadedAds or loading one live, while preload fills the cache in the
 * background. Both reach loadRewardVideo, which rate-limits background requests and hands results
 * to RewardVideoLoadListener. All maps and sets are plain mutable collections shared through this
 * object, and delayed work goes through the main-thread handler.
 */
package ads.reward

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.ui.listeners.FreeVipCallback
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.dradarix.nuobei.view.activity.FreeVipActivity
import kotlin.jvm.internal.Ref

object AdManagerHolder {

    /**
     * Guards initSdk so TTAdSdk.init runs once per process; it is set before the asynchronous
     * start finishes, which is why sdkReady is tracked separately.
     */
    @JvmField var initialized: Boolean = false

    // SDK 是否已完成异步启动（start 回调成功后置 true）
    var sdkReady = false

    // 预加载缓存池，key = advertiseType
    @JvmField val preloadedAds = mutableMapOf<Int, TTRewardVideoAd>()

    // 防止同一个 type 并发重复发起 load 请求
    @JvmField val loadingIds = mutableSetOf<Int>()

    // 记录每个 type 上次发起 load 的时间（毫秒时间戳），用于限制请求频率
    val lastRequestTimes = mutableMapOf<Int, Long>()

    // 主线程 Handler，用于延迟重试与重新预加载
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A null callback marks a background preload and a non-null one a user request; the load
     * result goes to RewardVideoLoadListener, built with the same type, retry count, callback and
     * context.
     */
    @JvmStatic fun loadRewardVideo(advertiseType: Int, retryCount: Int, callback: FreeVipCallback?, context: Context) {
        val now = System.currentTimeMillis()
        val lastTime = lastRequestTimes[advertiseType] ?: 0L
        // 不带 callback 的预加载请求做频率限制（同一 type 30 秒内只请求一次）
        if (callback == null && now - lastTime < 30_000L) {
            Log.d("TTAdManagerHolder", "doLoadAd[$advertiseType]: 请求太频繁，距上次仅 ${now - lastTime}ms，跳过")
            return
        }
        // loadingIds marks the type as in flight, which preload checks to avoid starting a second
        // request for it.
        lastRequestTimes[advertiseType] = now
        loadingIds.add(advertiseType)

        val ttAdManager = TTAdSdk.getAdManager()
        val mTTAdNative = ttAdManager.createAdNative(context)

        // Types other than 1 and 2 share the default code id.
        val codeId = when (advertiseType) {
            1 -> "YOUR_CODE_ID_TYPE_1"
            2 -> "YOUR_CODE_ID_TYPE_2"
            else -> "YOUR_CODE_ID_DEFAULT"
        }

        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setOrientation(TTAdConstant.VERTICAL)
            .setMediationAdSlot(
                MediationAdSlot.Builder()
                    .setMuted(true)
                    .build()
            )
            .build()

        mTTAdNative.loadRewardVideoAd(
            adSlot,
            RewardVideoLoadListener(advertiseType, retryCount, callback, context)
        )
    }

    fun initSdk(context: Context) {

        if (initialized) {
            Log.e("TTAdManagerHolder", "已经初始化过了")
            return
        } 

        val config = TTAdConfig.Builder()
            .appId("YOUR_APP_ID")
            .appName("DemoApp")
            .debug(false)
            .useMediation(true) 
            .build()

        TTAdSdk.init(context, config)
        initialized = true
        Log.e("TTAdManagerHolder", "初始化成功")
    
        // start is requested only after init, and readiness is reported later through
        // SdkStartCallback.
        if (initialized) {
            TTAdSdk.start(SdkStartCallback())
        } else {
            Log.e("TTAdManagerHolder", "还没初始化 SDK，请先进行初始化")
        }
    }

    fun loadRewardAd(
        activity: FreeVipActivity,
        advertiseType: Int,
        callback: FreeVipCallback
    ) {
        // SDK 尚未完成异步启动，稍后重试，避免在 init 与 start 回调之间的窗口期拉空
        if (!sdkReady) {
            Log.w("TTAdManagerHolder", "loadRewardAd[$advertiseType]: SDK 尚未就绪，延迟 500ms 后重试")
            // TaskRunnable mode 0 calls this method again, so the check repeats every 500 ms for
            // as long as sdkReady stays false.
            mainHandler.postDelayed(TaskRunnable(activity, advertiseType, callback, 0), 500L)
            return
        }

        val cached = preloadedAds[advertiseType]

        // A cached ad counts only if its mediation manager reports ready; otherwise it stays in
        // the map and a live load runs instead.
        if (cached != null && cached.mediationManager?.isReady == true) {
            // 命中预加载缓存，直接展示
            Log.d("TTAdManagerHolder", "loadRewardAd[$advertiseType]: 命中预加载缓存，直接展示")
            // Removing the entry before showing keeps the same ad from being shown twice and lets
            // the later preload pass its containsKey check.
            preloadedAds.remove(advertiseType)
            // 展示预加载广告
            showRewardVideo(activity, cached, callback)

            // 展示后延迟 1 秒重新预加载
            mainHandler.postDelayed(
                ActionRunnable(activity, advertiseType, 0),
                1000L
            )
        } else {
            // 缓存不存在或未就绪，走实时加载
            Log.d("TTAdManagerHolder", "loadRewardAd[$advertiseType]: 无可用缓存，实时加载")
            loadRewardVideo(advertiseType, 0, callback, activity)
        }
    }

    /**
     * Fills preloadedAds for one type without a callback; checks run in order of SDK readiness,
     * existing cache, then in-flight load.
     */
    fun preload(context: Context, advertiseType: Int) {
        // SDK 尚未完成异步启动，跳过预加载
        if (!sdkReady) {
            Log.w("TTAdManagerHolder", "preload[$advertiseType]: SDK 尚未就绪，跳过预加载")
            return
        }
        // 缓存池中已存在，无需重复加载
        if (preloadedAds.containsKey(advertiseType)) {
            Log.d("TTAdManagerHolder", "preload[$advertiseType]: 已有缓存广告，无需重复预加载")
            return
        }
        // 正在加载中，避免并发重复请求
        if (loadingIds.contains(advertiseType)) {
            Log.d("TTAdManagerHolder", "preload[$advertiseType]: 正在加载中，跳过")
            return
        }
        // callback 传 null，走预加载分支
        loadRewardVideo(advertiseType, 0, null, context)
    }

    @JvmStatic fun showRewardVideo(
        activity: Activity,
        ad: TTRewardVideoAd,
        callback: FreeVipCallback
    ) {
        // A fresh flag per showing is shared with the listener, which sets it when the reward is
        // earned and reads it when the ad ends.
        val rewarded = Ref.BooleanRef()

        // Catches ads that are no longer ready when shown, reporting failure through the callback
        // rather than showing nothing.
        if (!ad.mediationManager.isReady) {
            callback.handleResult("广告资源尚未加载完毕", false)
            return
        }

        ad.setRewardAdInteractionListener(RewardInteractionListener(rewarded,  callback))

        ad.showRewardVideoAd(activity)
    }
}
