/*
 * Lets a wrapped sequence be iterated only once. getAndSet atomically clears the reference, so
 * only the first iterator() call gets the source, even across threads. Every later call throws
 * IllegalStateException.
 */
package app.sequence

import java.util.concurrent.atomic.AtomicReference

class OnceSequence<T>(sequence: Sequence<T>) : Sequence<T> {
    private val sourceRef = AtomicReference(sequence)

    override fun iterator(): Iterator<T> {
        val source = sourceRef.getAndSet(null) ?: error("This sequence can be consumed only once.")
        return source.iterator()
    }
}
