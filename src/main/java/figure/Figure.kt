package figure

import a2.a_2
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.utils.Pool
import app.game2.GaugeActor
import app.game2.SoundEffect
import app.game.TritbitsGame
import x1.o_2

/**
 * Draggable figure of blocks: a tap shorter than holdThreshold seconds rotates it, a longer hold
 * lifts it to follow the touch.
 */
abstract class Figure() : Group(), Pool.Poolable {
    var pool: Pool<Figure>? = null
    var listener: Listener? = null
    var liftedBlockSize: Float = 0f
    /**
     * Sizes the group to a 6x6 block square and centres the current rotation in it; blocks and
     * rotations must be assigned first. E.g. size 10, rotation width 3: group width 60, figure 30,
     * offsetX 15.
     */
    var blockSize: Float = 0f
        set(size) {
            field = size
            setWidth(size * 6)
            setHeight(size * 6)
            val figureWidth = rotations[rotation].width * size
            val figureHeight = rotations[rotation].height * size
            val offsetX = (getWidth() - figureWidth) / 2
            val offsetY = (getHeight() - figureHeight) / 2
            for (i in blocks.indices) {
                blocks[i].setSize(size, size)
                blocks[i].setPosition(rotations[rotation].blocksMetadata[i].dj * size + offsetX,
                        (rotations[rotation].blocksMetadata[i].di * size + offsetY))
            }
        }

    /**
     * blocks[i] takes its place from blocksMetadata[i], so every rotation needs at least
     * blocks.size entries.
     */
    protected lateinit var blocks: Array<GaugeActor>
    protected lateinit var rotations: Array<RotationMetadata>

    private var dragging = false
    private var lifted = false
    private var holdTime: Float = 0f
    private val holdThreshold: Float = 0.2f
    private var dragTargetX: Float = 0f
    private var dragTargetY: Float = 0f
    private val touchPoint = o_2()
    private val placeSoundTask = Runnable{ playPlaceSound() }

    private var anchorX: Float = 0f
    private var anchorY: Float = 0f

    private var rotation: Int = 0
    val rotationIndex: Int get() = rotation
    val currentRotation: RotationMetadata get() = rotations[rotation]
    val rotationCount: Int get() = rotations.size
    val blockCount: Int get() = blocks.size

    init {
        touchable = Touchable.enabled
        addListener(object: InputListener(){
            override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                if (button > 0 || pointer > 0)
                    return false
                // Without a parent the touch is still claimed but no drag starts, since act would
                // read parent.x.
                if (parent == null)
                    return true
                toFront()
                dragging = true
                holdTime = 0f
                touchPoint.n = event.v()
                touchPoint.o = event.w()
                return true
            }

            override fun touchDragged(event: InputEvent, x: Float, y: Float, pointer: Int) {
                if (pointer != 0)
                    return
                if (lifted) {
                    // Centres the figure horizontally on the touch and shifts it up by (height -
                    // 1.6) blocks, e.g. height 2, blockSize 10 gives 4.
                    dragTargetX = event.v() - width / 2 - parent.x
                    dragTargetY = event.w() - parent.y + (rotations[rotationIndex].height - 1.6f) * blockSize
                }
            }

            override fun touchUp(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int) {
                lifted = false
                dragging = false
                // A short tap rotates the figure, a longer hold drops it
                if (holdTime < holdThreshold)
                    rotateFigure()
                else if (listener != null)
                    listener!!.onDropped(this@Figure)
                else
                    returnToStart()
            }
        })
    }

    fun appear(delay: Float) {
        for (i in blocks.indices) {
            blocks[i].setScale(0f)
            blocks[i].addAction(a_2.C(a_2.f(delay), a_2.A(1f,1f,0.2f)))
        }
    }
    fun arrangeScaled() {
        val figureWidth = rotations[rotation].width * liftedBlockSize
        val figureHeight = rotations[rotation].height * liftedBlockSize
        val offsetX = (getWidth() - figureWidth) / 2
        val offsetY = (getHeight() - figureHeight) / 2
        for (i in blocks.indices) {
            blocks[i].addAction(a_2.G(liftedBlockSize, liftedBlockSize, 0.1f))
            blocks[i].addAction(a_2.o(rotations[rotation].blocksMetadata[i].dj * liftedBlockSize + offsetX,
                    (rotations[rotation].blocksMetadata[i].di * liftedBlockSize + offsetY), 0.1f))
        }
    }

    override fun act(delta: Float) {
        if (dragging) {
            holdTime += delta
            // Held long enough: lift the figure and start following the touch point
            if (holdTime > holdThreshold) {
                lifted = true
                // Clearing dragging freezes holdTime above the threshold, so touchUp treats the
                // release as a drop.
                dragging = false
                arrangeScaled()
                dragTargetX = touchPoint.n - width / 2 - parent.x
                dragTargetY = touchPoint.o - parent.y + (rotations[rotation].height - 1.6f) * blockSize
            }
        } else if (lifted) {
            if (x != dragTargetX || y != dragTargetY)
                // Covers 40% of the remaining gap per frame: 100 away becomes 60, then 36.
                setPosition(x + (dragTargetX - x) * 0.4f, y + (dragTargetY - y) * 0.4f)
        }
        super.act(delta)
    }

    fun returnToStart() {
        // One preallocated Runnable is reused rather than a new lambda on every return.
        addAction(a_2.C(a_2.o(anchorX, anchorY, 0.2f), a_2.y(placeSoundTask)))
        val figureWidth = rotations[rotation].width * blockSize
        val figureHeight = rotations[rotation].height * blockSize
        val offsetX = (getWidth() - figureWidth) / 2
        val offsetY = (getHeight() - figureHeight) / 2
        for (i in blocks.indices) {
            blocks[i].addAction(a_2.G(blockSize, blockSize, 0.1f))
            blocks[i].addAction(a_2.o(rotations[rotation].blocksMetadata[i].dj * blockSize + offsetX,
                    (rotations[rotation].blocksMetadata[i].di * blockSize + offsetY), 0.1f))
        }
    }

    private fun canRotate(): Boolean {
        return rotations.size > 1
    }

    fun rotateFigure() {
        // Single-rotation figures ignore taps: no sound and no onRotated.
        if (!canRotate()) return
        setRotation((rotation + 1) % rotations.size)
        val figureWidth = rotations[rotation].width * blockSize
        val figureHeight = rotations[rotation].height * blockSize
        val offsetX = (getWidth() - figureWidth) / 2
        val offsetY = (getHeight() - figureHeight) / 2
        for (i in blocks.indices) {
            blocks[i].setPosition(rotations[rotation].blocksMetadata[i].dj * blockSize + offsetX,
                    (rotations[rotation].blocksMetadata[i].di * blockSize + offsetY))
        }
        TritbitsGame.shared.getInstance().sounds.play(SoundEffect.ROTATE)
        listener?.onRotated()
    }

    /**
     * Animations also run on the child blocks, so those are cleared too.
     */
    override fun clearActions() {
        super.clearActions()
        for (block in blocks)
            block.clearActions()
    }

    fun setRotation(index: Int) {
        if (index >= rotations.size) {
            throw IllegalArgumentException("Wrong rotation number")
        }
        rotation = index
    }

    fun setAnchor(x: Float, y: Float) {
        // Width stays zero until blockSize is set; the anchor is the corner that centres the
        // figure on (x, y).
        if (width < 0.1f)
            throw IllegalStateException("set block size first")
        anchorX = x - width / 2
        anchorY = y - height / 2
    }

    private fun playPlaceSound() {
        TritbitsGame.shared.getInstance().sounds.play(SoundEffect.PLACE)
    }

    fun returnToPool() {
        // Does nothing while pool is null, i.e. for figures not made by a FigurePool.
        pool?.free(this)
    }

    fun getBlock(index: Int): GaugeActor { return blocks[index] }

    fun getBlocksMetadata(index: Int): Array<BlockMetadata> {
        return rotations[index].blocksMetadata
    }

    abstract fun getFigureName(): String

    override fun reset() {
        // libGDX Pool.free calls reset, so a freed figure comes back in rotation 0.
        setRotation(0)
    }

    override fun toString(): String {
        return javaClass.simpleName
    }
}
