/*
 * Drives InterstitialTimer with Robolectric's system clock. The first interstitial is due six
 * minutes in. After that, each needs six minutes since the last one and a second check within that
 * window. None is shown once the premium flag is set. InterstitialAd's shown count confirms that
 * exactly two were shown.
 */
package ads

import app.game.ConsentFlagStore
import host.GameHost
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import services.ads.InterstitialAd

/** app.core instrumented, so InterstitialTimer's System.currentTimeMillis follows Robolectric's clock. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.badlogic.gdx.backends.android", "app.core"])
class InterstitialTimerTest {
    @Test
    fun interstitialsWaitSixMinutesFromTheLastThenEverySecondCheckAndNeverForPremium() {
        val host = GameHost().start()
        val timer = host.game.interstitialTimer
        val shown = InterstitialAd.shownCount
        // Robolectric's clock starts near 0; a device's is far past the first six minutes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6))
        assertTrue(timer.checkAndShow())
        // Half a second lets the shown ad run on the UI thread.
        host.run(0.5f)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
        // A level start does not restart the window.
        timer.onLevelStart()
        // Five minutes after the last ad, neither check passes, whatever the count.
        assertFalse(timer.checkAndShow())
        assertFalse(timer.checkAndShow())
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        // At six minutes the first check is still refused and the second one shows the ad.
        assertFalse(timer.checkAndShow())
        assertTrue(timer.checkAndShow())
        host.run(0.5f)
        assertEquals(shown + 2, InterstitialAd.shownCount)

        ConsentFlagStore(RuntimeEnvironment.getApplication()).setFlag(true)
        // With the flag set, no check passes even though the window is open.
        assertFalse(timer.checkAndShow())
        assertFalse(timer.checkAndShow())
    }
}
