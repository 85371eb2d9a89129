package throwables.strategy

import java.io.Serializable
import throwables.modern.ModernSuppressor

/**
 * Strategy for generation [Random] number instances.
 */
abstract class SuppressionStrategy {
    /**
     * Generate next random number.
     */
    abstract fun nextInt(): Int

    /**
     * Default strategy.
     */
    companion object Default :
            SuppressionStrategy(), Serializable {
        /**
         * Resolved once when the companion initializes; every nextInt call on Default forwards to
         * it.
         */
        private val instance : SuppressionStrategy =
                ModernSuppressor().createStrategy()

        override fun nextInt() = instance.nextInt()
    }
}
