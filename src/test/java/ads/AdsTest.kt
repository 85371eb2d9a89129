package ads

import app.game.ConsentFlagStore
import com.android.billingclient.api.BillingClient
import com.google.android.play.core.review.ReviewManagerFactory
import host.GameHost
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import services.ads.InterstitialAd
import services.drop
import services.gamePrefs
import services.openLevel
import services.runUntil
import services.saveStuckSurvivalGame

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val month = 2629800000L

    @Before
    fun unpaidStore() {
        BillingClient.reset()
    }

    private fun GameHost.gameOverShown() = game.objectManager.gameOverMenu.hasParent()

    @Test
    fun firstGameOverShowsAnInterstitialAndAfterHomeTheNextShowsNone() {
        println("clock at start: " + System.currentTimeMillis())
        saveStuckSurvivalGame(10)
        val host = GameHost().start()
        val shown = InterstitialAd.shownCount
        host.tap(host.button("four")).runUntil(5f) { host.gameOverShown() }.run(1.5f)
        assertTrue(host.gameOverShown())
        assertEquals(shown + 1, InterstitialAd.shownCount)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // Home starts the six-minute window; a lost level 1 (two I4 apart, no room for the O4).
        host.tap(host.button("home"), 2f)
        host.openLevel("1").drop(0, 0).drop(2, 0).runUntil(20f) { host.gameOverShown() }.run(1.5f)
        assertTrue(host.gameOverShown())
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
    }

    @Test
    fun passedLevelAfterFiveLaunchesAndAMonthLaunchesTheReview() {
        ShadowSystemClock.advanceBy(Duration.ofDays(40))
        val old = System.currentTimeMillis() - month - 1000
        gamePrefs().edit().putInt("LAUNCHES", 4).putLong("REVIEW_TIME", old).commit()
        val host = GameHost().start()
        // Pause and home start the six-minute window, so the passed level shows no interstitial.
        host.tap(host.button("four"), 2f).tap(host.button("pause")).tap(host.button("home"), 2f)
        val launched = ReviewManagerFactory.launchCount
        host.openLevel("1").drop(0, 0).drop(1, 0).drop(2, 0)
        host.runUntil(10f) { host.game.objectManager.levelCompleteScreen.hasParent() }.run(1.5f)
        assertTrue(host.game.objectManager.levelCompleteScreen.hasParent())
        assertEquals(launched + 1, ReviewManagerFactory.launchCount)
        assertTrue(host.game.preferences.getLong("REVIEW_TIME") > old + month)
    }

    @Test
    fun interstitialsWaitSixMinutesThenEverySecondCheckAndNeverForPremium() {
        val host = GameHost().start()
        val timer = host.game.achievements
        val shown = InterstitialAd.shownCount
        timer.onLevelStart()
        assertFalse(timer.checkAndShow())
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6))
        assertFalse(timer.checkAndShow())
        assertTrue(timer.checkAndShow())
        host.run(0.5f)
        assertEquals(shown + 1, InterstitialAd.shownCount)

        ConsentFlagStore(RuntimeEnvironment.getApplication()).setFlag(true)
        assertFalse(timer.checkAndShow())
        assertFalse(timer.checkAndShow())
    }

    @Test
    fun reviewNeedsFiveLaunchesAndAMonthSinceTheLast() {
        ShadowSystemClock.advanceBy(Duration.ofDays(40))
        val host = GameHost().start()
        val launched = ReviewManagerFactory.launchCount
        host.game.preferences.putInteger("LAUNCHES", 4)
        host.game.checkReviewPrompt()
        host.run(0.5f)
        assertEquals(launched, ReviewManagerFactory.launchCount)

        host.game.preferences.putInteger("LAUNCHES", 5)
        host.game.checkReviewPrompt()
        host.game.checkReviewPrompt()
        host.run(0.5f)
        assertEquals(launched + 1, ReviewManagerFactory.launchCount)
    }
}
