/*
 * A Runnable that replays SpeechManager's whole message queue when run.
 */
package app.alert

/**
 * Posted by SpeechProgressListener after the last message: plays SpeechManager's queue again.
 */
class LoopRestarter : Runnable {
    override fun run() {
        SpeechManager.speakQueue()
    }
}
