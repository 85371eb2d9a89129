/*
 * Starts the Play purchase screen for a single product on the manager's activity. It is a function
 * type so that BillingManager can defer it through runWhenReady. The outcome of the flow arrives
 * later in BillingManager.onPurchasesUpdated, and only a failure to launch is handled here.
 */
package app.billing

import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails

import io.github.teldenia.tritbits.R

/**
 * Action that launches the purchase flow for the given product details.
 */
internal class PurchaseLauncher(
        private val productDetails: ProductDetails,
        private val manager: BillingManager)
    : () -> Unit {

    /**
     * Builds flow params with exactly one ProductDetailsParams entry, so each launch buys one
     * product.
     */
    fun launchFlow() {
        val productDetailsParamsList =
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            )

        // launch billing flow
        val billingFlowParams =
            BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

        val responseCode =
            manager.billingClient.launchBillingFlow(manager.activity, billingFlowParams).responseCode
        // A non-OK code here means the flow never opened, so onPurchasesUpdated gets no result and
        // the user only sees this toast.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            manager.activity.runOnUiThread { showUnableToLaunchToast(manager) }
        }
    }

    private fun showUnableToLaunchToast(manager: BillingManager) {
        Toast.makeText(manager.activity, R.string.unable_to_launch, Toast.LENGTH_SHORT).show()
    }

    /**
     * Lets runWhenReady call this object directly as an action.
     */
    override fun invoke() {
        launchFlow()
    }
}
