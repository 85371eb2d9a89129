package throwables.strategy

import java.util.Random

/**
 * Strategy that wraps default platform specific random number generators.
 */
class DefaultSuppressionStrategy : SuppressionStrategy() {
    private val implStorage = ImplStorage()

    /**
     * Delegates to the storage created once per instance; no generator is kept here.
     */
    private val impl: Random get() = implStorage.get()

    override fun nextInt(): Int = impl.nextInt()
}

/**
 * One generator per thread, made on the thread's first use.
 */
class ImplStorage : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
