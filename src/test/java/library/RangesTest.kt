/*
 * Exercises the ranges package: IntRange membership, text, hash and equality, the until, downTo
 * and step progressions, IntProgressionIterator stepping, and the coerce helpers with their
 * argument checks. Each test builds its own values, so no state passes between tests.
 */
package library

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ranges.IntProgressionIterator
import ranges.IntRange
import ranges.coerceAtLeast
import ranges.coerceAtMost
import ranges.coerceIn
import ranges.downTo
import ranges.step
import ranges.until

class RangesTest {
    /**
     * Pulls values through hasNext and nextInt until none remain, so the list shows exactly what
     * the iterator yields, and is empty for an empty one.
     */
    private fun IntProgressionIterator.drain(): List<Int> {
        val out = ArrayList<Int>()
        while (hasNext()) out.add(nextInt())
        return out
    }

    @Test
    fun rangesAndProgressions() {
        val range = IntRange(2, 5)
        assertTrue(3 in range)
        assertFalse(6 in range)
        assertEquals("2..5", range.toString())
        // A non-empty range hashes as 31 * first + last: 31 * 2 + 5 = 67.
        assertEquals(31 * 2 + 5, range.hashCode())
        // until leaves out its end, so 0 until 10 equals the closed range 0..9.
        assertEquals(IntRange(0, 9), 0 until 10)
        assertEquals(listOf(0, 3, 6, 9), ((0 until 10) step 3).toList())
        // step keeps the downward direction of downTo: 5, 3, 1.
        assertEquals(listOf(5, 3, 1), ((5 downTo 1) step 2).toList())
        assertEquals(listOf(4, 5, 6), IntProgressionIterator(4, 6, 1).drain())
        assertEquals(listOf(6, 4), IntProgressionIterator(6, 4, -2).drain())
        assertEquals(3, 1.coerceAtLeast(3))
        assertEquals(7L, 9L.coerceAtMost(7L))
        assertEquals(10, 12.coerceIn(0, 10))
    }

    @Test
    fun emptyRangesAreEqualAndShareTheEmptyHash() {
        // Two empty ranges are equal whatever their bounds.
        assertEquals(IntRange(5, 1), IntRange(1, 0))
        assertEquals(IntRange.EMPTY, IntRange(9, -9))
        // An empty range hashes to -1, not to 31 * first + last.
        assertEquals(-1, IntRange(5, 1).hashCode())
        assertFalse(IntRange(1, 2) == IntRange(1, 3))
    }

    @Test
    fun untilMinValueIsEmpty() {
        // No Int lies below Int.MIN_VALUE, so until returns the shared EMPTY instance itself,
        // which the identity check confirms.
        assertTrue((5 until Int.MIN_VALUE) === IntRange.EMPTY)
    }

    @Test(expected = IllegalArgumentException::class)
    fun coerceInRejectsInvertedBounds() {
        5.coerceIn(10, 0)
    }

    @Test(expected = IllegalArgumentException::class)
    fun stepMustBePositive() {
        IntRange(0, 3) step 0
    }

    @Test(expected = NoSuchElementException::class)
    fun emptyIteratorThrows() {
        // First 3 is above last 1 while the step is positive, so there is nothing to yield and
        // nextInt must throw.
        val iterator = IntProgressionIterator(3, 1, 1)
        assertFalse(iterator.hasNext())
        iterator.nextInt()
    }
}
