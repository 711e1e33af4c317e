/*
 * Runs one deferred task picked by mode: 0 retries AdManagerHolder.loadRewardAd, 1 queues the
 * remaining speech lines after a pause, 2 posts a VIP extension request, and any other mode only
 * logs. target, position and extra change meaning per mode, so each constructor call must supply
 * the matching types or the casts throw.
 */
package ads.reward

import android.speech.tts.TextToSpeech
import android.util.Log
import androidx.profileinstaller.DeviceProfileWriter
import app.alert.SpeechManager
import app.net.HttpClient
import app.ui.listeners.FreeVipCallback
import com.dradarix.nuobei.view.activity.FreeVipActivity

class TaskRunnable : Runnable {
    private var mode: Int = 0
    private var target: Any? = null
    private var position: Int = 0
    private var extra: Any? = null

    constructor (target: Any?, position: Int, extra: Any?, mode: Int) {
        this.mode = mode
        this.target = target
        this.position = position
        this.extra = extra
    }

    /**
     * Sets mode 2 directly, so callers building a VIP request need no mode number.
     */
    constructor (map: HashMap<String, Any>, activity: FreeVipActivity, position: Int) {
        this.mode = 2
        this.extra = map
        this.target = activity
        this.position = position
    }

    override fun run() {
        when (mode) {
            0 -> loadRewardAd()
            1 -> speakRemaining()
            2 -> requestVipExtension()
            else -> Log.d("ProfileInstaller", "DeviceProfileWriter result $position: $extra")
        }
    }

   private fun loadRewardAd() {
       AdManagerHolder.loadRewardAd(target as FreeVipActivity, position, extra as FreeVipCallback)
   }

    private fun speakRemaining() {
        @Suppress("UNCHECKED_CAST")
        val lines = target as ArrayList<String>     // 待播放的消息列表
        val tts = extra as TextToSpeech

        if (SpeechManager.playing) {
            // 只添加剩余的消息（从当前消息的下一条开始）
            val remaining = lines.subList(position + 1, lines.size)
            Log.d("GuideSpeechManager", "1秒停顿后，继续播放剩余 ${remaining.size} 条消息")

            remaining.forEachIndexed { i, line ->
                val mode = if (i == 0) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD
                val utteranceId = "message_${position + 1 + i}"
                val result = tts.speak(line, mode, null, utteranceId)

                if (result == TextToSpeech.ERROR) {
                    Log.e("GuideSpeechManager", "添加剩余消息到队列失败: ${position + 1 + i}")
                } else {
                    Log.d("GuideSpeechManager", "剩余消息 ${position + 1 + i} 已添加到队列")
                }
            }
        }
    }

    private fun requestVipExtension() {
        @Suppress("UNCHECKED_CAST")
        val map = extra as HashMap<String, Any>
        // position is passed to FreeVipCallback to handle the response to the request.
        val callback = FreeVipCallback(target as FreeVipActivity, position)

        HttpClient.post("https://demoapp.example/updateVip", map, callback)
    }

}
