package services

import android.content.Context
import app.game2.Board
import app.game2.CellState
import app.game2.GameBoard
import app.game2.GameMode
import app.ui.ValueStore
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.ui.Label
import app.menu.LevelSelectScreen
import host.GameHost
import org.robolectric.RuntimeEnvironment

/** The game's preferences ("tritbits.prefs"), as they are before the game starts. */
fun gamePrefs() = RuntimeEnvironment.getApplication().getSharedPreferences("tritbits.prefs", Context.MODE_PRIVATE)

/**
 * A saved 2x2 survival game whose 8x8 board is frozen all over: continuing it (the "four" button)
 * finds no room for the figure and ends the game with [score].
 */
fun saveStuckSurvivalGame(score: Int) {
    val m = GameMode.SURVIVAL_2X2.name
    val grid = (0 until 100).map { if (it / 10 < 8 && it % 10 < 8) CellState.FROZEN.ordinal * 10 else -1 }.joinToString(",")
    gamePrefs().edit()
        .putBoolean(m + "_SAVED", true)
        .putString("SC_$m", ValueStore().apply { setState(score) }.sign("SC_$m"))
        .putString("GR_$m", grid).putInt("GR_${m}_C", grid.hashCode())
        .putString("DISP_${m}_F", "O4").putString("DISP_${m}_N", "O4")
        .commit()
}

fun GameHost.runUntil(seconds: Float, done: () -> Boolean): GameHost {
    var left = (seconds * 1000 / 33).toInt()
    while (!done() && left-- > 0) frame()
    return this
}

/** Opens adventure level [name] from the main menu: play, then its button on LevelSelectScreen. */
fun GameHost.openLevel(name: String): GameHost {
    tap(button("play"), 2f)
    val level = actors().filterIsInstance<LevelSelectScreen.LevelButton>()
        .first { b -> b.children.any { it is Label && it.text.toString() == name } }
    return tap(level, 2f)
}

/**
 * Lifts the dispenser's current figure, in its current rotation, and drops it so that its block 0
 * lands on the board cell ([row], [column]).
 */
fun GameHost.drop(row: Int, column: Int): GameHost {
    val board = actors().filterIsInstance<Board>().single()
    val figure = actors().filterIsInstance<GameBoard>().single().getCurrentFigure()!!
    val cell = board.cellSize
    val rotation = figure.currentRotation
    val block = rotation.blocksMetadata[0]
    // Block 0's corner in the lifted figure (Figure.arrangeScaled).
    val bx = block.dj * cell + (figure.width - rotation.width * cell) / 2
    val by = block.di * cell + (figure.height - rotation.height * cell) / 2
    val target = board.localToStageCoordinates(Vector2((column + 0.5f) * cell, (row + 0.5f) * cell))
    // The touch point that brings block 0's centre onto that cell (Figure's touchDragged).
    val toX = target.x - cell / 2 - bx + figure.width / 2
    val toY = target.y - cell / 2 - by - (rotation.height - 1.6f) * figure.blockSize
    return drag(figure, toX, toY, seconds = 1.5f, hold = 1f)
}
