package app.billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/**
 * Listener to the updates that happen when purchases list was updated or product
 * details were received
 */
interface BillingUpdatesListener {
    /**
     * Each call passes every verified purchase collected so far, not only new ones.
     */
    fun onInAppPurchasesUpdated(purchases: List<Purchase>)
    fun onSubscriptionsUpdated(purchases: List<Purchase>)
    fun onProductDetailsReceived(details: Collection<ProductDetails>)
}
