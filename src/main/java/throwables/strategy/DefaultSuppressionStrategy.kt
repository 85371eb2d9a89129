package throwables.strategy

import java.util.Random

/**
 * Strategy that wraps default platform specific random number generators.
 */
class DefaultSuppressionStrategy : m7.a_2() {
    private val implStorage = ImplStorage()

    /**
     * Delegates to the storage created once per instance; no generator is kept here.
     */
    override fun c(): Random = implStorage.get()
}
