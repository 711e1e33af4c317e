/*
 * Wraps a Throwable in a serializable value whose equality, hash and text all follow that
 * exception.
 */
package app.common.functional

import java.io.Serializable

class FailureResult(val exception: Throwable) : Serializable {

    override fun equals(other: Any?): Boolean =
        other is FailureResult && exception == other.exception

    override fun hashCode(): Int = exception.hashCode()
    override fun toString(): String = "Failure($exception)"

}
