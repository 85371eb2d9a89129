/*
 * Plays 2x2 survival games from the main menu through GameHost, tapping and dragging the
 * dispenser's figures onto the board as a player would. The helpers find the board, the dispenser
 * and its preview figure among the stage's actors, and read placed blocks back from the positions
 * of the board's GaugeActors. cover and choose pick a placement that completes a square when one
 * exists, and place then rotates the figure by taps and drags it there. Other tests write an
 * almost full save into the game's data so that the continued game ends soon, then check the
 * game-over menu, the kept best score and sharing.
 */
package survival

import android.content.Intent
import app.game2.Board
import app.game2.CellState
import app.game2.GameBoard
import app.game2.GameMode
import app.game2.GaugeActor
import app.game2.GaugeController
import app.game2.PooledImage
import app.menu.GameScreen
import app.menu.MainMenuScreen
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Touchable
import figure.Figure
import host.GameHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Survival games played from the main menu's 2x2 button (jobs 3, 4, 11). */
@RunWith(RobolectricTestRunner::class)
class SurvivalTest {

    /**
     * single() fails the test unless the screen holds exactly one board.
     */
    private fun GameHost.board() = actors().filterIsInstance<Board>().single()
    private fun GameHost.dispenser() = actors().filterIsInstance<GameBoard>().single()
    /**
     * The preview is the dispenser's figure that cannot be touched, which tells it apart from the
     * current figure.
     */
    private fun GameHost.preview() = dispenser().children.filterIsInstance<Figure>().single { it.touchable == Touchable.disabled }

    private fun startTwoByTwo(): GameHost {
        val host = GameHost().start()
        host.tap(host.button("four"), seconds = 2f)
        assertTrue(host.game.screen is GameScreen)
        return host
    }

    /** Cells of the board that hold a block, as (row, column). */
    private fun GameHost.blocks(): Set<Pair<Int, Int>> {
        // Dividing a block's position by the cell size and rounding gives the row from y and the
        // column from x: a block at y = 2 x size, x = 3 x size is at (2, 3).
        val size = board().cellSize
        return board().children.filterIsInstance<GaugeActor>()
            .map { Pair(Math.round(it.y / size), Math.round(it.x / size)) }.toSet()
    }

    /** Cells the figure covers in rotation [rotation] with block 0 on (row, column) (Board.locateFigure). */
    private fun cover(figure: Figure, rotation: Int, row: Int, column: Int): List<Pair<Int, Int>> {
        val blocks = figure.getBlocksMetadata(rotation)
        // Offsets are measured from block 0, so block 0 lands on (row, column) and the other
        // blocks keep the shape around it.
        return blocks.map { Pair(row + it.di - blocks[0].di, column + it.dj - blocks[0].dj) }
    }

    /**
     * A player's choice on the 8x8 board: the first rotation and cell of block 0 whose blocks
     * complete a 2x2 square, else the lowest free spot in the current rotation.
     */
    private fun choose(figure: Figure, taken: Set<Pair<Int, Int>>): Pair<Int, Pair<Int, Int>> {
        var fallback: Pair<Int, Pair<Int, Int>>? = null
        // Rotations are tried starting from the current one: with 4 rotations at index 2 the order
        // is 2, 3, 0, 1.
        for (rotation in (0 until figure.rotationCount).map { (it + figure.rotationIndex) % figure.rotationCount })
            for (row in 0 until 8) for (column in 0 until 8) {
                val cells = cover(figure, rotation, row, column)
                // Skips spots that run off the 8x8 board or overlap a taken cell.
                if (cells.any { it.first !in 0..7 || it.second !in 0..7 || it in taken }) continue
                if (fallback == null) fallback = Pair(rotation, Pair(row, column))
                val all = taken + cells
                // A new cell lies in four possible 2x2 squares, whose top-left corners sit 0 or 1
                // up and left of it; each is checked against the taken cells plus this placement.
                val square = cells.any { (r, c) ->
                    listOf(-1, 0).any { dr -> listOf(-1, 0).any { dc ->
                        (0..1).all { i -> (0..1).all { j -> Pair(r + dr + i, c + dc + j) in all } } } }
                }
                if (square) return Pair(rotation, Pair(row, column))
            }
        // Fails the test if the figure fits nowhere.
        return fallback!!
    }

    /** Taps the dispenser's figure into [rotation], then holds and drags it so block 0 lands on the cell. */
    private fun GameHost.place(rotation: Int, row: Int, column: Int, seconds: Float = 1f) {
        val figure = dispenser().getCurrentFigure()!!
        // Each tap turns the figure one step; taps stop once the index matches, and rotationCount
        // taps are enough to reach any index.
        repeat(figure.rotationCount) { if (figure.rotationIndex != rotation) tap(figure, 0.3f) }
        assertEquals(rotation, figure.rotationIndex)
        dropOnCell(row, column, figure, seconds)
        // A failed drop returns the figure to the dispenser, where it stays current, so a new
        // current figure shows the placement worked.
        assertNotSame("figure not placed at $row,$column", figure, dispenser().getCurrentFigure())
    }

    /** Places the current figure where [choose] says; returns the cells it took. */
    private fun GameHost.play(taken: Set<Pair<Int, Int>>, seconds: Float = 1f): List<Pair<Int, Int>> {
        val figure = dispenser().getCurrentFigure()!!
        val (rotation, cell) = choose(figure, taken)
        val cells = cover(figure, rotation, cell.first, cell.second)
        place(rotation, cell.first, cell.second, seconds)
        return cells
    }

    @Test
    fun placedFiguresMatchTwoByTwoAndScore() {
        // A fixed seed makes the dealt figures repeatable, so a match comes within the loops'
        // limits.
        MathUtils.random.setSeed(5)
        val host = startTwoByTwo()
        // A drop off the board sends the figure back to the dispenser.
        val first = host.dispenser().getCurrentFigure()!!
        val start = host.stageCenter(first)
        // The drag ends off the board after a 0.5 s hold.
        host.drag(first, 768f, 1750f, hold = 0.5f)
        assertEquals(first, host.dispenser().getCurrentFigure())
        assertTrue(start.epsilonEquals(host.stageCenter(first), 1f))
        assertTrue(host.blocks().isEmpty())

        val taken = HashSet<Pair<Int, Int>>()
        var placed = 0
        // Places up to six figures until the "x2" multiplier label shows that a square matched.
        while ("x2" !in host.labels() && placed++ < 6) taken += host.play(taken)
        assertTrue("no match in $placed figures: ${host.labels()}", "x2" in host.labels())
        // The match is not erased yet, so nothing is scored.
        assertEquals(0, host.board().score.getState())

        // Matched cells go after matchDelay (2) more turns, the explosion on each.
        var explosion = false
        placed = 0
        // Up to three more quick placements, each followed by a second of running, until the erase
        // scores.
        while (host.board().score.getState() == 0 && placed++ < 3) {
            taken += host.play(taken, seconds = 0.2f)
            explosion = explosion || host.board().children.any { it is PooledImage }
            host.run(1f)
        }
        val score = host.board().score.getState()
        assertTrue(score > 0)
        assertTrue(explosion)
        // The score appears twice because it is also the new best.
        assertTrue(host.labels().toString(), host.labels().count { it == "$score" } == 2) // score and best
    }

    /** A saved 2x2 game as Board.save writes it: all cells frozen but (7, 7), I4 in the dispenser, score 42. */
    private fun saveAlmostFull(host: GameHost) {
        val slot = host.game.gameData.getSave(GameMode.SURVIVAL_2X2)
        // The saved grid is 10 by 10; cells outside the 8x8 and cell (7,7) stay empty controllers
        // with no actor.
        slot.saveGrid(Array(10) { i -> Array(10) { j -> GaugeController().apply {
            if (i < 8 && j < 8 && !(i == 7 && j == 7)) { setActor(GaugeActor()); setState(CellState.FROZEN); setLevel(2) }
        } } })
        slot.pushScores(42)
        slot.pushBestScore(42)
        slot.pushMultiplier(1)
        // I4 cannot fit in the single free cell, so the continued game shows skipping and then
        // ends.
        slot.setFigureDisplay("I4")
        slot.setNextDisplay("O4")
        slot.setSaved(true)
        host.game.gameData.flush()
    }

    private fun gameOver(): GameHost {
        val host = GameHost().start()
        saveAlmostFull(host)
        host.tap(host.button("four"), seconds = 0.5f)
        // The skipping label appears before the game-over menu.
        host.runUntil(5f) { host.game.bundle["skipping"] in host.labels() }
        assertTrue(host.game.bundle["skipping"] in host.labels())
        host.runUntil(10f) { host.game.objectManager.gameOverMenu.hasParent() }
        host.run(1f)
        assertTrue(host.game.objectManager.gameOverMenu.hasParent())
        return host
    }

    @Test
    fun fullBoardEndsTheGameAndKeepsTheBest() {
        val host = gameOver()
        // 42 is also shown as a new record.
        assertTrue(host.labels().toString(), host.labels().containsAll(listOf(host.game.bundle["game_over"], "42", host.game.bundle["new_record"])))
        // Game over clears the saved flag, so the next start is a fresh game.
        assertFalse(host.game.gameData.getSave(GameMode.SURVIVAL_2X2).isSaved())

        // play_green starts a new game: an empty board, score 0 and a figure ready.
        host.tap(host.button("play_green"), seconds = 3f)
        assertFalse(host.game.objectManager.gameOverMenu.hasParent())
        assertTrue(host.blocks().isEmpty())
        assertEquals(0, host.board().score.getState())
        assertTrue(host.dispenser().getCurrentFigure() != null)

        val again = GameHost().start()
        again.tap(again.button("four"), seconds = 2f)
        assertTrue(again.blocks().isEmpty())
        // A later start shows an empty board, but the best score of 42 is kept.
        assertTrue(again.labels().toString(), "42" in again.labels())
    }

    @Test
    fun pauseHomeAndBackRestoresTheBoard() {
        val host = startTwoByTwo()
        val blocks = host.play(emptySet()).toSet()
        assertEquals(blocks, host.blocks())
        val current = host.dispenser().getCurrentFigure()!!.getFigureName()
        val next = host.preview().getFigureName()

        // BACK during a game opens the pause dialog instead of exiting.
        host.key(Keys.BACK)
        assertTrue(host.game.objectManager.pauseDialog.hasParent())
        host.tap(host.button("home"), seconds = 2f)
        assertTrue(host.game.screen is MainMenuScreen)

        // Coming back continues the saved game, with the same blocks and the same current and next
        // figures.
        host.tap(host.button("four"), seconds = 3f)
        assertEquals(blocks, host.blocks())
        assertEquals(current, host.dispenser().getCurrentFigure()!!.getFigureName())
        assertEquals(next, host.preview().getFigureName())
    }

    @Test
    fun pauseDialogContinuesTogglesSoundAndRestartsAfterConfirm() {
        val host = startTwoByTwo()
        host.play(emptySet())
        host.tap(host.button("pause"))
        val sound = host.game.sounds.isSoundEnabled()
        host.tap(host.button("sound"))
        assertEquals(!sound, host.game.sounds.isSoundEnabled())
        host.tap(host.button("play_green"))
        assertFalse(host.game.objectManager.pauseDialog.hasParent())
        assertFalse(host.blocks().isEmpty())

        host.tap(host.button("pause"))
        host.tap(host.button("restart"))
        // Cancelling the restart keeps the dialog open and the board as it was.
        host.tap(host.button("cancel"))
        assertTrue(host.game.objectManager.pauseDialog.hasParent())
        assertFalse(host.blocks().isEmpty())
        host.tap(host.button("restart"))
        // Confirming the restart clears the board and deals a new figure.
        host.tap(host.button("ok"), seconds = 3f)
        assertFalse(host.game.objectManager.pauseDialog.hasParent())
        assertTrue(host.blocks().isEmpty())
        assertTrue(host.dispenser().getCurrentFigure() != null)
    }

    @Test
    fun shareSendsTheScoreThenHome() {
        val host = gameOver()
        // Earlier started activities are cleared, so the next one is the share chooser.
        shadowOf(host.launcher).clearNextStartedActivities()
        host.tap(host.button("share"))
        val chooser = shadowOf(host.launcher).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The text is share_text filled in with the mode's name and the score 42.
        assertEquals(host.game.bundle.format("share_text", host.game.bundle["surv2x2"], 42), send.getStringExtra(Intent.EXTRA_TEXT))

        host.tap(host.button("home"), seconds = 2f)
        assertTrue(host.game.screen is MainMenuScreen)
    }
}
