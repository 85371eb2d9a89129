// Stand-in for Play Billing's com.android.billingclient.api.Purchase (the library is not served
// here). Built, as in the library, from the purchase's JSON and its signature; the fields are
// read from that JSON: "productId" or "productIds", "purchaseToken", "orderId",
// "purchaseState" (4 = pending, anything else = purchased), "acknowledged" (absent = true).
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)

    internal var acknowledged = json.optBoolean("acknowledged", true)

    val isAcknowledged: Boolean
        get() = acknowledged

    val products: List<String>
        get() = json.optJSONArray("productIds")?.let { ids -> List(ids.length()) { ids.getString(it) } }
            ?: listOfNotNull(json.optString("productId").ifEmpty { null })

    val purchaseToken: String
        get() = json.optString("token", json.optString("purchaseToken"))

    val orderId: String?
        get() = json.optString("orderId").ifEmpty { null }

    val purchaseState: Int
        get() = if (json.optInt("purchaseState", 1) == 4) PurchaseState.PENDING else PurchaseState.PURCHASED

    override fun toString(): String = "Purchase. Json: $originalJson"

    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }
}
