/*
 * Iterator.asSequence hands back the same iterator every time, so it is wrapped to run once.
 * constrainOnce does not wrap a sequence that is already once-only.
 */
package app.sequence

fun <T> Iterator<T>.asSequence(): Sequence<T> {
    return object : Sequence<T> {
        override fun iterator(): Iterator<T> = this@asSequence
    }.constrainOnce()
}

fun <T> Sequence<T>.constrainOnce(): Sequence<T> {
    return if (this is OnceSequence<T>) this else OnceSequence(this)
}
