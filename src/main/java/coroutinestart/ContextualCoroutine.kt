package coroutinestart

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.functions.Function2

/**
 * A not yet started coroutine: the first resume calls [block] on [receiver]; its answer (or, when it
 * suspended, the value it later resumes this with) goes to [completion].
 */
open class ContextualCoroutine(
    private val completion: Continuation<Any?>,
    override val context: CoroutineContext,
    private val block: Function2<*, Continuation<Any?>?, Any?>,
    private val receiver: Any?
) : Continuation<Any?> {
    private var started = false

    override fun resumeWith(result: Result<Any?>) {
        val outcome = if (started) result else {
            started = true
            runCatching {
                result.getOrThrow()
                @Suppress("UNCHECKED_CAST")
                (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(receiver, this)
            }
        }
        if (outcome.getOrNull() !== COROUTINE_SUSPENDED) completion.resumeWith(outcome)
    }
}

/** A [ContextualCoroutine] in its completion's context (an empty one). */
class RestrictedCoroutine(
    completion: Continuation<Any?>,
    receiver: Any?,
    block: Function2<*, Continuation<Any?>?, Any?>
) : ContextualCoroutine(completion, completion.context, block, receiver)
