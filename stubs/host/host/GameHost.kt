// Stand-in renderer, part 3 of 3 (host side, tests and the start command only): the driver. It starts
// the app the way Android does (SplashScreenActivity, then the AndroidLauncher it starts), hands
// libGDX the GL stand-in, runs frames on Robolectric's clock, sends touches and keys through the
// game's input processor, and prints what is on the screen.
package host

import android.content.Intent
import app.game.TritbitsGame
import app.game2.Board
import app.game2.GameBoard
import app.menu.LevelSelectScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidGraphics
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import figure.Figure
import io.github.teldenia.tritbits.AndroidLauncher
import io.github.teldenia.tritbits.SplashScreenActivity
import javax.microedition.khronos.opengles.GL10
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class GameHost(private val width: Int = 1080, private val height: Int = 1920) {
    private val gl = GlStandIn.create()
    lateinit var launcher: AndroidLauncher
        private set
    val graphics get() = launcher.graphics as AndroidGraphics
    val game get() = TritbitsGame.getInstance()
    val stage get() = game.stage

    /** Starts the app from its launcher activity and runs [seconds] of frames. */
    fun start(seconds: Float = 3f): GameHost {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val next: Intent = shadowOf(splash).nextStartedActivity
        launcher = Robolectric.buildActivity(AndroidLauncher::class.java, next).setup().get()
        graphics.setGL20(gl)
        graphics.onSurfaceChanged(gl as GL10, width, height)
        return run(seconds)
    }

    /** One frame, [millis] of clock later: posted runnables, input, act and draw. */
    fun frame(millis: Long = 33): GameHost {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS)
        graphics.onDrawFrame(gl as GL10)
        return this
    }

    fun run(seconds: Float): GameHost {
        repeat((seconds * 1000 / 33).toInt().coerceAtLeast(1)) { frame() }
        return this
    }

    private fun screenPoint(stageX: Float, stageY: Float) = stage.stageToScreenCoordinates(Vector2(stageX, stageY))

    fun stageCenter(actor: Actor): Vector2 = actor.localToStageCoordinates(Vector2(actor.width / 2, actor.height / 2))

    fun touchDown(stageX: Float, stageY: Float) = screenPoint(stageX, stageY).let { Gdx.input.inputProcessor.touchDown(it.x.toInt(), it.y.toInt(), 0, 0) }
    fun touchDragged(stageX: Float, stageY: Float) = screenPoint(stageX, stageY).let { Gdx.input.inputProcessor.touchDragged(it.x.toInt(), it.y.toInt(), 0) }
    fun touchUp(stageX: Float, stageY: Float) = screenPoint(stageX, stageY).let { Gdx.input.inputProcessor.touchUp(it.x.toInt(), it.y.toInt(), 0, 0) }

    /** A tap at the actor's centre, then frames for what it starts. */
    fun tap(actor: Actor, seconds: Float = 1f): GameHost {
        val c = stageCenter(actor)
        touchDown(c.x, c.y)
        frame()
        touchUp(c.x, c.y)
        return run(seconds)
    }

    /** Press, hold, drag to a stage point and drop, the way a player moves a figure; [hold] seconds
     *  at the point before the drop let a following actor catch up. */
    fun drag(actor: Actor, toX: Float, toY: Float, seconds: Float = 1f, hold: Float = 0f): GameHost {
        val c = stageCenter(actor)
        touchDown(c.x, c.y)
        run(0.5f)
        for (i in 1..10) {
            touchDragged(c.x + (toX - c.x) * i / 10, c.y + (toY - c.y) * i / 10)
            frame()
        }
        if (hold > 0f) run(hold)
        touchUp(toX, toY)
        return run(seconds)
    }

    /** Frames until [done] holds, at most [seconds] of them. */
    fun runUntil(seconds: Float, done: () -> Boolean): GameHost {
        var left = (seconds * 1000 / 33).toInt()
        while (!done() && left-- > 0) frame()
        return this
    }

    /**
     * Lifts [figure] in its current rotation and drops it so that its block 0 lands on the board
     * cell ([row], [column]). Figure.touchDragged keeps the touch half the figure's width right of
     * its corner and (height - 1.6) queue blocks below it; arrangeScaled centres the lifted blocks
     * (one cell each) in the figure's square; Board.locateFigure reads block 0's centre.
     */
    fun dropOnCell(row: Int, column: Int, figure: Figure = currentFigure(), seconds: Float = 1.5f): GameHost {
        val board = actors().filterIsInstance<Board>().single()
        val cell = board.cellSize
        val shape = figure.currentRotation
        val block = shape.blocksMetadata[0]
        val target = board.localToStageCoordinates(Vector2((column + 0.5f) * cell, (row + 0.5f) * cell))
        val x = target.x - cell / 2 - block.dj * cell - (figure.width - shape.width * cell) / 2 + figure.width / 2
        val y = target.y - cell / 2 - block.di * cell - (figure.height - shape.height * cell) / 2 - (shape.height - 1.6f) * figure.blockSize
        return drag(figure, x, y, seconds, hold = 1f)
    }

    /** The dispenser's figure, the one the player can move. */
    fun currentFigure(): Figure = actors().filterIsInstance<GameBoard>().single().getCurrentFigure()!!

    /** Opens adventure level [name] from the main menu: play, then its button on LevelSelectScreen. */
    fun openLevel(name: String): GameHost {
        tap(button("play"), 2f)
        return tap(levelButton(name), 2f)
    }

    fun levelButton(name: String): LevelSelectScreen.LevelButton = actors().filterIsInstance<LevelSelectScreen.LevelButton>()
        .first { b -> b.children.any { it is Label && it.text.toString() == name } }

    fun key(keycode: Int, seconds: Float = 1f): GameHost {
        Gdx.input.inputProcessor?.keyDown(keycode)
        Gdx.input.inputProcessor?.keyUp(keycode)
        return run(seconds)
    }

    /** Every actor on the stage that is shown, depth first. */
    fun actors(): List<Actor> {
        val out = ArrayList<Actor>()
        fun walk(a: Actor) {
            if (!a.isVisible) return
            out.add(a)
            if (a is Group) a.children.forEach { walk(it) }
        }
        stage.actors.forEach { walk(it) }
        return out
    }

    fun labels(): List<String> = actors().filterIsInstance<Label>().map { it.text.toString() }

    /** Shown buttons by their skin style name. */
    fun buttons(): Map<String, ImageButton> = actors().filterIsInstance<ImageButton>()
        .associateBy { b -> game.assets.skin.find(b.style) ?: "?" }

    fun button(style: String): ImageButton = buttons()[style] ?: error("no button '$style' on ${game.screen?.javaClass?.simpleName}: ${buttons().keys}")

    fun describe(): String = buildString {
        append("screen: ").append(game.screen?.javaClass?.simpleName).append('\n')
        for (a in actors()) {
            val p = a.localToStageCoordinates(Vector2())
            val what = when (a) {
                is Label -> "label \"${a.text}\""
                is ImageButton -> "button ${game.assets.skin.find(a.style)}"
                else -> a.javaClass.simpleName.ifEmpty { "actor" }
            }
            append(String.format("  %-40s at (%.0f, %.0f) size %.0fx%.0f%n", what, p.x, p.y, a.width, a.height))
        }
    }
}
