/*
 * Checks the runtime helpers: collectionToArray in its one- and two-argument forms, ClassContainer
 * equality and text, LambdaBase's text for a function object, and javaObjectType. LyingCollection
 * reports a size that differs from what it iterates, which shows that the copy follows the
 * iterator.
 */
package library

import classmapping.javaObjectType
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import runtime.ClassContainer
import runtime.LambdaBase
import runtime.collectionToArray

class RuntimeTest {
    /** A collection whose size is wrong: it reports [claimed] but iterates [items]. */
    private class LyingCollection(private val claimed: Int, private val items: List<String>) : AbstractCollection<String>() {
        override val size get() = claimed
        override fun iterator() = items.iterator()
    }

    @Test
    fun runtimeHelpers() {
        assertArrayEquals(arrayOf<Any?>("a", "b"), collectionToArray(listOf("a", "b")))
        // Equality goes by the Java class alone, so the differing second argument does not count.
        assertEquals(ClassContainer(String::class.java, "one"), ClassContainer(String::class.java, "two"))
        assertNotEquals(ClassContainer(String::class.java, "one"), ClassContainer(Int::class.java, "one"))
        assertEquals("class java.lang.String (Kotlin reflection is not available)", ClassContainer(String::class.java, "m").toString())
        val lambda = object : LambdaBase<String>(1), (Int) -> String {
            override fun invoke(p1: Int) = p1.toString()
        }
        // The text gives the arity and the boxed parameter and return types.
        assertEquals("Function1<java.lang.Integer, java.lang.String>", lambda.toString())
        // For Int, javaObjectType gives the boxed Java class; for String, which has no primitive
        // form, it gives the class itself.
        assertSame(java.lang.Integer::class.java, Int::class.javaObjectType)
        assertSame(String::class.java, String::class.javaObjectType)
    }

    @Test
    fun collectionToArrayTrustsTheIteratorNotTheSize() {
        // Three elements come back although the size claims two, and one comes back although it
        // claims four.
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), collectionToArray(LyingCollection(2, listOf("a", "b", "c"))))
        assertArrayEquals(arrayOf<Any?>("a"), collectionToArray(LyingCollection(4, listOf("a"))))
        assertEquals(0, collectionToArray(LyingCollection(3, emptyList())).size)
    }

    @Test
    fun collectionToArrayFillsTheGivenArrayAndMarksTheEnd() {
        val target = arrayOfNulls<Any?>(4).also { it.fill("x") }
        // Four slots hold the two items, so the given array is filled in place and returned.
        val result = collectionToArray(LyingCollection(3, listOf("a", "b")), target)
        assertSame(target, result)
        // The slot just after the last element is set to null as an end mark; the later slot keeps
        // its "x".
        assertArrayEquals(arrayOf<Any?>("a", "b", null, "x"), result)
        // An array too small for the items is replaced by a new one sized to them.
        val grown = collectionToArray(LyingCollection(1, listOf("a", "b")), arrayOfNulls<Any?>(1))
        assertArrayEquals(arrayOf<Any?>("a", "b"), grown)
        val empty = arrayOf<Any?>("x")
        collectionToArray(emptyList<String>(), empty)
        // With no items, slot 0 still receives the null end mark.
        assertNull(empty[0])
    }
}
