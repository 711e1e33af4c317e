package coroutineimpl

import kotlin.coroutines.Continuation

/** A suspend block that makes its own coroutine for a receiver and a completion. */
interface CreatableLambda {
    fun create(receiver: Any?, completion: Continuation<*>?): Continuation<*>
}
