package threading

import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor

/**
 * Settings the callers read to build an executor. type: 1 bounded-queue pool (the default),
 * 2 cached pool, 3 single thread, 4 scheduled pool. With no core threads a type 1 pool ends its
 * worker after keepAliveTime seconds idle, so the one-off pools the callers build do not linger.
 */
class ThreadPoolConfig {
    var name: String = "pool"
    var priority: Int = Thread.NORM_PRIORITY
    var type: Int = 1
    var corePoolSize: Int = 0
    var maxPoolSize: Int = 1
    var keepAliveTime: Long = 60L
    var queueCapacity: Int = Int.MAX_VALUE
    var rejectedHandler: RejectedExecutionHandler = ThreadPoolExecutor.AbortPolicy()
}
