/*
 * Reads a list of strings aloud through one shared TextToSpeech engine and repeats the list while
 * loopEnabled is set. startSpeaking stores the list and flags. It then either creates the engine,
 * in which case TtsInitListener mode 0 later calls speakQueue, or configures the existing engine
 * and calls speakQueue itself. speakQueue queues each message under the id "message_<index>" and
 * attaches a SpeechProgressListener, which schedules later playback through mainHandler.
 * stopSpeaking clears the flags, pending handler posts and the listener so that no scheduled
 * restart fires.
 */
package app.alert

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.util.Log
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * 语音管理器 (GuideSpeechManager)
 */
object SpeechManager {
    /**
     * Created lazily by startSpeaking. It is shut down and set to null when Chinese turns out to
     * be unavailable, so the next attempt builds a new engine.
     */
    var tts: TextToSpeech? = null
    /**
     * speakQueue casts each element to String, so a non-String element throws ClassCastException.
     */
    var messages: ArrayList<*>? = null
    /**
     * Gates speakQueue. The listener clears it when a non-looping list finishes.
     */
    var playing = false
    var loopEnabled = false
    val mainHandler = Handler(Looper.getMainLooper())
    val utteranceCounter = AtomicInteger(0)

    /**
     * Does nothing when playing is false, when messages is null or when tts is null. This lets a
     * stop issued before engine init keep the engine silent.
     */
    fun speakQueue() {
        if (!playing || messages == null) return
        tts?.apply {
            stop()
            // A new listener is bound to the current list on each call, so its index checks match
            // the ids queued below.
            setOnUtteranceProgressListener(
                SpeechProgressListener(
                    messages!!,
                    this,
                    0
                )
            )

            Log.d("GuideSpeechManager", "开始添加所有消息到队列，共 ${messages!!.size} 条，循环模式: $loopEnabled")
            messages!!.forEachIndexed { index, message ->
                val mode = if (index == 0) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD
                val utteranceId = "message_$index"
                Log.d("GuideSpeechManager", "添加消息到队列 $index: $message (mode=$mode)")
                val result = speak(message as String, mode, null, utteranceId)
                if (result == TextToSpeech.ERROR) {
                    Log.e("GuideSpeechManager", "添加消息到队列失败: $index")
                } else {
                    Log.d("GuideSpeechManager", "消息 $index 已添加到队列")
                }
            }

            Log.d("GuideSpeechManager", "所有消息已添加到队列，TextToSpeech 将自动按顺序播放（即使应用在后台也能继续）")
        }
    }

    /**
     * Returns false when tts is null. As a side effect it resets pitch and speech rate to 1 and
     * sets the language to Chinese.
     */
    fun isLanguageSupported(context: Context) = tts?.let {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        it.setPitch(1f)
        it.setSpeechRate(1f)
        val result = tts?.setLanguage(Locale.CHINESE)
        result != TextToSpeech.LANG_MISSING_DATA &&
                result != TextToSpeech.LANG_NOT_SUPPORTED
    } ?: false

    fun startSpeaking(context: Context, list: ArrayList<*>) {
        if (list.isEmpty()) return
        // Clears the previous run's handler posts and listener before the new list is stored.
        if (playing) stopSpeaking()
        messages = list
        // Always true from here on, so the list repeats until stopSpeaking is called.
        loopEnabled = true
        utteranceCounter.set(0)
        playing = true
        val currentTts = tts
        if (currentTts == null) {
            // Engine init is asynchronous, so playback for this branch starts in
            // TtsInitListener.onInit.
            tts = TextToSpeech(context, TtsInitListener(0, context))
        } else {
            currentTts.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            if (!isLanguageSupported(context)) {
                Log.e("GuideSpeechManager", "语言包不支持")
            } else {
                if (currentTts.isLanguageAvailable(Locale.CHINESE) >= TextToSpeech.LANG_AVAILABLE) {
                    speakQueue()
                } else {
                    // 中文不可用时重建 TextToSpeech 后重试
                    tts?.shutdown()
                    tts = null
                    // Because tts is now null, the retry takes the creation branch, so this
                    // recursion goes at most one level deep.
                    startSpeaking(context, list)
                }
            }
        }
    }

    fun stopSpeaking() {
        Log.d("GuideSpeechManager", "停止语音播放")
        playing = false
        loopEnabled = false
        // Drops delayed restarts and next-message runnables that the listener has already posted.
        mainHandler.removeCallbacksAndMessages(null)
        val currentTts = tts
        if (currentTts != null) {
            if (currentTts.isSpeaking) {
                currentTts.stop()
            }
            // Detaching the listener stops a late onDone from scheduling more playback.
            currentTts.setOnUtteranceProgressListener(null)
        }
        messages = null
        utteranceCounter.set(0)
    }
}
