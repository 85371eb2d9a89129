/*
 * Int range with step 1, built on IntProgression; start and endInclusive read first and last.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ranges

import kotlin.ranges.IntProgression

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    override fun equals(other: Any?): Boolean {
        return (other as? IntRange)?.let {
            // All empty ranges are equal, so 5..1 equals 1..0.
            this.isEmpty() && (it.isEmpty()) || first == it.first && last == it.last
        } ?: false
    }

    override fun hashCode(): Int {
        // Every empty range hashes to -1, which keeps hashCode in line with equals.
        return if (isEmpty()) -1 else 31 * first + last
    }

    override fun isEmpty() = first > last

    operator fun contains(value: Int) = first <=
            value && (value <= last)

    val endInclusive: Int
        get() = last

    val start: Int
        get() = first

    override fun toString() = "${first}..${last}"

    companion object {
        /**
         * 1..0 is empty because 1 > 0.
         */
        val EMPTY = IntRange(1, 0)
    }
}
