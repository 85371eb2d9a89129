package ranges

import o7.a_2

class IntRange(start: Int, endInclusive: Int) : a_2(start, endInclusive, 1) {
    override fun equals(other: Any?): Boolean {
        return (other as? IntRange)?.let {
            // All empty ranges are equal regardless of bounds, e.g. 5..1 equals 1..0.
            this.isEmpty() && (it.isEmpty()) || d() == it.d() && e() == it.e()
        } ?: false
    }

    override fun hashCode(): Int {
        // Empty ranges share hash -1 to stay consistent with equals.
        return if (isEmpty()) -1 else 31 * d() + e()
    }

    override fun isEmpty() = d() > e()

    operator fun contains(value: Int) = d() <=
            value && (value <= e())

    val endInclusive: Int
        get() = e()

    val start: Int
        get() = d()

    override fun toString() = "${d()}..${e()}"

    companion object {
        /**
         * 1..0 is the shared empty range.
         */
        val EMPTY = IntRange(1, 0)
    }
}
