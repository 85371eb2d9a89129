/*
 * Provides Sequence to collection helpers. toList fills an ArrayList and then calls the standard
 * library's internal optimizeReadOnlyList, which the file-level suppression makes reachable.
 * asIterable calls the sequence's iterator each time it is iterated, so a once-only sequence fails
 * on its second pass.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sequence

fun <T, C : MutableCollection<in T>> Sequence<T>.toCollection(destination: C): C {
    for (element in this) {
        destination.add(element)
    }
    return destination
}

fun <T> Sequence<T>.asIterable(): Iterable<T> = Iterable { iterator() }

fun <T> Sequence<T>.toList(): List<T> {
    return this.toArrayList().optimizeReadOnlyList()
}

fun <T> Sequence<T>.toArrayList(): MutableList<T> {
    return toCollection(ArrayList<T>())
}
