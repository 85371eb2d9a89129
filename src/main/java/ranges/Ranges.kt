/*
 * Infix helpers for building progressions and ranges, such as step, until and downTo, and for
 * clamping Int and Long values.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ranges

import kotlin.ranges.IntProgression
import kotlin.ranges.checkStepIsPositive

infix fun IntProgression.step(step: Int): IntProgression {
    // A step of zero or less throws IllegalArgumentException.
    checkStepIsPositive(step > 0, step)
    // The direction is kept: a descending progression gets -step, so 10 downTo 1 step 3 yields 10,
    // 7, 4, 1.
    return IntProgression.fromClosedRange(first, last, if (this.step <= 0) -step else step)
}

infix fun Int.until(to: Int): IntRange {
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY // until == rangeTo(endInclusive = to - 1)
    // For example, 0 until 3 is 0..2, and 5 until 5 is 5..4, which is empty.
    return IntRange(this, to - 1)
}

infix fun Int.coerceAtLeast(minimumValue: Int): Int {
    return if (this < minimumValue) minimumValue else this
}

infix fun Long.coerceAtLeast(minimumValue: Long): Long {
    return if (this < minimumValue) minimumValue else this
}

infix fun Int.coerceAtMost(maximumValue: Int): Int {
    return if (this > maximumValue) maximumValue else this
}

infix fun Long.coerceAtMost(maximumValue: Long): Long {
    return if (this > maximumValue) maximumValue else this
}

fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // For example, 15.coerceIn(0, 10) is 10 and -3 gives 0.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

infix fun Int.downTo(to: Int): IntProgression {
    // For example, 3 downTo 1 yields 3, 2, 1, while 1 downTo 3 is empty.
    return IntProgression.fromClosedRange(this, to, -1)
}
