/*
 * Finishes TextToSpeech setup once the engine has initialised, for three callers chosen by mode,
 * with target holding the caller. Mode 0 casts target to a Context, sets media speech attributes
 * on SpeechManager.tts and calls speakQueue if Chinese is usable. Mode 1 casts target to an
 * AlertHelper and sets Chinese and audio attributes on its engine without speaking. Any other mode
 * treats target as a SpeechEditActivity and reads aloud its current speechContent text. A status
 * other than SUCCESS only logs, so nothing plays.
 */
package app.alert

import android.content.Context
import android.media.AudioAttributes
import android.speech.tts.TextToSpeech
import android.util.Log
import com.dradarix.nuobei.view.activity.SpeechEditActivity
import java.util.Locale

/**
 * TextToSpeech 初始化监听器
 */
class TtsInitListener(private val mode: Int, private val target: Any) : TextToSpeech.OnInitListener {
    override fun onInit(status: Int) {
        when (mode) {
            0 -> { // GuideSpeechManager
                val context = target as Context
                if (status == TextToSpeech.SUCCESS) {
                    // The engine is read from SpeechManager.tts rather than passed in, so this
                    // configures whatever instance that field holds when the callback runs.
                    SpeechManager.tts?.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build()
                    )
                    if (!SpeechManager.isLanguageSupported(context)) {
                        Log.e("GuideSpeechManager", "语言包不支持")
                    } else {
                        // speakQueue returns early if stopSpeaking ran during init, because
                        // playing is then false.
                        SpeechManager.speakQueue()
                    }
                } else {
                    Log.e("GuideSpeechManager", "TextToSpeech初始化失败")
                }
            }

            1 -> { // SpeechVibrateManager
                val alertHelper = target as AlertHelper
                if (status == TextToSpeech.SUCCESS) {
                    val result = alertHelper.tts?.setLanguage(Locale.CHINESE)
                    // An unsupported language is only logged. The audio attributes are still
                    // applied below and the engine is kept.
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("SpeechVibrateManager", "语言包不支持")
                    }
                    alertHelper.tts?.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build()
                    )
                } else {
                    Log.e("SpeechVibrateManager", "TextToSpeech初始化失败")
                }
            }

            else -> { // SpeechEditActivity
                val activity = target as SpeechEditActivity
                if (status == TextToSpeech.SUCCESS) {
                    val result = activity.tts?.setLanguage(Locale.CHINESE)
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("SpeechEditActivity", "语言包不支持")
                    } else {
                        // Speaks whatever is in the edit field at the moment init completes.
                        // QUEUE_FLUSH drops any earlier utterance.
                        activity.tts?.speak(
                            activity.binding.speechContent.text.toString(),
                            TextToSpeech.QUEUE_FLUSH,
                            null,
                            "DEFAULT"
                        )
                    }
                } else {
                    Log.e("SpeechEditActivity", "TextToSpeech初始化失败")
                }
            }
        }
    }
}
