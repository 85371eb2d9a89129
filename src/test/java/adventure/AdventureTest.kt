package adventure

import app.game2.Board
import app.game2.FigurePlaceData
import app.game2.GameBoard
import app.game2.LevelRepository
import app.menu.GameScreen
import app.menu.LevelSelectScreen
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.ui.Label
import host.GameHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdventureTest {

    @Test
    fun passingLevelOneUnlocksLevelTwo() {
        val host = GameHost().start()
        host.tap(host.button("play"))
        assertTrue(host.game.screen is LevelSelectScreen)
        host.tap(host.levelButton("1"))
        assertTrue(host.game.screen is GameScreen)
        assertTrue(host.labels().toString(), "Level 1: 0/3" in host.labels())

        LevelRepository.levelAt(0).positions.forEachIndexed { i, p ->
            host.place(p)
            assertTrue(host.labels().toString(), "Level 1: ${i + 1}/3" in host.labels())
        }
        host.runUntil(10f) { host.game.objectManager.levelCompleteScreen.hasParent() }
        assertTrue(host.game.objectManager.levelCompleteScreen.hasParent())

        val again = GameHost().start()
        again.tap(again.button("play"))
        println(again.describe())
        println(again.game.gameData.getUnlockedLevel())
        again.run(2f)
        val c = again.stageCenter(again.levelButton("2"))
        println("hit " + c + " " + again.stage.hit(c.x, c.y, true) + " " + again.levelButton("2").children.map { it.listeners.size })
        again.tap(again.levelButton("2"))
        println(again.describe())
        assertTrue(again.game.screen is GameScreen)
        assertTrue(again.labels().toString(), "Level 2: 0/3" in again.labels())
    }
}

fun GameHost.levelButton(name: String): LevelSelectScreen.LevelButton =
    actors().filterIsInstance<LevelSelectScreen.LevelButton>()
        .first { b -> b.children.any { it is Label && it.text.toString() == name } }

fun GameHost.runUntil(seconds: Float, done: () -> Boolean): GameHost {
    var left = (seconds * 1000 / 33).toInt()
    while (!done() && left-- > 0) frame()
    return this
}

/**
 * Moves the dispenser's figure as a player does: taps rotate it to [p]'s rotation, then a hold lifts
 * it and a drag drops it so block 0 lands on the cell it covers when standing at [p].
 */
fun GameHost.place(p: FigurePlaceData) {
    val board = actors().filterIsInstance<Board>().single()
    val dispenser = actors().filterIsInstance<GameBoard>().single()
    val figure = dispenser.getCurrentFigure()!!
    while (figure.rotationIndex != p.rotation) tap(figure, 0.3f)
    val cell = board.cellSize
    val rotation = figure.currentRotation
    val block = rotation.blocksMetadata[0]
    // Block 0's corner in the lifted figure (Figure.arrangeScaled).
    val bx = block.dj * cell + (figure.width - rotation.width * cell) / 2
    val by = block.di * cell + (figure.height - rotation.height * cell) / 2
    // The cell under block 0's centre with the figure standing at p (Board.locateFigure).
    val centre = board.stageToLocalCoordinates(dispenser.localToStageCoordinates(Vector2(p.x + bx + cell / 2, p.y + by + cell / 2)))
    val target = board.localToStageCoordinates(Vector2(((centre.x / cell).toInt() + 0.5f) * cell, ((centre.y / cell).toInt() + 0.5f) * cell))
    // The touch point that brings block 0's centre onto that cell (Figure's touchDragged).
    val toX = target.x - cell / 2 - bx + figure.width / 2
    val toY = target.y - cell / 2 - by - (rotation.height - 1.6f) * figure.blockSize
    val from = stageCenter(figure)
    touchDown(from.x, from.y)
    run(0.5f)
    for (i in 1..10) {
        touchDragged(from.x + (toX - from.x) * i / 10, from.y + (toY - from.y) * i / 10)
        frame()
    }
    run(1f)
    touchUp(toX, toY)
    run(1.5f)
}
