package threading

import java.util.concurrent.ThreadFactory

/** Makes threads with the given name and priority. */
class NamedThreadFactory(val name: String, val priority: Int) : ThreadFactory {
    override fun newThread(r: Runnable): Thread {
        val thread = Thread(r, name)
        thread.priority = priority
        return thread
    }
}
