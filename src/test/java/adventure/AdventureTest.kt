/*
 * Adventure-mode tests run through GameHost. Levels are played by placing figures at
 * LevelRepository's stored positions, and levels are lost by dropping two upright I4. The tests
 * check unlocking, the help offered after repeated losses, level-select colours, the rate button
 * on the last level, and continuing or discarding a saved level. Progress lives in tritbits.prefs
 * as UNLOCKED and per-level LOOSE_i counts, and some tests write it before GameHost starts. The
 * helpers at the end turn a FigurePlaceData into a board cell and reach it as a player would: taps
 * to rotate, then a hold, a drag and a drop.
 */
package adventure

import android.content.Context
import android.content.Intent
import app.game2.Board
import app.game2.FigurePlaceData
import app.game2.GameBoard
import app.game2.LevelRepository
import app.menu.GameScreen
import app.menu.LevelSelectScreen
import app.menu.MainMenuScreen
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import host.GameHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdventureTest {

    @Test
    fun passingLevelOneUnlocksLevelTwo() {
        val host = GameHost().start()
        host.openLevel("1")
        // The label shows placed figures out of the level's three.
        assertTrue(host.labels().toString(), "Level 1: 0/3" in host.labels())

        // Each stored position is placed in order and raises the count by one, ending at 3/3.
        LevelRepository.levelAt(0).positions.forEachIndexed { i, p ->
            host.place(p)
            assertTrue(host.labels().toString(), "Level 1: ${i + 1}/3" in host.labels())
        }
        host.runUntil(10f) { host.game.objectManager.levelCompleteScreen.hasParent() }
        assertTrue(host.buttons().keys.containsAll(listOf("next", "restart", "levels", "home")))

        // A fresh GameHost reads only the saved progress, so opening level 2 proves the unlock was
        // stored.
        val again = GameHost().start()
        again.openLevel("2")
        assertTrue(again.game.screen is GameScreen)
        assertTrue(again.labels().toString(), "Level 2: 0/3" in again.labels())
    }

    @Test
    fun thirdLossOffersHelpThatPlaysTheLevelBack() {
        val host = GameHost().start()
        host.openLevel("1")
        // Taken from the game's bundle so the comparison matches the shown text.
        val help = host.game.bundle["show_help"]
        for (loss in 1..3) {
            host.loseLevelOne()
            // Help is offered only from the third loss on.
            assertEquals(loss >= 3, help in host.labels())
            // The first two losses are each followed by play_green, which brings the level back
            // for the next loss.
            if (loss < 3) host.tap(host.button("play_green"), 3f)
        }

        // The help panel lies under its label.
        host.tap(host.actors().filterIsInstance<Label>().first { it.text.toString() == help })
        host.runUntil(30f) { host.game.objectManager.gameOverMenu.hasParent() }
        assertTrue(host.labels().toString(), "Level 1: 3/3" in host.labels())
        // The replay fills the board but does not unlock the next level.
        assertEquals(0, host.game.gameData.getUnlockedLevel())
    }

    @Test
    fun lockedLevelsIgnoreTapsAndHomeOrBackLeave() {
        val host = GameHost().start()
        host.tap(host.button("play"), 2f)
        // On a fresh start level 1 is red and level 2 gray, and a tap on level 2 stays on level
        // select.
        assertEquals("lvl_btn_red", host.colourOf("1"))
        assertEquals("lvl_btn_gray", host.colourOf("2"))
        host.tap(host.levelButton("2"), 2f)
        assertTrue(host.game.screen is LevelSelectScreen)

        host.key(Keys.BACK, 2f)
        assertTrue(host.game.screen is MainMenuScreen)
        host.tap(host.button("play"), 2f)
        host.tap(host.button("home"), 2f)
        assertTrue(host.game.screen is MainMenuScreen)
    }

    @Test
    fun lossesAreCountedPerLevel() {
        // UNLOCKED 1 opens level 2, and LOOSE_1 gives level 2 (index 1) five earlier losses.
        prefs().edit().putInt("UNLOCKED", 1).putInt("LOOSE_1", 5).commit()
        val host = GameHost().start()
        host.tap(host.button("play"), 2f)
        assertEquals("lvl_btn_green", host.colourOf("1"))
        assertEquals("lvl_btn_red", host.colourOf("2"))
        host.tap(host.levelButton("1"), 2f)
        host.loseLevelOne()
        assertFalse(host.game.bundle["show_help"] in host.labels())
        // The loss on level 1 raises LOOSE_0 from 0 to 1 and leaves level 2's count of 5 alone, so
        // help, which needs three losses on the same level, stays hidden.
        assertEquals(1, host.game.preferences.getInteger("LOOSE_0"))
        assertEquals(5, host.game.preferences.getInteger("LOOSE_1"))
    }

    @Test
    fun lastLevelOffersRateInsteadOfNext() {
        // UNLOCKED 8 opens index 8, level 9, the last level.
        prefs().edit().putInt("UNLOCKED", 8).commit()
        val host = GameHost().start()
        host.openLevel("9")
        LevelRepository.levelAt(8).positions.forEach { host.place(it) }
        host.runUntil(15f) { host.game.objectManager.levelCompleteScreen.hasParent() }.run(1f)
        assertTrue(host.buttons().toString(), "rate" in host.buttons() && "next" !in host.buttons())

        host.tap(host.button("rate"))
        val store = shadowOf(host.launcher).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.startsWith("market://details"))
    }

    @Test
    fun savedLevelContinuesOrIsDiscarded() {
        val host = GameHost().start()
        host.openLevel("1")
        // One of level 1's three figures is placed, so the save holds 1/3 and the next figure, the
        // second I4, is current.
        host.place(LevelRepository.levelAt(0).positions[0])
        host.leaveThroughPause()

        host.tap(host.button("play"), 2f)
        // play_green in the adventure dialog continues the saved level.
        host.tap(host.button("play_green"), 2f)
        assertTrue(host.game.screen is GameScreen)
        assertTrue(host.labels().toString(), "Level 1: 1/3" in host.labels())
        assertEquals("I4", host.actors().filterIsInstance<GameBoard>().single().getCurrentFigure()!!.getFigureName())
        host.leaveThroughPause()

        host.tap(host.button("play"), 2f)
        // Back, once the dialog has closed and while the menu still leaves, does nothing.
        host.tap(host.button("levels"), 0f).runUntil(1f) { !host.game.objectManager.adventureDialog().hasParent() }
        host.key(Keys.BACK, 2f)
        assertFalse(host.launcher.isFinishing)
        assertTrue(host.game.screen is LevelSelectScreen)
        host.key(Keys.BACK, 2f)
        // With the save gone, play opens level select with no dialog.
        host.tap(host.button("play"), 2f)
        assertTrue(host.game.screen is LevelSelectScreen)
    }

    /**
     * The game's own preferences file, written directly before GameHost starts.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("tritbits.prefs", Context.MODE_PRIVATE)
}

/**
 * Pauses and goes home, leaving the current level saved for the next play.
 */
private fun GameHost.leaveThroughPause() {
    tap(button("pause"))
    tap(button("home"), 2f)
    assertTrue(game.screen is MainMenuScreen)
}

/** Two upright I4 apart leave no room for the O4; the frost then fills level 1's board. */
private fun GameHost.loseLevelOne() {
    dropAt(1, 3, 1)
    dropAt(1, 3, 3)
    // Up to 40 seconds for the frost to fill the board, then one more second of frames.
    runUntil(40f) { game.objectManager.gameOverMenu.hasParent() }
    assertTrue(game.objectManager.gameOverMenu.hasParent())
    run(1f)
}

/** The atlas name of the level button's background. */
private fun GameHost.colourOf(name: String): String {
    // The button's first child is its background image, and its region is matched by identity
    // against the atlas regions.
    val region = ((levelButton(name).children[0] as Image).drawable as TextureRegionDrawable).region
    // Throws if the region is none of the three.
    return listOf("lvl_btn_green", "lvl_btn_red", "lvl_btn_gray").first { game.assets.getRegion(it) === region }
}

/** Places the dispenser's figure where [p] puts it: on the cell its block 0 covers there. */
private fun GameHost.place(p: FigurePlaceData) {
    val board = actors().filterIsInstance<Board>().single()
    val dispenser = actors().filterIsInstance<GameBoard>().single()
    rotate(p.rotation)
    // Block 0's corner within the lifted figure, in board cell units.
    val corner = block0(board.cellSize)
    // The dispenser-local position plus block 0's corner and half a cell gives block 0's centre,
    // taken through stage coordinates into board space.
    val centre = board.stageToLocalCoordinates(dispenser.localToStageCoordinates(
        Vector2(p.x + corner.x + board.cellSize / 2, p.y + corner.y + board.cellSize / 2)))
    // toInt truncates toward zero, which floors these non-negative coordinates into a cell index,
    // y to the row and x to the column; with cellSize 244, a centre at (366, 122) gives row 0,
    // column 1.
    dropAt(p.rotation, (centre.y / board.cellSize).toInt(), (centre.x / board.cellSize).toInt())
}

private fun GameHost.rotate(rotation: Int) {
    // Each tap turns the figure one step, and 0.3 seconds lets the turn finish before
    // rotationIndex is read again.
    while (currentFigure().rotationIndex != rotation) tap(currentFigure(), 0.3f)
}

/** Block 0's corner in the lifted figure (Figure.arrangeScaled). */
private fun GameHost.block0(cell: Float): Vector2 {
    val figure = currentFigure()
    val rotation = figure.currentRotation
    val block = rotation.blocksMetadata[0]
    // Block 0's cell offset plus half the space that the rotation's width by height cells leave in
    // the figure, matching the centring in arrangeScaled.
    return Vector2(block.dj * cell + (figure.width - rotation.width * cell) / 2,
        block.di * cell + (figure.height - rotation.height * cell) / 2)
}

/**
 * As a player does: taps turn the figure to [rotation], a hold lifts it, a drag and a short rest
 * bring block 0's centre onto the board cell ([row], [column]) (Figure's touchDragged and
 * Board.locateFigure), then it is dropped.
 */
private fun GameHost.dropAt(rotation: Int, row: Int, column: Int) {
    rotate(rotation)
    dropOnCell(row, column)
}
