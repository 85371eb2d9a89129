/*
 * Copies a collection's elements into an Object array and treats size only as a first guess. Both
 * overloads grow the buffer when the iterator yields more elements and trim it when it yields
 * fewer. The one-argument form returns a shared zero-length array for an empty collection. The
 * two-argument form fills the caller's array when it is big enough and marks the end with null;
 * otherwise it allocates an array of the same component type.
 */
package runtime

private val emptyObjects = arrayOfNulls<Any?>(0)

fun collectionToArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iter = collection.iterator()
        if (iter.hasNext()) {
            var result = arrayOfNulls<Any?>(size)
            var i = 0
            while (true) {
                result[i++] = iter.next()
                if (i >= result.size) {
                    if (!iter.hasNext()) return result
                    // The collection yielded more elements than its size reported: grow by half.
                    var newSize = (i * 3 + 1) ushr 1
                    // When the grown size is not above i, the buffer is capped at 2147483645, and
                    // a buffer already at that cap throws OutOfMemoryError.
                    if (newSize <= i) {
                        if (i >= 2147483645) throw OutOfMemoryError()
                        newSize = 2147483645
                    }
                    // For example, with 10 slots full, newSize is (10*3+1) ushr 1 = 15, and copyOf
                    // pads the new slots with nulls.
                    result = result.copyOf(newSize)
                } else if (!iter.hasNext()) {
                    // The iterator yielded fewer elements than size reported, so the array is
                    // trimmed to the count actually read.
                    return result.copyOf(i)
                }
            }
        }
    }
    // Reached for size 0, or when size was positive but the iterator had nothing.
    return emptyObjects
}

fun collectionToArray(
    collection: Collection<*>,
    array: Array<Any?>
): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        // A null in slot 0 marks that no elements were written.
        if (array.isNotEmpty()) array[0] = null
    } else {
        val iter = collection.iterator()
        if (iter.hasNext()) {
            // Uses the caller's array if size fits; otherwise allocates an array of the same
            // component type at the reported size.
            var result =
                    if (size <= array.size) array
                    else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            var i = 0
            while (true) {
                result[i++] = iter.next()
                if (i >= result.size) {
                    if (!iter.hasNext()) return result
                    // The collection yielded more elements than its size reported: grow by half.
                    var newSize = (i * 3 + 1) ushr 1
                    if (newSize <= i) {
                        if (i >= 2147483645) throw OutOfMemoryError()
                        newSize = 2147483645
                    }
                    result = result.copyOf(newSize)
                } else if (!iter.hasNext()) {
                    if (result === array) {
                        // The caller's array was not filled completely, so a null right after the
                        // last element marks where the copied data ends.
                        array[i] = null
                        return array
                    }
                    return result.copyOf(i)
                }
            }
        }
        // A positive size with an empty iterator is handled the same way as an empty collection.
        if (array.isNotEmpty()) array[0] = null
    }
    return array
}
