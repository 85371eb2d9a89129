package app.game

/**
 * The no-ads purchase.
 */
interface PremiumController {
    /**
     * True once billing knows the product.
     */
    val isEnabled: Boolean

    fun queryNoAdsPurchase(callback: () -> Unit)

    fun onResume()
}
