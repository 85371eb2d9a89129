/*
 * Overrides the reflective lookup with a direct addSuppressed call.
 */
package throwables.modern

import throwables.ThrowableSuppressor

open class ModernSuppressor : ThrowableSuppressor() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
