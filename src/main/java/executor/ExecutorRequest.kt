package executor

import com.bumptech.glide.load.engine.executor.GlideExecutor

/** How a Glide executor thread runs its work: network banned or not, and what handles a throw. */
class ExecutorRequest(
    @JvmField val preventNetwork: Boolean,
    @JvmField val throwableStrategy: GlideExecutor.UncaughtThrowableStrategy
)
