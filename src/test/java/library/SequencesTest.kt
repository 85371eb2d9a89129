/*
 * Covers the sequence helpers that turn iterators, sequences and collections into one another, and
 * the single-pass rule of OnceSequence.
 */
package library

import app.sequence.OnceSequence
import app.sequence.asIterable
import app.sequence.asSequence
import app.sequence.constrainOnce
import app.sequence.toArrayList
import app.sequence.toCollection
import app.sequence.toList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class SequencesTest {
    @Test
    fun sequenceHelpers() {
        assertEquals(listOf(1, 2, 3), listOf(1, 2, 3).iterator().asSequence().toList())
        assertEquals(arrayListOf("a"), sequenceOf("a").toArrayList())
        assertEquals(listOf(4, 5), sequenceOf(4, 5).asIterable().map { it })
        assertEquals(setOf(1, 2), sequenceOf(1, 2, 1).toCollection(HashSet()))
        val once = sequenceOf(1).constrainOnce()
        // An already constrained sequence is returned as is, not wrapped again.
        assertSame(once, once.constrainOnce())
    }

    @Test(expected = IllegalStateException::class)
    fun onceSequenceRefusesASecondPass() {
        val once = OnceSequence(sequenceOf(1, 2))
        assertEquals(listOf(1, 2), once.toList())
        // The toList above used up the one permitted pass, so asking for a second iterator must
        // throw IllegalStateException.
        once.iterator()
    }
}
