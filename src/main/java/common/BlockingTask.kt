package common

/** Work run on a helper thread while the caller waits on a ConditionVariable. */
fun interface BlockingTask {
    fun run()
}
