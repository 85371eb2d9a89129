/*
 * Wraps the Play Billing client for one activity. It connects when constructed, then loads product
 * details and current purchases. Purchases reach it from queries or from the purchase flow. Each
 * one in the purchased state has its signature checked against base64Key and is collected into a
 * verified list, which is passed to the listener. Every billing call goes through runWhenReady,
 * which runs it at once while connected or reconnects first. The connection callbacks set the
 * connected and billingUnavailable flags, and launchPurchaseFlow only works for ids whose details
 * ProductDetailsQuery has already cached.
 */
package app.billing

import android.app.Activity
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams

import io.github.teldenia.tritbits.R

import java.io.IOException

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
class BillingManager(
    internal val activity: Activity,
    internal val listener: BillingUpdatesListener,
    private val productIds: List<String>,
    private val base64Key: String
): PurchasesUpdatedListener {

    /**
     * Passing this as the listener sends results of launched purchase flows to onPurchasesUpdated,
     * and enabling pending purchases lets PENDING purchases arrive alongside PURCHASED ones.
     */
    internal val billingClient: BillingClient = BillingClient
        .newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases()
        .build()
    /**
     * Set true only by a successful setup and set false on disconnect, so runWhenReady can tell
     * whether a reconnect is needed.
     */
    private var connected = false
    /**
     * Never reset once set, so after one BILLING_UNAVAILABLE setup result every later
     * launchPurchaseFlow shows the dialog instead.
     */
    private var billingUnavailable = false
    /**
     * Holds the callback from the latest launchPurchaseFlow and is run only when the flow ends
     * with USER_CANCELED.
     */
    private var pendingCallback: (() -> Unit)? = null

    /**
     * Only logs whether acknowledgement succeeded; nothing is retried on failure.
     */
    private val acknowledgeListener = AcknowledgePurchaseResponseListener {
        Log.d(TAG, "Acknowledged ${it.responseCode == BillingClient.BillingResponseCode.OK}")
    }

    /**
     * These lists are only added to here, so each listener call receives everything verified since
     * construction, not just the latest query.
     */
    private val verifiedSubscriptions = ArrayList<Purchase>()
    private val verifiedPurchases = ArrayList<Purchase>()

    // Cache for details of one time products
    internal val productDetails: HashMap<String, ProductDetails> = HashMap()

    private val seenTokens = HashSet<String>()

    /**
     * The block runs only if this first setup succeeds; otherwise details and purchases wait until
     * a later call reconnects.
     */
    init {
        startConnection {
            requestProductDetails(productIds)
            queryAllPurchases()
        }
    }

    /**
     * Subscription purchases are queried only when this returns true; any non-OK result counts as
     * unsupported.
     */
    private fun querySubscriptionSupport(): Boolean {
        val billingResult = billingClient.isFeatureSupported("subscriptions")
        return when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> true
            else -> {
                Log.w(TAG, "isSubscriptionSupported() error: ${billingResult.debugMessage}")
                false
            }
        }
    }

    /**
     * Queries all purchases again.
     */
    fun refreshPurchases() {
        queryAllPurchases()
    }

    /**
     * For example, given three purchases (one PURCHASED with a good signature, one PENDING, one in
     * another state), one is added to verifiedPurchases, one toast is shown and the third is
     * skipped.
     */
    private fun processInAppPurchases(purchasesResult: Set<Purchase>) {
        Log.d(TAG, "processPurchases: $purchasesResult")
        for (purchase in purchasesResult) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // Verify and collect the purchase
                handlePurchase(purchase)
            } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                Log.i(TAG, "Received a pending purchase of products: ${purchase.products}")
                // Tell the user to finish the purchase
                activity.runOnUiThread {
                    // Posted through runOnUiThread so the toast is shown on the UI thread whatever
                    // thread delivered the purchases.
                    Toast.makeText(activity, activity.getText(R.string.pending_purchase), Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
        // The listener is called even when nothing new was verified, so it always hears about each
        // completed query or flow.
        listener.onInAppPurchasesUpdated(verifiedPurchases)
    }

    /**
     * Same steps as processInAppPurchases, but it verifies into the subscription list and reports
     * through onSubscriptionsUpdated.
     */
    private fun processSubscriptions(result: HashSet<Purchase>) {
        Log.d(TAG, "processSubscriptions: $result")
        for (purchase in result) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // Verify and collect the subscription
                handleSubscription(purchase)
            } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                Log.i(TAG, "Received a pending purchase of products: ${purchase.products}")
                // Tell the user to finish the purchase
                activity.runOnUiThread {
                    Toast.makeText(activity, activity.getText(R.string.pending_purchase), Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
        listener.onSubscriptionsUpdated(verifiedSubscriptions)
    }

    private fun requestProductDetails(
        productsSkyList: List<String>
    ) {
        Log.d(TAG, "queryProductDetailsAsync: $productsSkyList")
        // An empty id list returns before any connection attempt or query, so
        // onProductDetailsReceived is never called for it.
        if (productsSkyList.isEmpty()) return
        runWhenReady(ProductDetailsQuery(productsSkyList, this))
    }

    private fun isSignatureValid(
        signedData: String,
        sign: String
    ): Boolean {
        // Stays false when verification throws IOException, so a purchase that fails to verify is
        // skipped rather than trusted.
        var isValid = false
        try {
            isValid = Security.verifyPurchase(
                base64Key,
                signedData,
                sign
            )
        } catch (e: IOException) {
            Log.e(TAG, "Got an exception trying to validate a purchase: $e")
        }

        return isValid
    }

    /**
     * When not connected, the action runs only after a successful reconnect; if setup fails it is
     * dropped.
     */
    private fun runWhenReady(action: (() -> Unit)?) {
        if (connected) {
            action?.invoke()
        } else {
            // Billing client is not ready on app start or it lost the connection to play
            // store, reconnect and make one call after onBillingSetupFinished() is called
            startConnection(action)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        Log.d(TAG, "handlePurchase: ${purchase.orderId}")
        val data = purchase.originalJson
        val sign = purchase.signature

        // The signature is checked over originalJson, the raw purchase data, rather than over any
        // parsed fields.
        if (isSignatureValid(
                data,
                sign
            )) {
            Log.i(TAG, "Got a verified purchase: $purchase")
            verifiedPurchases.add(purchase)
        } else {
            Log.i(TAG, "Got a purchase: $purchase; but signature is bad. Skipping...")
        }
    }

    private fun handleSubscription(purchase: Purchase) {
        Log.d(TAG, "handleSubscription: ${purchase.orderId}")
        val data = purchase.originalJson
        val sign = purchase.signature

        if (isSignatureValid(
                data,
                sign
            )) {
            Log.i(TAG, "Got a verified subscription purchase: $purchase")
            verifiedSubscriptions.add(purchase)
        } else {
            Log.i(TAG, "Got a subscription: $purchase; but signature is bad. Skipping...")
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        // Every outcome of a purchase flow comes through here because the client was built with
        // this as its listener.
        when (billingResult.responseCode) {
            // An OK result with a null list is ignored, and only the in-app path is used here,
            // even for subscription purchases.
            BillingClient.BillingResponseCode.OK -> if (purchases != null) processInAppPurchases(purchases.toSet())
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // Handle an error caused by a user cancelling the purchase flow.
                pendingCallback?.invoke()
                // Cleared so a later cancel does not fire a callback left over from an earlier
                // flow.
                pendingCallback = null
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // Item is already owned: re-request all purchases
                billingResult.debugMessage
                // Re-querying lets an owned item that was never reported reach the listener
                // through the normal verification path.
                queryAllPurchases()
            }
            // Reconnects with an empty callback, so nothing is retried automatically; later calls
            // find connected true again.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> startConnection {  }
            else -> Log.w(TAG, "onPurchasesUpdated() - got unknown responseCode: ${billingResult.responseCode}")
        }
    }

    /**
     * Acknowledges a purchase that is not acknowledged yet.
     */
    fun acknowledgePurchase(purchase: Purchase) {
        Log.d(TAG, "Acknowledging purchase ${purchase.products}")
        // Already acknowledged purchases return early, so repeated calls send no request.
        if (purchase.isAcknowledged) return
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        billingClient.acknowledgePurchase(
            acknowledgePurchaseParams,
            acknowledgeListener
        )
    }

    /**
     * Works only for ids already in productDetails; if the id is missing, or billing is
     * unavailable, a message is shown and no flow starts.
     */
    fun launchPurchaseFlow(id: String, callback: (() -> Unit)?) {
        if (billingUnavailable) {
            activity.runOnUiThread { showBillingUnavailableDialog(activity, this) }
            return
        }
        // Stored before the details lookup, so an unknown id still replaces any earlier callback.
        pendingCallback = callback
        val details = productDetails[id]
        if (details == null) {
            activity.runOnUiThread { showNoSuchItemToast(activity, this) }
            return
        }
        // PurchaseLauncher is itself the action, so it is run now or after a reconnect.
        runWhenReady(PurchaseLauncher(details, this))
    }

    private fun showNoSuchItemToast(
        activity: Activity,
        billingManager: BillingManager
    ) {
        Toast.makeText(activity, activity.getText(R.string.no_such_item), Toast.LENGTH_LONG).show()
    }

    /**
     * Both queries are started from inside one runWhenReady, so a single reconnect covers them;
     * their results come back independently and may arrive in either order.
     */
    private fun queryAllPurchases() {
        runWhenReady {
            val inappParams = QueryPurchasesParams
                .newBuilder()
                .setProductType("inapp")
                .build()
            // A failed in-app query only logs, so the listener is not called and the lists keep
            // their earlier contents.
            billingClient.queryPurchasesAsync(
                    inappParams
                ) { billingResult, purchasesList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "queryPurchasesAsync INAPP result size: ${purchasesList.size}")
                        processInAppPurchases(purchasesList.toHashSet())
                    } else {
                        Log.d(TAG, "queryPurchasesAsync INAPP failed: ${billingResult.debugMessage}")
                    }
                }

            //Also Query for subscriptions if they are supported
            if (querySubscriptionSupport()) {
                // Reached only when querySubscriptionSupport is true, so on devices without
                // subscription support onSubscriptionsUpdated is never called.
                val subsParams = QueryPurchasesParams
                    .newBuilder()
                    .setProductType("subs")
                    .build()

                billingClient.queryPurchasesAsync(
                        subsParams
                ) { billingResult, purchasesList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.d(TAG, "queryPurchasesAsync SUBS results: ${purchasesList.size}")
                        processSubscriptions(purchasesList.toHashSet())
                    } else {
                        Log.d(TAG, "queryPurchasesAsync SUBS failed: ${billingResult.debugMessage}")
                    }
                }
            }
        }
    }

    /**
     * Each call registers a new state listener; the callback runs at most once, and only after an
     * OK setup.
     */
    private fun startConnection(callback: (() -> Unit)?) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    // Set before invoking the callback so that any billing call the callback makes
                    // through runWhenReady runs directly instead of reconnecting again.
                    connected = true
                    callback?.invoke()
                } else {
                    // Other setup errors only log, leaving connected false so the next
                    // runWhenReady tries again.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        billingUnavailable = true
                    }
                    Log.d(TAG, "Problem setting up billing: ${billingResult.debugMessage}")
                }
            }

            override fun onBillingServiceDisconnected() {
                // Only the flag is cleared; the reconnect happens on the next call through
                // runWhenReady.
                connected = false
            }
        })
    }

    private fun showBillingUnavailableDialog(
        activity: Activity,
        billingManager: BillingManager
    ) {
        // Failures to show the dialog are ignored
        try {
            // Any throwable, such as the activity no longer being able to show a window, is
            // swallowed so this path cannot crash the caller.
            AlertDialog.Builder(activity)
                .setMessage(R.string.billing_unavailable)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        } catch (e: Throwable) {
        }
    }

    companion object {
        const val TAG = "BillingManager"
    }
}
