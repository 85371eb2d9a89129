/*
 * Checks that both suppressor implementations add an exception to another's suppressed list, and
 * that the strategy's shared number source gives varying values.
 */
package library

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import throwables.ThrowableSuppressor
import throwables.modern.ModernSuppressor
import throwables.strategy.DefaultSuppressionStrategy
import throwables.strategy.SuppressionStrategy

class ThrowablesTest {
    @Test
    fun suppressorsAttachTheException() {
        // Both implementations run through the same assertion, so they have to behave alike.
        for (suppressor in listOf(ThrowableSuppressor(), ModernSuppressor())) {
            val cause = RuntimeException("cause")
            val extra = IllegalStateException("extra")
            suppressor.addSuppressed(cause, extra)
            assertArrayEquals(arrayOf<Throwable>(extra), cause.suppressed)
        }
    }

    @Test
    fun defaultStrategyDrawsFromThePlatformGenerator() {
        assertTrue(ModernSuppressor().createStrategy() is DefaultSuppressionStrategy)
        val values = (1..20).map { SuppressionStrategy.nextInt() }.toSet()
        // Twenty draws that all return one value would fail this check.
        assertTrue(values.size > 1)
    }
}
