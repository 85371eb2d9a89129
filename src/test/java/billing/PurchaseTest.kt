/*
 * Tests the no-ads purchase path with a freshly generated RSA key pair. Purchases are signed with
 * the private key, and BillingPremiumController or BillingManager are built with the base64 public
 * key, so Security.verifyPurchase accepts matching signatures. Purchases are queued on
 * BillingClient before the controller starts. Outcomes are read back through ConsentFlagStore,
 * toasts, alert dialogs, BillingClient's launch count and the billing log tag. Updates records
 * what the manager and controller report without involving the game.
 */
package billing

import android.app.Activity
import app.billing.BillingManager
import app.billing.BillingUpdatesListener
import app.game.BillingPremiumController
import app.game.ConsentFlagStore
import app.game.LifecycleListener
import app.menu.MainMenuScreen
import app.popup.RemoveAdsDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.badlogic.gdx.Input
import host.GameHost
import io.github.teldenia.tritbits.R
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import services.ads.InterstitialAd
import services.saveStuckSurvivalGame

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    /**
     * JUnit 4 makes a new instance for each test, so each test signs with its own key pair.
     */
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
    private val publicKey = Base64.getEncoder().encodeToString(keys.public.encoded)

    /**
     * Mirrors the verifier: SHA1withRSA over the JSON's bytes, then encoded with java.util.Base64,
     * which Android's Base64 DEFAULT decodes.
     */
    private fun signed(json: String): String = Signature.getInstance("SHA1withRSA").run {
        initSign(keys.private)
        update(json.toByteArray())
        Base64.getEncoder().encodeToString(sign())
    }

    /**
     * The defaults give an acknowledged purchase, and tests override state or acknowledged only
     * where their case needs it.
     */
    private fun noAds(state: Int = 0, acknowledged: Boolean = true) =
        """{"productId":"no_ads","purchaseToken":"t1","orderId":"o1","purchaseState":$state,"acknowledged":$acknowledged}"""

    /**
     * A getter, so each read builds a store and reads the flag afresh.
     */
    private val premium get() = ConsentFlagStore(RuntimeEnvironment.getApplication()).hasFlag()

    @Before
    fun unpaidStore() {
        BillingClient.reset()
    }

    @Test
    fun cartOnAFreshStartLaunchesTheFlowAndTheUserCancels() {
        val host = GameHost().start()
        // With no purchase, cart launches the flow exactly once, and the cancel leaves no toast,
        // no dialog and no RemoveAdsDialog.
        host.tap(host.button("cart"))
        assertEquals(1, BillingClient.launchCount)
        assertFalse(premium)
        assertNull(ShadowToast.getLatestToast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(host.game.screen is MainMenuScreen)
        assertFalse(host.actors().any { it is RemoveAdsDialog })
    }

    @Test
    fun purchaseSignedWithTheKeyTurnsPremium() {
        val json = noAds()
        BillingClient.addPurchase(Purchase(json, signed(json)))
        saveStuckSurvivalGame(10)
        val host = GameHost().start()
        // The game's own key (an empty resource) verifies nothing.
        assertFalse(premium)
        // The launcher serves as both the activity and the LifecycleListener, so the verified
        // purchase reaches onResume2 and sets premium.
        BillingPremiumController(host.launcher, host.launcher, publicKey)
        host.run(0.5f)
        assertTrue(premium)

        // Once premium, cart opens RemoveAdsDialog instead of launching the flow.
        host.tap(host.button("cart"))
        assertTrue(host.actors().any { it is RemoveAdsDialog })
        assertEquals(0, BillingClient.launchCount)

        host.key(Input.Keys.BACK)
        val shown = InterstitialAd.shownCount
        host.tap(host.button("four")).runUntil(5f) { host.game.objectManager.gameOverMenu.hasParent() }.run(1.5f)
        assertTrue(host.game.objectManager.gameOverMenu.hasParent())
        // A premium game over shows no interstitial.
        assertEquals(shown, InterstitialAd.shownCount)
    }

    @Test
    fun purchaseWithABadSignatureStaysUnpaid() {
        val json = noAds()
        // The signature covers the JSON with o2 while the purchase carries o1, so verification
        // fails.
        BillingClient.addPurchase(Purchase(json, signed(json.replace("o1", "o2"))))
        val host = GameHost().start()
        BillingPremiumController(host.launcher, host.launcher, publicKey)
        host.run(0.5f)
        assertFalse(premium)
        host.tap(host.button("cart"))
        // An unverified purchase leaves cart launching the flow.
        assertEquals(1, BillingClient.launchCount)
        assertFalse(host.actors().any { it is RemoveAdsDialog })
    }

    /**
     * Implements both listeners, so one object can go to BillingManager or to
     * BillingPremiumController; premium stays null until onPause2 or onResume2 runs.
     */
    private class Updates : BillingUpdatesListener, LifecycleListener {
        var verified: List<Purchase>? = null
        var premium: Boolean? = null
        override fun onInAppPurchasesUpdated(purchases: List<Purchase>) { verified = purchases.toList() }
        override fun onSubscriptionsUpdated(purchases: List<Purchase>) {}
        override fun onProductDetailsReceived(details: Collection<ProductDetails>) {}
        override fun onPause2() { premium = false }
        override fun onResume2() { premium = true }
    }

    /**
     * Lazy, so only the tests that use it build an activity.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Idling the main looper lets setup callbacks finish before the test calls into the manager.
     */
    private fun manager(updates: Updates) = BillingManager(activity, updates, listOf("no_ads"), publicKey).also { ShadowLooper.idleMainLooper() }

    @Test
    fun pendingPurchaseAsksToFinishAndIsNotPremium() {
        val json = noAds(state = 4)
        BillingClient.addPurchase(Purchase(json, signed(json)))
        val updates = Updates()
        BillingPremiumController(activity, updates, publicKey)
        ShadowLooper.idleMainLooper()
        // The pending purchase raises the pending_purchase toast and never reaches the
        // controller's list, so it reports onPause2.
        assertEquals(activity.getString(R.string.pending_purchase), ShadowToast.getTextOfLatestToast())
        assertEquals(false, updates.premium)
    }

    @Test
    fun flowProblemsAreToldToTheUser() {
        val updates = Updates()
        // gold is not among the listed products, so the flow reports no_such_item.
        manager(updates).launchPurchaseFlow("gold") {}
        ShadowLooper.idleMainLooper()
        assertEquals(activity.getString(R.string.no_such_item), ShadowToast.getTextOfLatestToast())

        // With this launch response code, launching reports unable_to_launch.
        BillingClient.launchResponseCode = 6
        manager(updates).launchPurchaseFlow("no_ads") {}
        ShadowLooper.idleMainLooper()
        assertEquals(activity.getString(R.string.unable_to_launch), ShadowToast.getTextOfLatestToast())

        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
        val launched = BillingClient.launchCount
        // Billing unavailable at setup stops the launch, and an alert dialog explains why.
        manager(updates).launchPurchaseFlow("no_ads") {}
        ShadowLooper.idleMainLooper()
        assertEquals(launched, BillingClient.launchCount)
        assertEquals(activity.getString(R.string.billing_unavailable), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun verifiedPurchaseIsAcknowledgedOnce() {
        val json = noAds(acknowledged = false)
        val purchase = Purchase(json, signed(json))
        BillingClient.addPurchase(purchase)
        val updates = Updates()
        val controller = BillingPremiumController(activity, updates, publicKey)
        ShadowLooper.idleMainLooper()
        // Purchases are refreshed a second time, yet the log holds one Acknowledged entry.
        controller.onResume()
        ShadowLooper.idleMainLooper()
        assertEquals(true, updates.premium)
        assertTrue(purchase.isAcknowledged)
        assertEquals(1, ShadowLog.getLogsForTag(BillingManager.TAG).count { it.msg.startsWith("Acknowledged ") })
    }
}
