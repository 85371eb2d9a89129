package tutorial

import android.content.Context
import app.game.TritbitsGame
import app.game2.Board
import app.menu.MainMenuScreen
import app.menu.TutorialScreen
import app.popup.ResumeDialog
import com.badlogic.gdx.Input
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.google.firebase.analytics.FirebaseAnalytics
import figure.Figure
import host.GameHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TutorialTest {
    private val analytics get() = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())

    @Before
    fun clearEvents() = analytics.loggedEvents.clear()

    /** Main menu, options, help: the tutorial's first step. */
    private fun openTutorial(): GameHost {
        val host = GameHost().start()
        host.tap(host.button("options"))
        host.tap(host.button("help"), seconds = 3f)
        assertTrue(host.game.screen is TutorialScreen)
        assertEquals(tut(1), message(host))
        return host
    }

    private fun tut(step: Int): String = TritbitsGame.getInstance().bundle.get("tut$step")

    /** The tutorial's message now on the screen. */
    private fun message(host: GameHost): String = host.labels().single { label -> (1..8).any { tut(it) == label } }

    /** The figure the player can move (the preview is not touchable). */
    private fun figure(host: GameHost): Figure = host.actors().filterIsInstance<Figure>().single { it.touchable == Touchable.enabled }

    /** Drags the current figure so that its block 0 drops on the board's cell (row, column). */
    private fun place(host: GameHost, row: Int, column: Int) {
        host.dropOnCell(row, column, figure(host))
    }

    /** A drop on (row, column) is sent back: same figure, back at its start, same step. */
    private fun assertSentBack(host: GameHost, step: Int, row: Int, column: Int) {
        val fig = figure(host)
        val start = Vector2(fig.x, fig.y)
        place(host, row, column)
        assertSame(fig, figure(host))
        assertEquals(start, Vector2(fig.x, fig.y))
        assertEquals(tut(step), message(host))
    }

    private fun assertPlaced(host: GameHost, nextStep: Int, row: Int, column: Int) {
        val fig = figure(host)
        place(host, row, column)
        // The queue moved on (the placed figure goes back to the pool, so it may come again).
        assertNotSame(fig, host.actors().filterIsInstance<Figure>().firstOrNull { it.touchable == Touchable.enabled })
        assertEquals(tut(nextStep), message(host))
    }

    @Test
    fun helpPlaysTheTutorialToItsEndAndBackToTheMenu() {
        val host = openTutorial()
        host.tap(figure(host), seconds = 2f)
        assertEquals(tut(2), message(host))
        host.tap(figure(host))  // back to the flat I4
        // Each step: a drop on cells other than the highlighted ones first, then the right one.
        assertSentBack(host, 2, 6, 0)
        assertPlaced(host, 3, 2, 2)
        assertSentBack(host, 3, 6, 0)
        assertPlaced(host, 4, 0, 3)
        assertSentBack(host, 4, 7, 0)
        assertPlaced(host, 5, 3, 2)
        assertSentBack(host, 5, 6, 0)
        assertPlaced(host, 6, 3, 0)
        host.tap(figure(host))  // upright I4
        assertSentBack(host, 6, 7, 0)
        assertPlaced(host, 7, 3, 6)
        assertSentBack(host, 7, 6, 0)
        assertFalse(analytics.loggedEvents.contains("tut"))
        assertPlaced(host, 8, 1, 3)
        assertEquals(listOf("tut"), analytics.loggedEvents)

        host.tap(host.actors().filterIsInstance<Board>().single(), seconds = 2f)
        assertTrue(host.game.screen is MainMenuScreen)
        val prefs = host.launcher.getSharedPreferences("tritbits.prefs", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("TUTOR", false))
    }

    @Test
    fun stepOneSendsEveryDropBackUntilTheFigureIsRotated() {
        val host = openTutorial()
        assertSentBack(host, 1, 2, 2)  // even step 2's cells
        assertSentBack(host, 1, 0, 0)
        host.tap(figure(host), seconds = 2f)
        assertEquals(tut(2), message(host))
    }

    @Test
    fun pauseAndBackOpenTheResumeDialogWhoseHomeLeavesToTheMenu() {
        val host = openTutorial()
        host.tap(host.button("pause"))
        assertTrue(host.actors().any { it is ResumeDialog })
        host.tap(host.button("play_green"))
        assertFalse(host.actors().any { it is ResumeDialog })
        host.key(Input.Keys.BACK)
        assertTrue(host.actors().any { it is ResumeDialog })
        host.tap(host.button("home"), seconds = 2f)
        assertTrue(host.game.screen is MainMenuScreen)
        assertTrue(analytics.loggedEvents.isEmpty())
        assertFalse(host.launcher.getSharedPreferences("tritbits.prefs", Context.MODE_PRIVATE).getBoolean("TUTOR", false))
    }
}
