/*
 * Draws a falling-block piece as a scene2d Group of GaugeActor blocks, arranged in one of its
 * rotations and centred inside a square six blocks wide. A press starts a hold timer that act
 * advances each frame. A tap shorter than holdThreshold rotates the piece. A longer hold lifts it:
 * the blocks grow to liftedBlockSize and the group eases toward the finger until release, when the
 * Listener gets the piece, or it glides back to its anchor if no Listener is set. Subclasses must
 * call setShape before blockSize is assigned, and blockSize must be set before setAnchor.
 */
package figure

import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.utils.Pool
import app.game2.GaugeActor
import app.game2.SoundEffect
import app.game.TritbitsGame
import com.badlogic.gdx.math.Vector2

/**
 * Subclasses supply getFigureName and call setShape, which fills blocks and rotations.
 */
abstract class Figure() : Group(), Pool.Poolable {
    /**
     * FigurePool.newObject sets this; if it is null, returnToPool does nothing.
     */
    var pool: Pool<Figure>? = null
    var listener: Listener? = null
    /**
     * arrangeScaled uses this size while the piece is lifted; left at 0 it would shrink the blocks
     * to nothing.
     */
    var liftedBlockSize: Float = 0f
    /**
     * The group becomes 6 blocks square and the current rotation is centred in it. For example,
     * with size 10 and a 4x1 rotation the group is 60x60 and the piece is 40x10, so the offset is
     * (10, 25) and block i sits at (dj*10+10, di*10+25). This reads the lateinit blocks and
     * rotations, so it throws if setShape has not run.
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
     * Block i matches blocksMetadata[i] in every rotation.
     */
    protected lateinit var blocks: Array<GaugeActor>
    protected lateinit var rotations: Array<RotationMetadata>

    /**
     * dragging means pressed but not yet lifted, and lifted means following the finger.
     */
    private var dragging = false
    private var lifted = false
    private var holdTime: Float = 0f
    private val holdThreshold: Float = 0.2f
    /**
     * The position a lifted group eases toward, in its parent's coordinates.
     */
    private var dragTargetX: Float = 0f
    private var dragTargetY: Float = 0f
    /**
     * The stage point of the press, needed when act lifts the piece without an event.
     */
    private val touchPoint = Vector2()
    /**
     * One Runnable, reused by every returnToStart call.
     */
    private val placeSoundTask = Runnable{ playPlaceSound() }

    /**
     * The group's lower-left position to return to, set by setAnchor.
     */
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
                // Returning false here means this listener gets no drag or up events for that
                // touch.
                if (button > 0 || pointer > 0)
                    return false
                // Without a parent the touch is claimed but dragging stays false, so act never
                // lifts the piece.
                if (parent == null)
                    return true
                toFront()
                dragging = true
                holdTime = 0f
                touchPoint.x = event.stageX
                touchPoint.y = event.stageY
                return true
            }

            override fun touchDragged(event: InputEvent, x: Float, y: Float, pointer: Int) {
                if (pointer != 0)
                    return
                if (lifted) {
                    // This centres the piece on the finger horizontally and raises it by (height -
                    // 1.6) blocks. For example, height 2 and blockSize 20 raise it by 8.
                    dragTargetX = event.stageX - width / 2 - parent.x
                    dragTargetY = event.stageY - parent.y + (rotations[rotationIndex].height - 1.6f) * blockSize
                }
            }

            override fun touchUp(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int) {
                // Both flags are cleared first so act stops lifting and following.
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

    /**
     * Only the scale is animated, from 0 to 1 over 0.2s after the delay; positions are unchanged.
     */
    fun appear(delay: Float) {
        for (i in blocks.indices) {
            blocks[i].setScale(0f)
            blocks[i].addAction(Actions.sequence(Actions.delay(delay), Actions.scaleTo(1f,1f,0.2f)))
        }
    }
    /**
     * Uses the same centring as the blockSize setter but with liftedBlockSize, animated over 0.1s.
     * The group size stays 6*blockSize, so for example blockSize 10, liftedBlockSize 15 and width
     * 4 give a 60 wide piece with offsetX 0.
     */
    fun arrangeScaled() {
        val figureWidth = rotations[rotation].width * liftedBlockSize
        val figureHeight = rotations[rotation].height * liftedBlockSize
        val offsetX = (getWidth() - figureWidth) / 2
        val offsetY = (getHeight() - figureHeight) / 2
        for (i in blocks.indices) {
            blocks[i].addAction(Actions.sizeTo(liftedBlockSize, liftedBlockSize, 0.1f))
            blocks[i].addAction(Actions.moveTo(rotations[rotation].blocksMetadata[i].dj * liftedBlockSize + offsetX,
                    (rotations[rotation].blocksMetadata[i].di * liftedBlockSize + offsetY), 0.1f))
        }
    }

    override fun act(delta: Float) {
        if (dragging) {
            // holdTime grows only between press and lift, so after a lift it stays just above the
            // threshold and touchUp treats the release as a drop.
            holdTime += delta
            // Held long enough: lift the figure and start following the touch point
            if (holdTime > holdThreshold) {
                lifted = true
                dragging = false
                arrangeScaled()
                // No drag event may have arrived yet, so the stored press point sets the first
                // target.
                dragTargetX = touchPoint.x - width / 2 - parent.x
                dragTargetY = touchPoint.y - parent.y + (rotations[rotation].height - 1.6f) * blockSize
            }
        } else if (lifted) {
            // Each frame covers 40% of the remaining distance. For example, x 0 toward 100 gives
            // 40, then 64, then 78.4.
            if (x != dragTargetX || y != dragTargetY)
                setPosition(x + (dragTargetX - x) * 0.4f, y + (dragTargetY - y) * 0.4f)
        }
        // Runs the queued Actions of the group and its blocks.
        super.act(delta)
    }

    /**
     * The group glides to its anchor over 0.2s and then plays the place sound, while the blocks
     * animate back to the blockSize layout, undoing arrangeScaled.
     */
    fun returnToStart() {
        addAction(Actions.sequence(Actions.moveTo(anchorX, anchorY, 0.2f), Actions.run(placeSoundTask)))
        val figureWidth = rotations[rotation].width * blockSize
        val figureHeight = rotations[rotation].height * blockSize
        val offsetX = (getWidth() - figureWidth) / 2
        val offsetY = (getHeight() - figureHeight) / 2
        for (i in blocks.indices) {
            blocks[i].addAction(Actions.sizeTo(blockSize, blockSize, 0.1f))
            blocks[i].addAction(Actions.moveTo(rotations[rotation].blocksMetadata[i].dj * blockSize + offsetX,
                    (rotations[rotation].blocksMetadata[i].di * blockSize + offsetY), 0.1f))
        }
    }

    /**
     * A piece with one rotation ignores taps.
     */
    private fun canRotate(): Boolean {
        return rotations.size > 1
    }

    fun rotateFigure() {
        if (!canRotate()) return
        // The index wraps; for example, with 4 rotations, index 3 goes to 0.
        setRotation((rotation + 1) % rotations.size)
        val figureWidth = rotations[rotation].width * blockSize
        val figureHeight = rotations[rotation].height * blockSize
        val offsetX = (getWidth() - figureWidth) / 2
        val offsetY = (getHeight() - figureHeight) / 2
        for (i in blocks.indices) {
            blocks[i].setPosition(rotations[rotation].blocksMetadata[i].dj * blockSize + offsetX,
                    (rotations[rotation].blocksMetadata[i].di * blockSize + offsetY))
        }
        TritbitsGame.getInstance().sounds.playSound(SoundEffect.ROTATE)
        listener?.onRotated()
    }

    /**
     * Also stops pending block animations, such as those started by appear, arrangeScaled or
     * returnToStart.
     */
    override fun clearActions() {
        super.clearActions()
        for (block in blocks)
            block.clearActions()
    }

    /**
     * Changes only the index. Block positions follow from rotateFigure or the next blockSize
     * assignment.
     */
    fun setRotation(index: Int) {
        if (index >= rotations.size) {
            throw IllegalArgumentException("Wrong rotation number")
        }
        rotation = index
    }

    /**
     * width comes from the blockSize setter. The given point is the centre, so blockSize 10 (width
     * 60) and setAnchor(100, 200) give an anchor of (70, 170).
     */
    fun setAnchor(x: Float, y: Float) {
        if (width < 0.1f)
            throw IllegalStateException("set block size first")
        anchorX = x - width / 2
        anchorY = y - height / 2
    }

    private fun playPlaceSound() {
        TritbitsGame.getInstance().sounds.playSound(SoundEffect.PLACE)
    }

    /**
     * Pool.free calls reset, which sets the rotation back to 0.
     */
    fun returnToPool() {
        pool?.free(this)
    }

    fun getBlock(index: Int): GaugeActor { return blocks[index] }

    /**
     * Takes a rotation index, not necessarily the current rotation.
     */
    fun getBlocksMetadata(index: Int): Array<BlockMetadata> {
        return rotations[index].blocksMetadata
    }

    /**
     * FigureFactory registers the pool under this name, so a duplicate name replaces the earlier
     * entry in its map.
     */
    abstract fun getFigureName(): String

    /**
     * Gives a subclass its shape: [cells] are (di, dj) pairs of rotation 0, rows growing upwards,
     * and each further rotation turns the previous one a quarter clockwise, keeping the block
     * order. E.g. (0,0)(0,1)(0,2)(0,3) turns into (3,0)(2,0)(1,0)(0,0). One blue GaugeActor child is
     * made per block.
     */
    protected fun setShape(rotationCount: Int, vararg cells: Int) {
        // Values are read in pairs, so 8 values make 4 blocks and an odd last value is ignored.
        var metadata = Array(cells.size / 2) { BlockMetadata(cells[it * 2], cells[it * 2 + 1]) }
        // Each rotation after the first is built from the previous metadata.
        rotations = Array(rotationCount) {
            if (it > 0) {
                // (di, dj) turns into (-dj, di), then shifts back so the lowest row is 0.
                val top = metadata.maxOf { block -> block.dj }
                metadata = Array(metadata.size) { i -> BlockMetadata(top - metadata[i].dj, metadata[i].di) }
            }
            // Width counts columns (dj) and height counts rows (di), so the straight example gives
            // 4x1 for rotation 0 and 1x4 for rotation 1.
            RotationMetadata(metadata.maxOf { block -> block.dj } + 1, metadata.maxOf { block -> block.di } + 1, metadata)
        }
        // The number of blocks is the same in every rotation.
        blocks = Array(metadata.size) { GaugeActor() }
        for (block in blocks) {
            block.setBlueAssets(TritbitsGame.getInstance().assets)
            addActor(block)
        }
    }

    /**
     * Only the rotation index is reset; position, listener and block layout stay as they are.
     */
    override fun reset() {
        setRotation(0)
    }

    override fun toString(): String {
        return javaClass.simpleName
    }
}
