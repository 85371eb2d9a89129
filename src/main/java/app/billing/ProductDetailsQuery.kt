/*
 * Queries Play for the details of the given in-app product ids and stores every returned entry in
 * the manager's productDetails cache. Because it is a function type, BillingManager can pass it to
 * runWhenReady so that it runs now or after reconnecting.
 */
package app.billing

import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams

internal class ProductDetailsQuery (
    private val productIds: List<String>,
    private val manager: BillingManager
): () -> Unit {

    /**
     * Every id is requested as an in-app product, so subscription ids would not get details
     * through this query.
     */
    fun sendQuery() {
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    productIds.map { p ->
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(p)
                            .setProductType("inapp")
                            .build()
                    }
                )
                .build()

        manager.billingClient.queryProductDetailsAsync(
                queryProductDetailsParams
        ) { r, p ->
            handleProductDetailsResult(manager, r, p)
        }
    }

    private fun handleProductDetailsResult(
        manager: BillingManager,
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Entries are keyed by productId and replace any earlier details for the same id;
                // ids Play does not return leave no entry.
                for (proddetails in productDetailsList) {
                    Log.d(BillingManager.TAG, "got product details for: ${proddetails.productId}")
                    manager.productDetails[proddetails.productId] = proddetails
                }
                // Passes the whole cache, including entries from earlier queries, not only the
                // ones returned by this query; errors only log and the listener is not called.
                manager.listener.onProductDetailsReceived(manager.productDetails.values)
            }
            else -> Log.d(BillingManager.TAG, "queryProductDetailsAsync: error $debugMessage")
        }
    }

    /**
     * Lets runWhenReady call this object directly as an action.
     */
    override fun invoke() {
        sendQuery()
    }
}
