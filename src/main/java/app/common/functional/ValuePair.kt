/*
 * Holds two nullable values as a serializable pair compared field by field.
 */
package app.common.functional

import java.io.Serializable

class ValuePair(val first: Any?, val second: Any?) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValuePair) return false
        return first == other.first && second == other.second
    }

    override fun hashCode(): Int {
        // Hash is 31 * hash(first) + hash(second), with null as 0; for example (null, null) gives
        // 0.
        var f = first?.hashCode() ?: 0
        f *= 31
        return f + (second?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "($first, $second)"
    }
}
