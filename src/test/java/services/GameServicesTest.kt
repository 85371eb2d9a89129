/*
 * Drives the app through GameHost under Robolectric to follow scores and achievements to the
 * sign-in client. A score or achievement earned while signed out is not submitted; it reaches
 * SignInClient once the player signs in from the games screen. SignInClient keeps static state, so
 * the @Before step clears it for every test. The last two tests call ScoreStore directly on the
 * "scores" preferences, covering best-score keeping, rejection of an edited entry, and the
 * achievement list.
 */
package services

import android.content.Context
import app.game.ScoreStore
import app.menu.MainMenuScreen
import app.popup.GameServicesScreen
import host.GameHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import services.signin.SignInClient

@RunWith(RobolectricTestRunner::class)
class GameServicesTest {
    @Before
    fun signedOut() {
        SignInClient.signedIn = false
        SignInClient.leaderboards.clear()
        SignInClient.achievements.clear()
    }

    /**
     * The game-over menu counts as shown while it is attached to a parent actor.
     */
    private fun GameHost.gameOverShown() = game.objectManager.gameOverMenu.hasParent()

    @Test
    fun survivalScoreIsKeptUntilSignInFromTheGamesScreen() {
        // The saved board has no room for a figure, so continuing it ends the game at once with
        // 120.
        saveStuckSurvivalGame(120)
        val host = GameHost().start()
        // Waits up to 5 seconds for the menu to appear, then one more second for it to settle.
        host.tap(host.button("four")).runUntil(5f) { host.gameOverShown() }.run(1f)
        assertTrue(host.gameOverShown())
        assertTrue(SignInClient.leaderboards.isEmpty())

        host.tap(host.button("home"), 2f)
        assertTrue(host.game.screen is MainMenuScreen)
        host.tap(host.button("games"))
        assertTrue(host.actors().any { it is GameServicesScreen })
        host.tap(host.button("sign_in"))
        // Signing in submits the score that was held back, under the mode's leaderboard id.
        assertEquals(mapOf("SURVIVAL_2X2" to 120L), SignInClient.leaderboards)
        assertTrue(host.buttons().containsKey("sign_out"))
        assertFalse(host.buttons().containsKey("sign_in"))

        host.tap(host.button("records"))
        assertEquals("SURVIVAL_2X2: 120", shownText())
    }

    @Test
    fun passedLevelUnlocksItsAchievementAfterSignInFromAchievements() {
        // Dropping figures on (0,0), (1,0) and (2,0) completes level 1.
        val host = GameHost().start().openLevel("1")
        host.dropOnCell(0, 0).dropOnCell(1, 0).dropOnCell(2, 0)
        host.runUntil(10f) { host.game.objectManager.levelCompleteScreen.hasParent() }.run(1.5f)
        assertTrue(host.game.objectManager.levelCompleteScreen.hasParent())
        assertTrue(SignInClient.achievements.isEmpty())

        host.tap(host.button("home"), 2f)
        host.tap(host.button("games"))
        // Achievements while signed out sign in first, then show.
        host.tap(host.button("achievements"))
        // The achievement earned for the level is submitted as id "0" only after sign-in.
        assertEquals(setOf("0"), SignInClient.achievements)
        assertEquals("0", shownText())
    }

    /** The message of the service's screen (the stand-in shows it in a dialog). */
    private fun shownText() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /**
     * Each call builds a new ScoreStore over the same preferences, so a second store sees only
     * what save wrote.
     */
    private fun store() = ScoreStore(RuntimeEnvironment.getApplication().getSharedPreferences("scores", Context.MODE_PRIVATE))

    @Test
    fun scoreStoreKeepsTheBestScoreAndRejectsATamperedOne() {
        val ids = listOf("A", "B")
        store().apply {
            submitScore("A", 50)
            // A lower score for the same id leaves the best, 50, in place.
            submitScore("A", 30)
            submitScore("B", 7)
            assertEquals(50, getScore("A"))
            save()
        }
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("scores", Context.MODE_PRIVATE)
        // Each entry is stored as "check/value"; raising the value by one while keeping the old
        // check makes the two disagree.
        val (crc, value) = prefs.getString("B", "")!!.split("/")
        prefs.edit().putString("B", "$crc/${value.toLong() + 1}").commit()
        store().apply {
            load(ids)
            assertEquals(50, getScore("A"))
            // The edited entry loads as 0, and the store is marked dirty.
            assertEquals(0, getScore("B"))
            assertTrue(isDirty())
        }
    }

    @Test
    fun achievementsRoundTripAsACommaList() {
        store().apply {
            unlockAchievement("a")
            unlockAchievement("b")
            save()
        }
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("scores", Context.MODE_PRIVATE)
        // A set has no fixed order, so either order is accepted; every id is followed by a comma.
        assertTrue(prefs.getString("ACH", "") in setOf("a,b,", "b,a,"))
        store().apply {
            load(emptyList())
            // The store is dirty after loading the saved achievements.
            assertTrue(isDirty())
            assertEquals(setOf("a", "b"), getAchievements())
            reset()
            assertFalse(isDirty())
        }
        // reset also removes the saved list from the preferences.
        assertFalse(prefs.contains("ACH"))
    }
}
