/*
 * Adds one throwable to another's suppressed list through a method found by reflection, and does
 * nothing when no such method is found. Subclasses can replace the call or the strategy.
 */
package throwables

import java.lang.reflect.Method
import throwables.strategy.DefaultSuppressionStrategy
import throwables.strategy.SuppressionStrategy

/**
 * Calls `Throwable.addSuppressed` through reflection; `Throwable.addSuppressed` and
 * `Throwable.getSuppressed` are looked up once.
 */
open class ThrowableSuppressor {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        SuppressionMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * A Kotlin object is initialized on first access, so the lookup runs once, when addSuppressed
     * is first called.
     */
    private object SuppressionMethods {

        @JvmField
        val addSuppressedMethod: Method?
        @JvmField
        val getSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods

            // Matches only a method that takes exactly one Throwable parameter.
            addSuppressedMethod = methods.firstOrNull { m ->
                m.name == "addSuppressed" && m.parameterTypes.singleOrNull() == Throwable::class.java
            }
            getSuppressedMethod = methods.firstOrNull { m -> m.name == "getSuppressed" }
        }
    }

    open fun createStrategy(): SuppressionStrategy = DefaultSuppressionStrategy()
}
