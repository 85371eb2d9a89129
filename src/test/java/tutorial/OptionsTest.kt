/*
 * Robolectric tests of the options popup opened from the main menu. Each test starts the app in a
 * GameHost, opens the popup through openOptions, then drives taps and keys and checks the shown
 * actors, button styles and the intents the launcher started. Rating is checked against the store
 * app link and the web fallback, closing against back and the shade, and the ads button against
 * the premium flag.
 */
package tutorial

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import app.menu.MainMenuScreen
import app.popup.OptionsScreen
import com.badlogic.gdx.Input
import host.GameHost
import io.github.teldenia.tritbits.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OptionsTest {
    /**
     * Returns the same host so that a call can wrap GameHost().start(), and fails at once if the
     * tap did not show the popup.
     */
    private fun openOptions(host: GameHost): GameHost {
        host.tap(host.button("options"))
        assertTrue(host.actors().any { it is OptionsScreen })
        return host
    }

    @Test
    fun rateOpensTheStoreAppThenTheStoreWebPage() {
        val host = openOptions(GameHost().start())
        host.tap(host.button("rate"))
        // nextStartedActivity takes the oldest intent the launcher started, so this is the first
        // tap's intent.
        val store = shadowOf(host.launcher).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market", store.data!!.scheme)

        // No store app: the market link cannot start; a browser takes the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // The id query parameter is copied from the market intent, so both links name the same
        // app.
        val web = Uri.parse("https://play.google.com/store/apps/details?id=" + store.data!!.getQueryParameter("id"))
        // Only this exact intent resolves, so under checkActivities the market link still fails
        // and the browser takes the web one.
        shadowOf(host.launcher.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, web),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "browser.Main" } })
        host.tap(host.button("rate"))
        assertEquals(web, shadowOf(host.launcher).nextStartedActivity.data)
    }

    @Test
    fun adsButtonShowsOnlyOnceAdsAreReadyAndBackOrTheShadeClose() {
        val host = openOptions(GameHost().start())
        // The main menu's buttons stay shown under the popup, so they are removed to leave just
        // the popup's own.
        assertEquals(setOf("conf_ads", "help", "rate"), host.buttons().keys - setOf("play", "four", "six", "nine", "cart", "games", "options", "sound"))
        host.key(Input.Keys.BACK)
        assertFalse(host.actors().any { it is OptionsScreen })
        assertTrue(host.game.screen is MainMenuScreen)
        // Back closes only the popup; the activity must not finish.
        assertFalse(host.launcher.isFinishing)
        openOptions(host)
        host.touchDown(768f, 1500f)
        host.touchUp(768f, 1500f)
        // A second of frames lets the popup close before it is checked.
        host.run(1f)
        assertFalse(host.actors().any { it is OptionsScreen })

        // Premium: no ads are loaded, so the game never becomes ready.
        (RuntimeEnvironment.getApplication() as MyApplication).component.setFlag(true)
        // The flag is set before this new start, so the popup opens with it in place.
        val premium = openOptions(GameHost().start())
        assertFalse(premium.buttons().containsKey("conf_ads"))
    }
}
