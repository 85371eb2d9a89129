/*
 * Tests Board on its own, set up as GameScreen sets it, and driven by placeFigure, freezeCells and
 * runTurn rather than by touch. The listener records every multiplier change and counts how often
 * the maximum is reached. states() saves the board and reads each cell back from the mode's save
 * slot, so cell checks go through the save format. A host starts before each test because the save
 * slot and the figure factory come from its game.
 */
package survival

import app.game2.Board
import app.game2.CellState
import app.game2.GameEventListener
import app.game2.GameMode
import app.game2.PatternPresets
import app.game2.PooledImage
import app.game2.SaveSlot
import com.badlogic.gdx.math.GridPoint2
import host.GameHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules a survival board rests on: freezing, frost, knock-offs, the multiplier, skips, saves. */
@RunWith(RobolectricTestRunner::class)
class BoardRulesTest {
    private lateinit var host: GameHost
    /**
     * Multipliers reported through the listener, in the order they arrive.
     */
    private val multipliers = ArrayList<Int>()
    private var maxReached = 0

    @Before
    fun start() {
        // A brief start is enough, since the board needs the game's data and figure factory, not
        // its menu.
        host = GameHost().start(seconds = 0.1f)
    }

    /** An 8x8 2x2 board as GameScreen sets it up (delays 2). */
    private fun board() = Board().apply {
        mode = GameMode.SURVIVAL_2X2
        setSize(976f, 976f)
        setBoardSize(8)
        pattern = PatternPresets.twoByTwo()
        matchDelay = 2
        freezeDelay = 2
        spreadDelay = 2
        listener = object : GameEventListener {
            override fun onMultiplierChanged(multiplier: Int) { multipliers += multiplier }
            override fun onScoreChanged(score: Int) {}
            override fun onBestScoreChanged(bestScore: Int) {}
            override fun onMaxMultiplier() { maxReached++ }
        }
        // reset runs after the delays are set, so the new board starts from them.
        reset()
    }

    /**
     * Takes the arguments in row, column pairs: cells(0, 2, 2, 2) gives (0,2) and (2,2).
     */
    private fun cells(vararg rc: Int) = Array(rc.size / 2) { GridPoint2(rc[it * 2], rc[it * 2 + 1]) }

    /**
     * The four cells of the 2x2 square whose top-left cell is (row, column).
     */
    private fun square(row: Int, column: Int) = cells(row, column, row, column + 1, row + 1, column, row + 1, column + 1)

    /** The board's cells as its save slot records them. */
    private fun Board.states(): Map<Pair<Int, Int>, CellState> {
        save()
        val slot = host.game.gameData.getSave(mode)
        // Reads only the 8x8 playing area.
        return (0 until 8).flatMap { i -> (0 until 8).map { j -> Pair(i, j) } }.associateWith { slot.getCellState(it.first, it.second) }
    }

    private fun Board.frozen() = states().filterValues { it == CellState.FROZEN }.keys

    @Test
    fun placedCellFreezesAfterFreezeDelayTurnsThenFrostSpreads() {
        val board = board()
        board.placeFigure(cells(0, 0), 1)
        // With freezeDelay 2 the cell is still normal after two turns and freezes on the third.
        repeat(2) { board.runTurn(0f) }
        assertEquals(CellState.NORMAL, board.states()[Pair(0, 0)])
        board.runTurn(0f)
        assertEquals(setOf(Pair(0, 0)), board.frozen())
        repeat(2) { board.runTurn(0f) }
        // With spreadDelay 2 the frost holds for two turns, and on the third it takes one
        // neighbour.
        assertEquals(1, board.frozen().size)
        board.runTurn(0f)
        val frozen = board.frozen()
        assertEquals(2, frozen.size)
        // The new frozen cell touches (0,0), so both lie in the top-left 2x2.
        assertTrue(frozen.toString(), frozen.all { it.first <= 1 && it.second <= 1 })
    }

    @Test
    fun erasedMatchKnocksOffFrozenNeighboursForDoubleScore() {
        val board = board()
        // A long spread delay keeps frost from spreading, so only the knock-off changes the frozen
        // cells.
        board.spreadDelay = 9
        // (0,2) touches the square's side and (2,2) its corner; (0,3) touches neither and is the
        // only frozen cell left.
        board.freezeCells(cells(0, 2, 2, 2, 0, 3))
        board.placeFigure(square(0, 0), 4)
        // The list shows 1 and then the rise to 2 when the square matches.
        assertEquals(listOf(1, 2), multipliers)
        repeat(2) { board.runTurn(0f) }
        assertTrue(board.hasMatched())
        // The match waits matchDelay turns before it is erased, so nothing is scored yet.
        assertEquals(0, board.score.getState())

        board.runTurn(0f)
        assertFalse(board.hasMatched())
        // (4 matched + 2 x 2 knocked off) x multiplier 2
        assertEquals(16, board.score.getState())
        // The best score follows, since it started at 0.
        assertEquals(16, board.bestScore.getState())
        assertEquals(setOf(Pair(0, 3)), board.frozen())
        // The erase leaves a pooled explosion image on the board.
        assertTrue(board.children.any { it is PooledImage })
        // The shake ends where it began.
        repeat(30) { board.act(0.05f) }
        // Thirty steps of 0.05 s, 1.5 s in all, let the shake action finish.
        assertTrue(board.actions.isEmpty)
        assertEquals(0f, board.x, 0f)
    }

    @Test
    fun multiplierGrowsPerMatchingTurnUpToTen() {
        val board = board()
        // With no delay, each turn erases the match made on the turn before.
        board.matchDelay = 0
        // Each square matches; the next turn erases the one before at the multiplier then.
        for (k in 0 until 11) board.placeFigure(square(0, if (k % 2 == 0) 0 else 4), 4)
        // Eleven matching turns raise the multiplier from 1 until it reaches 10 and stops there,
        // and onMaxMultiplier fires once.
        assertEquals((1..10).toList(), multipliers)
        assertEquals(1, maxReached)
        // Placements 2 to 11 each erase the square before, at multipliers 3 to 10 and then 10
        // twice: 4 x (52 + 20) = 288.
        assertEquals(4 * ((3..10).sum() + 10 + 10), board.score.getState())
        // A turn with no new match sets the multiplier back to 1.
        board.placeFigure(cells(7, 7), 1)
        assertEquals(1, multipliers.last())
    }

    @Test
    fun figureThatFitsNowhereLeavesFreeCells() {
        val board = board()
        // The filter leaves only (0,0), (1,0), (2,0) and (3,0) free, which is one straight line of
        // four.
        board.freezeCells((0 until 8).flatMap { i -> (0 until 8).map { j -> GridPoint2(i, j) } }.filter { it.y != 0 || it.x > 3 }.toTypedArray())
        val i4 = host.game.objectManager.figureFactory.obtainNamed("I4")!!
        assertTrue(board.canPlace(i4)) // upright, rotation 1
        board.freezeCells(cells(3, 0))
        // With one of the four cells frozen, only three free cells remain, too few for I4, yet the
        // board still has room.
        assertFalse(board.canPlace(i4))
        assertTrue(board.hasFreeCells())
        board.freezeCells(cells(0, 0, 1, 0, 2, 0))
        // Freezing the last three cells leaves no free cell.
        assertFalse(board.hasFreeCells())
    }

    @Test
    fun savedGridLoadsBackUnlessItsHashOrACellIsBad() {
        val board = board()
        board.freezeCells(cells(5, 5))
        board.placeFigure(square(0, 0), 4)
        board.save()
        val prefs = host.game.preferences
        fun slot() = SaveSlot(prefs, GameMode.SURVIVAL_2X2)
        // The square is saved as matched, the frozen cell stays frozen, and the multiplier is
        // saved as 2.
        assertEquals(CellState.MATCHED, slot().getCellState(1, 1))
        assertEquals(CellState.FROZEN, slot().getCellState(5, 5))
        assertEquals(2, slot().getMultiplier())

        // A new board loading the same slot gets back the pending match and the frozen cell.
        val loaded = board().apply { load() }
        assertTrue(loaded.hasMatched())
        assertEquals(setOf(Pair(5, 5)), loaded.frozen())

        val grid = prefs.getString("GR_SURVIVAL_2X2")
        // The grid text changes while the stored hash stays the same, so the slot rejects the
        // whole grid: cells read as empty and the multiplier falls back to 1.
        prefs.putString("GR_SURVIVAL_2X2", grid.replaceFirst("20", "30"))
        prefs.flush()
        assertEquals(CellState.EMPTY, slot().getCellState(5, 5))
        assertEquals(1, slot().getMultiplier())

        // This time the hash matches, but the first cell is not a number, so the grid is rejected
        // all the same.
        val bad = "x" + grid.substring(grid.indexOf(','))
        prefs.putString("GR_SURVIVAL_2X2", bad)
        prefs.putInteger("GR_SURVIVAL_2X2_C", bad.hashCode())
        prefs.flush()
        assertEquals(CellState.EMPTY, slot().getCellState(5, 5))
        assertEquals(1, slot().getMultiplier())
    }
}
