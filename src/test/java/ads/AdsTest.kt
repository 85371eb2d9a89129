/*
 * Robolectric tests of when interstitials and the review prompt appear. Each test starts a
 * GameHost, drives it with taps and timed frames, and compares the static counters on
 * InterstitialAd and ReviewManagerFactory before and after. BillingClient.reset in @Before clears
 * purchases added by earlier tests. The premium case sets the no-ads flag through ConsentFlagStore
 * instead. Saved state, such as a stuck survival game or LAUNCHES and REVIEW_TIME, is written
 * before GameHost starts so the game reads it at launch.
 */
package ads

import app.game.ConsentFlagStore
import com.android.billingclient.api.BillingClient
import com.google.android.play.core.review.ReviewManagerFactory
import host.GameHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import services.ads.InterstitialAd
import services.gamePrefs
import services.saveStuckSurvivalGame

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Milliseconds used to backdate REVIEW_TIME past the one-month spacing between reviews.
     */
    private val month = 2629800000L

    @Before
    fun unpaidStore() {
        BillingClient.reset()
    }

    /**
     * The game-over menu counts as shown while it is attached to a parent actor.
     */
    private fun GameHost.gameOverShown() = game.objectManager.gameOverMenu.hasParent()

    @Test
    fun firstGameOverShowsAnInterstitialAndAfterHomeTheNextShowsNone() {
        // A stuck survival save, so tapping four reaches game over within the five-second wait.
        saveStuckSurvivalGame(10)
        val host = GameHost().start()
        // An interstitial has loaded: the game counts as ready (Options' ads button).
        assertTrue(host.game.isReady())
        val shown = InterstitialAd.shownCount
        host.tap(host.button("four")).runUntil(5f) { host.gameOverShown() }.run(1.5f)
        assertTrue(host.gameOverShown())
        assertEquals(shown + 1, InterstitialAd.shownCount)
        // The interstitial shows as the latest Android dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // The ad shown starts the six-minute window; a lost level 1 (two I4 apart, no room for the O4).
        host.tap(host.button("home"), 2f)
        assertFalse(host.gameOverShown())
        // Both I4 are dropped on row 0 and row 2 of column 0, so they do not lie side by side and
        // the level is lost.
        host.openLevel("1").dropOnCell(0, 0).dropOnCell(2, 0).runUntil(20f) { host.gameOverShown() }.run(1.5f)
        assertTrue(host.gameOverShown())
        // The count is unchanged from the first game over, so the window suppressed this one.
        assertEquals(shown + 1, InterstitialAd.shownCount)
    }

    @Test
    fun premiumStartShowsNoInterstitial() {
        ConsentFlagStore(RuntimeEnvironment.getApplication()).setFlag(true)
        saveStuckSurvivalGame(10)
        val host = GameHost().start()
        val shown = InterstitialAd.shownCount
        host.tap(host.button("four")).runUntil(5f) { host.gameOverShown() }.run(1.5f)
        assertTrue(host.gameOverShown())
        assertEquals(shown, InterstitialAd.shownCount)
        // No interstitial load ever reported ready, so isReady stays false.
        assertFalse(host.game.isReady())
    }

    @Test
    fun passedLevelAfterFiveLaunchesAndAMonthLaunchesTheReview() {
        val old = System.currentTimeMillis() - month - 1000
        // Four saved launches plus this start make five, and the last review lies a month and a
        // second back, so both conditions hold.
        gamePrefs().edit().putInt("LAUNCHES", 4).putLong("REVIEW_TIME", old).commit()
        val host = GameHost().start()
        // An ad shown starts the six-minute window, so the passed level shows no interstitial.
        host.game.interstitialTimer.checkAndShow()
        val launched = ReviewManagerFactory.launchCount
        val shown = InterstitialAd.shownCount
        // Rows 0, 1 and 2 of column 0 place both I4 side by side with room left for the O4, which
        // passes the level.
        host.openLevel("1").dropOnCell(0, 0).dropOnCell(1, 0).dropOnCell(2, 0)
        host.runUntil(10f) { host.game.objectManager.levelCompleteScreen.hasParent() }.run(1.5f)
        assertTrue(host.game.objectManager.levelCompleteScreen.hasParent())
        assertEquals(shown, InterstitialAd.shownCount)
        assertEquals(launched + 1, ReviewManagerFactory.launchCount)
        // Launching the review stamps REVIEW_TIME with the current time.
        assertTrue(host.game.preferences.getLong("REVIEW_TIME") > old + month)
    }

    @Test
    fun reviewNeedsFiveLaunchesAndAMonthSinceTheLast() {
        val host = GameHost().start()
        val launched = ReviewManagerFactory.launchCount
        host.game.preferences.putInteger("LAUNCHES", 4).flush()
        host.game.checkReviewPrompt()
        // Half a second lets any posted review launch run before the count is compared.
        host.run(0.5f)
        assertEquals(launched, ReviewManagerFactory.launchCount)

        host.game.preferences.putInteger("LAUNCHES", 5).flush()
        host.game.checkReviewPrompt()
        // A second call right after the first adds no launch.
        host.game.checkReviewPrompt()
        host.run(0.5f)
        assertEquals(launched + 1, ReviewManagerFactory.launchCount)
    }
}
