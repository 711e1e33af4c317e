/*
 * Runs one deferred action picked by mode: 0 preloads a reward ad for the activity's application
 * context, 1 stops an alert that is still sounding, 2 reports a font retrieval failure, and any
 * other mode sets a side sheet state. target and position change meaning per mode, so the caller
 * must pair each mode with the matching target type or the cast throws.
 */
package ads.reward

import app.alert.AlertHelper
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.sidesheet.SideSheetBehavior
import com.dradarix.nuobei.view.activity.FreeVipActivity

class ActionRunnable : Runnable {

    private var mode: Int = 0
    private var target: Any? = null
    private var position: Int = 0

    constructor (target: Any?, position: Int, mode: Int) {
        this.mode = mode
        this.target = target
        this.position = position
    }

    override fun run() {
       when(mode) {
           0 -> preloadAd()
           1 -> stopAlertOnTimeout()
           2 -> failFontRetrieval()
           else -> (target as SideSheetBehavior<*>).setState(position)
       }
    }

    private fun preloadAd() {
        val activity = target as FreeVipActivity
        AdManagerHolder.preload(activity.applicationContext, position)
    }

    private fun stopAlertOnTimeout() {
        val manager = target as AlertHelper
        // position is only logged as the duration in seconds; stop runs only while isAlerting
        // reads true, so a timeout firing after an earlier stop does nothing.
        if (manager.isAlerting.get()) {
            Log.d("SpeechVibrateManager", "自动停止播放，时长: ${position}秒")
            manager.stop()
        }
    }

    private fun failFontRetrieval() {
        (target as ResourcesCompat.FontCallback).onFontRetrievalFailed(position)
    }
}
