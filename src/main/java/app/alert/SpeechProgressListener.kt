/*
 * Reacts to TextToSpeech progress callbacks for two callers, chosen by mode. With mode 0, data is
 * SpeechManager's message list. onDone parses the index from "message_<n>" ids. After the last
 * message it posts a LoopRestarter 2 s later if SpeechManager.loopEnabled is set, and otherwise
 * clears SpeechManager.playing. After an earlier message it stops the engine and posts a
 * TaskRunnable 1 s later with the list, the index and the engine. Any other mode treats data as an
 * AlertHelper and repeats one configured phrase while its isAlerting flag holds. onStart and
 * onError only log.
 */
package app.alert

import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import app.settings.SettingsStore
import ads.reward.TaskRunnable

/**
 * UtteranceProgressListener 实现
 */
class SpeechProgressListener(private val data: Any, private val tts: TextToSpeech, private val mode: Int) : UtteranceProgressListener() {
    override fun onStart(utteranceId: String?) {
        when (mode) {
            0 -> { // GuideSpeechManager
                Log.d("GuideSpeechManager", "开始播放: $utteranceId")
            }

            else -> { // SpeechVibrateManager
                Log.d("SpeechVibrateManager", "语音播报开始: $utteranceId")
            }
        }
    }

    /**
     * Only this callback schedules follow-up speech. Utterances that end through onError therefore
     * break the chain, and neither the loop nor the next message is scheduled.
     */
    override fun onDone(utteranceId: String?) {
        when (mode) {
            0 -> { // GuideSpeechManager
                Log.d("GuideSpeechManager", "播放完成: $utteranceId")
                utteranceId?.let { utteranceIdValue ->
                    if (utteranceIdValue.startsWith("message_")) {
                        val indexStr =
                            utteranceIdValue.substringAfter("message_")
                        // An id such as "message_x" yields -1 and is ignored by the check below.
                        // Ids without the prefix skip this block entirely.
                        val messageIndex = indexStr.toIntOrNull() ?: -1
                        // This is an unchecked cast. In mode 0 the data passed to the constructor
                        // must be an ArrayList.
                        val messagesList = data as ArrayList<*>

                        Log.d(
                            "GuideSpeechManager",
                            "消息 $messageIndex 播放完成，总消息数: ${messagesList.size}, 循环模式: ${SpeechManager.loopEnabled}"
                        )
                        // With 3 messages, index 2 takes the last-message branch and indices 0 and
                        // 1 take the delayed-continue branch. An index of 3 or more matches
                        // neither branch, so nothing happens.
                        if (messageIndex >= 0) {
                            val messageCount = messagesList.size
                            // 如果是最后一条消息，检查是否需要循环
                            if (messageIndex == messageCount - 1) {
                                Log.d("GuideSpeechManager", "最后一条消息播放完成，检查是否需要循环")
                                // stopSpeaking clears this flag and removes mainHandler callbacks,
                                // so a stop during the 2 s wait cancels the restart.
                                if (SpeechManager.loopEnabled) {
                                    // 循环模式：重新开始播放
                                    Log.d("GuideSpeechManager", "循环播放模式，2秒后重新开始播放")
                                    SpeechManager.mainHandler.postDelayed(
                                        LoopRestarter(),
                                        2000L
                                    )
                                } else {
                                    // 非循环模式：播放结束
                                    SpeechManager.playing = false
                                    Log.d(
                                        "GuideSpeechManager",
                                        "非循环模式，播放完成，停止播放"
                                    )
                                }
                            } else if (messageIndex < messageCount - 1) {
                                // 不是最后一条，1秒后继续播放剩余消息
                                Log.d(
                                    "GuideSpeechManager",
                                    "消息 $messageIndex 播放完成，停止队列，1秒后继续播放剩余消息"
                                )
                                // stop() discards the rest of the queue that speakQueue added. Any
                                // further message plays only through the TaskRunnable posted
                                // below.
                                tts.stop()
                                SpeechManager.mainHandler.postDelayed(
                                    TaskRunnable(
                                        messagesList,
                                        messageIndex,
                                        tts,
                                        1
                                    ), 1000L
                                )
                            }
                        }
                    }
                }
            }

            else -> { // SpeechVibrateManager
                Log.d("SpeechVibrateManager", "语音播报完成: $utteranceId")
                // Re-speaks after each utterance while isAlerting stays set, so playback repeats
                // until the flag is cleared. The text is read from SettingsStore again each time.
                if ((data as AlertHelper).isAlerting.get()) {
                    // The phrase is looked up on every repetition, and a built-in default is used
                    // when the setting is missing. This branch responds to every utteranceId, not
                    // just "DEFAULT".
                    tts.speak(
                        SettingsStore.getString(
                            "speech_content_key",
                            "挪呗提醒您，您的临停车辆已被记录，请尽快挪车！"
                        ),
                        TextToSpeech.QUEUE_FLUSH,
                        null,
                        "DEFAULT"
                    )
                }
            }
        }
    }

    /**
     * Only logs. No restart or repetition is scheduled from here.
     */
    override fun onError(utteranceId: String?) {
        when (mode) {
            0 -> Log.e("GuideSpeechManager", "播放错误: $utteranceId") // GuideSpeechManager
            else -> Log.e("SpeechVibrateManager", "语音播报错误: $utteranceId") // SpeechVibrateManager
        }
    }
}
