// Stand-in for Play Billing's com.android.billingclient.api.BillingClient and BillingResult (the
// library is not served here). It connects, returns details for the product ids asked, and
// answers unpaid: no purchases, and a launched purchase flow ends as USER_CANCELED. Every answer
// reaches its listener on the main thread, as the library's do.
//
// Test hooks (static, on BillingClient; call reset() between tests):
//   BillingClient.addPurchase(purchase: Purchase)  - the store now holds this purchase; queries of
//       product type "inapp" return it (pending ones only to a client with pending purchases on)
//   BillingClient.setupResponseCode: Int  - answer to startConnection (default OK)
//   BillingClient.launchResponseCode: Int - answer to launchBillingFlow (default OK)
//   BillingClient.launchCount: Int        - the purchase flows launched so far
//   BillingClient.reset()                 - forget the purchases, both codes back to OK, count 0
// A Purchase is built from its JSON and signature: Purchase(originalJson, signature).
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(
    private val listener: PurchasesUpdatedListener,
    private val pendingPurchases: Boolean
) {
    private val handler = Handler(Looper.getMainLooper())

    fun startConnection(listener: BillingClientStateListener) {
        val code = setupResponseCode
        handler.post { listener.onBillingSetupFinished(BillingResult(code)) }
    }

    fun isFeatureSupported(feature: String): BillingResult = BillingResult(BillingResponseCode.OK)

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val details = params.productList.map { ProductDetails(it.productId, it.productType) }
        handler.post { listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), details.toMutableList()) }
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val owned = synchronized(purchases) {
            if (params.productType == "inapp")
                purchases.filter { pendingPurchases || it.purchaseState != Purchase.PurchaseState.PENDING }
            else emptyList()
        }
        handler.post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), owned) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val code = launchResponseCode
        launchCount++
        if (code == BillingResponseCode.OK)
            handler.post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        return BillingResult(code)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = synchronized(purchases) { purchases.firstOrNull { it.purchaseToken == params.purchaseToken } }
        purchase?.acknowledged = true
        val code = if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        handler.post { listener.onAcknowledgePurchaseResponse(BillingResult(code)) }
    }

    class Builder internal constructor() {
        private lateinit var listener: PurchasesUpdatedListener
        private var pendingPurchases = false

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        fun enablePendingPurchases(): Builder {
            pendingPurchases = true
            return this
        }

        fun build(): BillingClient = BillingClient(listener, pendingPurchases)
    }

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    companion object {
        private val purchases = ArrayList<Purchase>()

        @JvmStatic
        @Volatile
        var setupResponseCode = BillingResponseCode.OK

        @JvmStatic
        @Volatile
        var launchResponseCode = BillingResponseCode.OK

        @JvmStatic
        @Volatile
        var launchCount = 0

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()

        @JvmStatic
        fun addPurchase(purchase: Purchase) {
            synchronized(purchases) { purchases.add(purchase) }
        }

        @JvmStatic
        fun reset() {
            synchronized(purchases) { purchases.clear() }
            setupResponseCode = BillingResponseCode.OK
            launchResponseCode = BillingResponseCode.OK
            launchCount = 0
        }
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")
