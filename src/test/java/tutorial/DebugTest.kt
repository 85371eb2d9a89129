package tutorial

import app.game2.Board
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Touchable
import figure.Figure
import host.GameHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebugTest {
    @Test
    fun debug() {
        val host = GameHost().start()
        host.tap(host.button("options"))
        host.tap(host.button("help"), seconds = 3f)
        fun figure() = host.actors().filterIsInstance<Figure>().single { it.touchable == Touchable.enabled }
        host.tap(figure(), 2f); host.tap(figure(), 1f)
        val fig = figure()
        val board = host.actors().filterIsInstance<Board>().single()
        val size = board.cellSize
        val row = 2; val column = 2
        val cell = board.localToStageCoordinates(Vector2((column + 0.5f) * size, (row + 0.5f) * size))
        val shape = fig.currentRotation
        val block = shape.blocksMetadata[0]
        val x = cell.x - size * (block.dj + 0.5f - shape.width / 2f)
        val y = cell.y - (shape.height - 1.6f) * fig.blockSize - block.di * size - fig.height / 2 + shape.height * size / 2 - size / 2
        println("cell $cell size $size board ${board.x},${board.y} shape $shape bs ${fig.blockSize} lifted ${fig.liftedBlockSize} fig ${fig.width}x${fig.height} at ${fig.x},${fig.y} parent ${fig.parent.x},${fig.parent.y} target $x,$y rot ${fig.rotationIndex}")
        val c = host.stageCenter(fig)
        host.touchDown(c.x, c.y); host.run(0.5f); host.touchDragged(x, y); host.run(1f)
        val b0 = fig.getBlock(0)
        println("b0 centre ${b0.localToStageCoordinates(Vector2(size / 2, size / 2))} b0 ${b0.x},${b0.y} ${b0.width} fig at ${fig.x},${fig.y} located ${board.locateFigure(fig)?.take(4)}")
        println("root scale ${board.parent.scaleX} ${board.parent.x} ${board.parent.y}")
    }
}
