/*
 * Iterates from first toward last by step, with last itself as the final value.
 */
package ranges

import kotlin.collections.IntIterator

class IntProgressionIterator(first: Int, private val last: Int, private val step: Int) : IntIterator() {
    /**
     * Empty when first already lies past last in the step's direction; next is then set to last.
     */
    private var finished = if (step > 0) first > last else first < last
    private var next = if(finished) last else first
    override fun nextInt(): Int {
        val value = next
        // Stops on reaching exactly last; for example, first 1, last 5 and step 2 yield 1, 3, 5.
        if (value == last) {
            if (finished) throw NoSuchElementException()
            finished = true
        } else
            next += step
        return value
    }

    override fun hasNext(): Boolean = !finished
}
