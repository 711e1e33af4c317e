/*
 * Computes a value on first read and caches it, using double-checked locking so that concurrent
 * reads run the initializer at most once.
 */
package app.common.functional

import java.io.Serializable

import kotlin.Lazy

class SafeLazy<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer

    @Volatile private var cachedValue: Any? = UNINITIALIZED_VALUE

    private val lock: Any = this

    override val value: T
        get() {
            val cached = cachedValue
            // Lock-free path: cachedValue is volatile, so a value stored under the lock is seen
            // here.
            if (cached !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return cached as T
            }

            return synchronized(lock) {
                val lockedValue = cachedValue
                if (lockedValue !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST")
                    (lockedValue as T)
                } else {
                    // If the initializer throws, nothing is cached and the initializer is kept, so
                    // the next read tries again.
                    val typedValue = initializer!!()
                    cachedValue = typedValue
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = cachedValue !== UNINITIALIZED_VALUE

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
