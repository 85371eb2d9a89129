/*
 * Starts the game through GameHost and checks what it first shows: the main menu's buttons, the
 * background scene and its colours, the system bar colours, a sound setting kept across restarts,
 * and exit on back. layerColors and schemeColors line up the scene's colour slots with a
 * ColorScheme's five colours, so a whole scheme is compared in one assertion. assertBars compares
 * the window's status and navigation bar colours with colour resources.
 */
package start

import app.game.TritbitsGame
import app.game2.BackgroundScene
import app.game2.ColorScheme
import app.menu.GameScreen
import app.menu.MainMenuScreen
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Color
import host.GameHost
import io.github.teldenia.tritbits.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** The background's colour and its four layers' colours, in applyColorScheme's slot order. */
    private fun layerColors(game: TritbitsGame): List<Color> {
        val scene: BackgroundScene = game.objectManager.backgroundScene
        // Children 0 and 2 to 5 are compared; child 1 is one of the clouds checked in the first
        // test.
        return listOf(0, 2, 3, 4, 5).map { scene.children[it].color }
    }

    private fun schemeColors(scheme: ColorScheme) =
        listOf(scheme.getPrimary(), scheme.getSecondary(), scheme.getTertiary(), scheme.getAccent(), scheme.getHighlight()).map { Color(it) }

    private fun assertBars(host: GameHost, status: Int, nav: Int) {
        // The expected values are read from resources with getColor, so a changed resource value
        // does not break the test.
        assertEquals(host.launcher.getColor(status), host.launcher.window.statusBarColor)
        assertEquals(host.launcher.getColor(nav), host.launcher.window.navigationBarColor)
    }

    @Test
    fun startShowsTheMainMenuOverTheBackground() {
        val host = GameHost().start()
        assertTrue(host.game.screen is MainMenuScreen)
        assertEquals(setOf("play", "four", "six", "nine", "cart", "games", "options", "sound"), host.buttons().keys)
        assertTrue(host.stage.actors.contains(host.game.objectManager.backgroundScene))
        // The main menu uses the NEUTRAL scheme.
        assertEquals(schemeColors(ColorScheme.NEUTRAL), layerColors(host.game))
        assertBars(host, R.color.neutral_status, R.color.neutral_nav)
        // After the intro, clouds 1 to 5 drift at their own heights.
        val clouds = listOf(9, 8, 7, 6, 1).map { host.game.objectManager.backgroundScene.children[it] }
        // Each cloud's height is compared within 0.01.
        listOf(1884.16f, 1802.24f, 1720.32f, 1638.4f, 1556.48f).zip(clouds) { y, cloud -> assertEquals(y, cloud.y, 0.01f) }
    }

    @Test
    fun soundSettingFlipsAndSurvivesARestart() {
        val host = GameHost().start()
        // Sound starts enabled, and its toggle starts checked.
        assertTrue(host.button("sound").isChecked)
        host.tap(host.button("sound"))
        assertFalse(host.game.sounds.isSoundEnabled())
        // A new host reads the same preferences, so the switched-off setting carries over.
        val again = GameHost().start()
        assertFalse(again.game.sounds.isSoundEnabled())
        assertFalse(again.button("sound").isChecked)
    }

    @Test
    fun backOnTheMenuExits() {
        val host = GameHost().start()
        host.key(Input.Keys.BACK)
        // BACK on the main menu finishes the activity.
        assertTrue(host.launcher.isFinishing)
    }

    @Test
    fun aScreensSchemeTintsTheLayersAndTheBars() {
        val host = GameHost().start()
        // Four seconds cover the screen change and the colour transition.
        host.tap(host.button("four"), seconds = 4f)
        assertTrue(host.game.screen is GameScreen)
        assertEquals(schemeColors(ColorScheme.GREEN), layerColors(host.game))
        assertBars(host, R.color.green_status, R.color.green_nav)
    }

    @Test
    fun everySchemeHasItsOwnBarColours() {
        val host = GameHost().start()
        val bars = listOf(
            ColorScheme.NEUTRAL to R.color.neutral_status, ColorScheme.GREEN to R.color.green_status,
            ColorScheme.BLUE to R.color.blue_status, ColorScheme.ORANGE to R.color.orange_status,
            ColorScheme.PURPLE to R.color.purple_status, ColorScheme.NAVY to R.color.navy_status)
        for ((scheme, status) in bars) {
            // applyColor starts a transition; the 2.1 seconds of run wait for it to end before the
            // colours are read.
            host.game.applyColor(scheme)
            host.run(2.1f)
            assertEquals(host.launcher.getColor(status), host.launcher.window.statusBarColor)
            assertEquals(schemeColors(scheme), layerColors(host.game))
        }
    }
}
