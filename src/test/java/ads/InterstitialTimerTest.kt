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
    fun interstitialsWaitSixMinutesThenEverySecondCheckAndNeverForPremium() {
        val host = GameHost().start()
        val timer = host.game.achievements
        val shown = InterstitialAd.shownCount
        timer.onLevelStart()
        assertFalse(timer.checkAndShow())
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
        assertFalse(timer.checkAndShow())
        assertFalse(timer.checkAndShow())
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        assertFalse(timer.checkAndShow())
        assertTrue(timer.checkAndShow())
        host.run(0.5f)
        assertEquals(shown + 1, InterstitialAd.shownCount)

        ConsentFlagStore(RuntimeEnvironment.getApplication()).setFlag(true)
        assertFalse(timer.checkAndShow())
        assertFalse(timer.checkAndShow())
    }
}
