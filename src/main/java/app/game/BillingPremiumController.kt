package app.game

import android.app.Activity
import app.billing.BillingManager
import app.billing.BillingUpdatesListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import io.github.teldenia.tritbits.R

/**
 * Sells the one no-ads product. A verified no-ads purchase is acknowledged and marks premium
 * (lifecycleListener.onResume2); none marks not premium (onPause2). The key comes from the
 * billing_key string resource.
 */
class BillingPremiumController(
    activity: Activity,
    private val lifecycleListener: LifecycleListener,
    base64Key: String = activity.getString(R.string.billing_key)
) : PremiumController, BillingUpdatesListener {
    private val billingManager = BillingManager(activity, this, listOf(NO_ADS_ID), base64Key)

    override var isEnabled = false
        private set

    override fun queryNoAdsPurchase(callback: () -> Unit) {
        billingManager.launchPurchaseFlow(NO_ADS_ID, callback)
    }

    override fun onResume() {
        billingManager.refreshPurchases()
    }

    override fun onInAppPurchasesUpdated(purchases: List<Purchase>) {
        val noAds = purchases.firstOrNull { NO_ADS_ID in it.products }
        if (noAds != null) {
            billingManager.acknowledgePurchase(noAds)
            lifecycleListener.onResume2()
        } else {
            lifecycleListener.onPause2()
        }
    }

    /**
     * The game sells no subscriptions.
     */
    override fun onSubscriptionsUpdated(purchases: List<Purchase>) {
    }

    override fun onProductDetailsReceived(details: Collection<ProductDetails>) {
        isEnabled = details.any { it.productId == NO_ADS_ID }
    }

    companion object {
        const val NO_ADS_ID = "no_ads"
    }
}
