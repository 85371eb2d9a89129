// Stand-in for Play Billing's com.android.billingclient.api.ProductDetails (the library is not
// served here): the product's id and type, as returned by queryProductDetailsAsync.
package com.android.billingclient.api

class ProductDetails internal constructor(val productId: String, val productType: String)
