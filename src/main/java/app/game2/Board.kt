package app.game2

import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.graphics.g2d.Batch
import app.game.TritbitsGame
import app.ui.ShakeAction
import app.ui.EntityGroup
import app.ui.ValueStore
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.utils.Align
import figure.Figure
import java.util.Random
import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2

class Board : Group() {

    lateinit var pattern: Array<GridPoint2>



    /**
     * Stays 0 until setBoardSize is given a positive size.
     */
    val cellSize: Float
        get() = cellSize_

    /* Turns a placed cell waits before it freezes. */
    var freezeDelay: Int = 0

    var matchDelay: Int = 0

    var spreadDelay: Int = 0

    lateinit var  mode: GameMode

    private var cellSize_: Float = 0f

    var listener: GameEventListener? = null

    val score = ValueStore()

    val bestScore = ValueStore()

    private val multiplier = ValueStore()

    private val game  = TritbitsGame.getInstance()

    /**
     * Fixed at 10x10, so boardSize must never exceed 10 or indexing throws.
     */
    private val cells = Array(10, { Array(10, {GaugeController() })})

    private var boardSize = 0

    private val emptyTexture = game.assets.getRegion("empty")

    private val tmpVector = Vector2()

    /**
     * Holds five entries, so locateFigure supports figures of at most five blocks.
     */
    private val spawnBuffer = Array(5, { GridPoint2() })

    private val directions = arrayOf(GridPoint2(1, -1), GridPoint2(1, 0), GridPoint2(1, 1),
            GridPoint2(0, -1), GridPoint2(0, 1), GridPoint2(-1, -1), GridPoint2(-1, 0), GridPoint2(-1, 1))

    /**
     * Seeded per level through setSeed, so the adventure-mode frost spread repeats for the same moves.
     */
    private val random = Random(2018)

    private var seed = 2018L

    private var moveCount = 0;

    private val clearAction = Runnable { playEraseSound() }



    /**
     * Returns true if the given figure can be placed anywhere on the board, false otherwise.
     */
    fun canPlace(figure: Figure): Boolean {
        // Every rotation is tried at every anchor. Block offsets may point off the grid, and
        // isOutside rejects those.
        for (i in 0 until figure.rotationCount) {
            val blocks = figure.getBlocksMetadata(i)

            for (rowIndex in 0 until boardSize) {
                for (columnIndex in 0 until boardSize) {
                    var isFree = true

                    for (block in blocks) {
                        val row = rowIndex + block.di
                        val column = columnIndex + block.dj

                        if (isOutside(row, column) || !cells[row][column].isEmpty()) {
                            isFree = false
                            break
                        }
                    }

                    if (isFree) {
                        /* Yeah! We found free space for this rotation. */
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Spawns frozen cells at the given positions.
     */
    fun freezeCells(frozen: Array<GridPoint2>) {
        for (i in frozen.indices) {
            // Throws if a listed cell is already occupied.
            spawnFrozen(frozen[i].x, frozen[i].y, frozen[i].x, frozen[i].y, 0f)
        }
    }

    /**
     * Returns an array of cells which the given figure occupies on the board, null if it's cannot be placed.
     */
     fun locateFigure(figure: Figure): Array<GridPoint2>? {
        val block = figure.getBlock(0)

        /* Get the stage coordinates of the block's center. */
        block.localToStageCoordinates(tmpVector.set(cellSize_ / 2f, cellSize_ / 2f))

        val relativeX = tmpVector.x - x
        val relativeY = tmpVector.y - y

        // toInt truncates toward zero, so a centre 0.3 cells left of or below the board would land
        // in index 0. The decrement turns it into -1, which isOutside then rejects.
        var rowIndex = (relativeY / cellSize_).toInt()
        var columnIndex = (relativeX / cellSize_).toInt()

        if (relativeY < 0f) {
            --rowIndex
        }

        if (relativeX < 0f) {
            --columnIndex
        }

        val baseRow = figure.currentRotation.blocksMetadata[0].di
        val baseColumn = figure.currentRotation.blocksMetadata[0].dj

        // Offsets are taken relative to block 0, since only block 0's position was mapped onto the
        // grid.
        for (i in 0 until figure.blockCount) {
            val row = rowIndex + figure.currentRotation.blocksMetadata[i].di - baseRow
            val column = columnIndex + figure.currentRotation.blocksMetadata[i].dj - baseColumn

            if (isOutside(row, column) || !cells[row][column].isEmpty()) {
                return null
            }

            spawnBuffer[i].x = row
            spawnBuffer[i].y = column
        }

        // The shared buffer is returned and overwritten by the next call. Only the first
        // blockCount entries are valid, which is why placeFigure takes a count.
        return spawnBuffer
    }

    /**
     * Returns true if board still has free or matched cells, false otherwise.
     */
     fun hasFreeCells(): Boolean {
        for (rowIndex in 0 until boardSize) {
            for (columnIndex in 0 until boardSize) {
                // Matched cells count as free because they are erased on a later turn.
                if (cells[rowIndex][columnIndex].isEmpty() || cells[rowIndex][columnIndex].getState() == CellState.MATCHED) {
                    return true
                }
            }
        }

        return false
    }

     fun hasMatched(): Boolean {
        for (rowIndex in 0 until boardSize) {
            for (columnIndex in 0 until boardSize) {
                if (cells[rowIndex][columnIndex].getState() == CellState.MATCHED) {
                    return true
                }
            }
        }

        return false
    }

     fun load() {
        reset()

        val data = game.gameData.getSave(mode)

        score.setState(data.getScoreCount())
        bestScore.setState(data.getBestScore())
        multiplier.setState(data.getMultiplier())

        // Zero means no multiplier was saved, and the multiplier never goes below 1.
        if (multiplier.getState() == 0) {
            multiplier.setState(1)
        }

        /* Load the game settings. */
        if (mode === GameMode.ADVENTURE) {
            val settings = data as GravityFieldSettings
            setBoardSize(settings.getGridSize())
            freezeDelay = settings.getFreezeTime()
            matchDelay = settings.getEraseTime()
            spreadDelay = settings.getSpawnTime()
            pattern = settings.getPattern()

            /* Recalculate the cell size. */
            cellSize_ = width / boardSize
        }

        for (i in 0 until boardSize) {
            for (j in 0 until boardSize) {
                val state = data.getCellState(i, j)

                if (state != CellState.EMPTY) {
                    /* Allocate new sprite. */
                    cells[i][j].setState(state)
                    cells[i][j].setActor(game.objectManager.obtainEffect())

                    when (state) {

                        CellState.NORMAL -> {
                            cells[i][j].getActor()?.setBlueAssets(game.assets)
                            cells[i][j].getActor()?.setMaxStep(freezeDelay)
                        }

                        CellState.MATCHED -> {
                            cells[i][j].getActor()?.setGreenAssets(game.assets)
                            cells[i][j].getActor()?.setMaxStep(matchDelay)
                        }

                        CellState.FROZEN -> {
                            cells[i][j].getActor()?.setRedAssets(game.assets)
                            cells[i][j].getActor()?.setMaxStep(spreadDelay)
                        }

                        else-> {
                        }
                    }

                    cells[i][j].getActor()?.setPosition(j * cellSize_, i * cellSize_)
                    cells[i][j].getActor()?.setSize(cellSize_, cellSize_)
                    cells[i][j].setLevel(data.getCellLevel(i, j))
                    cells[i][j].getActor()?.setScale(0f)
                    cells[i][j].getActor()?.addAction(Actions.sequence(Actions.delay(0.5f + Math.random().toFloat() * 0.3f), Actions.scaleTo(1f, 1f, 0.5f, Interpolation.swingOut)))

                    addActor(cells[i][j].getActor())
                }
            }
        }

        listener?.onScoreChanged(score.getState())
        listener?.onBestScoreChanged(bestScore.getState())
        listener?.onMultiplierChanged(multiplier.getState())
    }

    /**
     *  Places a figure on the board.
     *  @param gridIndexes An array of cells where the figure has been placed.
     *  @param count Amount of cells to take from the array.
     */
     fun placeFigure(gridIndexes: Array<GridPoint2>, count: Int) {
        for (i in 0 until count) {
            val cell = this.cells[gridIndexes[i].x][gridIndexes[i].y]

            // Each cell is checked only as it is placed. Callers are expected to validate the
            // position with locateFigure first.
            if (!cell.isEmpty()) {
                throw IllegalArgumentException("Cell already occupied")
            }

            cell.setActor(game.objectManager.obtainEffect())
            cell.getActor()?.setSize(cellSize_, cellSize_)
            cell.getActor()?.setMaxStep(freezeDelay)
            // Starts at -1 because freezeAged runs in the same turn and raises it to 0. The cell
            // freezes once level exceeds freezeDelay. With freezeDelay 2, that is the third turn
            // after placement, unless a match claims it first.
            cell.setLevel(-1)

            /* Position the block at its grid cell. */
            cell.getActor()?.x = gridIndexes[i].y * cellSize_
            cell.getActor()?.y = gridIndexes[i].x * cellSize_
            cell.setState(CellState.NORMAL)

            addActor(cell.getActor())
        }

        ++moveCount

        // Matching runs before the turn, so a fresh match delays the clear/freeze animations by
        // its scale-in time.
        runTurn(applyPattern(gridIndexes, count))
    }

     fun save() {
        val data = game.gameData.getSave(mode)

        if (mode == GameMode.ADVENTURE) {
            val settings = data as GravityFieldSettings
            settings.setGridSize(boardSize)
            settings.setLevelIndex(mode.currentLevel)
            settings.setFreezeTime(freezeDelay)
            settings.setEraseTime(matchDelay)
            settings.setSpawnTime(spreadDelay)
            settings.setPattern(pattern)
        }

        data.pushScores(score.getState())
        data.pushBestScore(bestScore.getState())
        data.pushMultiplier(multiplier.getState())
        // Receives the whole 10x10 array, not just the active boardSize area.
        data.saveGrid(cells)
        data.setSaved(true)

        game.gameData.flush()
    }


     override fun draw(batch: Batch, parentAlpha: Float) {
        val color = this.color
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha)

        for (i in 0 until boardSize) {
            for (j in 0 until boardSize) {
                // x uses i and y uses j, the reverse of block placement. Because the grid is
                // square, every background cell is still drawn.
                batch.draw(emptyTexture, x + i * cellSize_, y + j * cellSize_, cellSize_, cellSize_)
            }
        }

        super.draw(batch, parentAlpha)
    }



    fun setBoardSize(value: Int) {
        boardSize = value

        if (value > 0) {
            /* Recalculate the cell size. */
            cellSize_ = width / boardSize
        }
    }

    /* Offsets the seed of the spawn randomizer used in adventure mode. */
    fun setSeed(seed: Int) {
        // The offset of 2018 makes setSeed(0) match the default seed.
        this.seed = seed + 2018L
        random.setSeed(this.seed)
    }

     fun runTurn(delay_: Float): Float {
        var delay = delay_
        // Order matters. Matched cells clear first and knock off frozen neighbours, so cells
        // frozen later this turn cannot be knocked off until the next turn. Aged cells freeze
        // before the frost spreads.
        delay = clearMatched(delay)
        delay = freezeAged(delay)

        /* Then, the frozen cells should spread. */
        spreadFrost(delay)

        /* Turn should be finished. Let's return delay time. */
        return delay + 0.3f
    }

     fun finish(after: ()->Unit) {
        var delay = 0f

        for (i in 0 until boardSize) {
            for (j in 0 until boardSize) {
                if (!cells[i][j].isEmpty()) {
                    // The integer division i / 6 halves the stagger from row 6 on. Rows 0-5 wait 0
                    // to 0.5s, and rows 6-9 wait 0.3 to 0.45s.
                    delay = 0.1f * i / (i / 6 + 1)
                    cells[i][j].getActor()?.addAction(Actions.sequence(Actions.delay(delay), Actions.scaleTo(0f, 0f, 0.5f, Interpolation.swingIn)))
                }
            }
        }

        // The callback waits for the delay of the last non-empty cell in scan order plus 0.6s. On
        // an empty board it runs at once.
        delay = if (delay > 0) delay + 0.6f else delay;

        addAction(Actions.sequence(Actions.delay(delay), Actions.run {
            after()
        }))
    }

     fun reset() {
        score.setState(0)
        multiplier.setState(1)
        listener?.onScoreChanged(0)
        listener?.onMultiplierChanged(1)

        // Covers the full 10x10 array rather than boardSize, so cells left over from a larger
        // board are cleared too.
        for (i in 0 until 10) {
            for (j in 0 until 10) {
                if (!cells[i][j].isEmpty()) {
                    cells[i][j].clear(true)
                }
            }
        }

        // Restores the sequence of the last setSeed (2018, as setSeed(0), when none was given), so
        // a level replays the same frost spread.
        random.setSeed(seed)
    }

    protected override fun sizeChanged() {
        super.sizeChanged()

        // The guard keeps cellSize finite while no board size is set.
        if (boardSize > 0) {
            cellSize_ = width / boardSize
        }
    }

    /**
     * Tries to apply pattern to the given cells.
     * @return Delay time in seconds which pattern scales all the new cells.
     */
    private fun applyPattern(cells: Array<GridPoint2>, count: Int): Float {
        var erased = 0
        var delay = 0f

        for (i in 0 until count) {
            // Every pattern point is tried as the anchor at each placed cell. A match is found
            // whenever any point of the pattern lies on a new cell and all pattern cells are
            // occupied and not frozen.
            for (startPoint in pattern) {
                val baseRow = startPoint.x
                val baseColumn = startPoint.y

                var allFree = true

                for (point in pattern) {
                    val row = cells[i].x + point.x - baseRow
                    val column = cells[i].y + point.y - baseColumn

                    if (isOutside(row, column) || this.cells[row][column].isEmpty() || this.cells[row][column].getState() == CellState.FROZEN) {
                        allFree = false
                        break
                    }
                }

                if (allFree) {
                    for (point in pattern) {
                        val row = cells[i].x + point.x - baseRow
                        val column = cells[i].y + point.y - baseColumn

                        // Cells already MATCHED stay as they are and are not counted again, so
                        // overlapping matches score each cell once.
                        if (this.cells[row][column].getState() == CellState.NORMAL) {
                            ++erased

                            /* Replace the block with a matched one. */
                            if (this.cells[row][column].getActor() != null) {
                                this.cells[row][column].getActor()!!.addAction(Actions.sequence(Actions.delay(0.4f), Actions.removeActor()))
                            }

                            this.cells[row][column].setActor(game.objectManager.obtainEffect())
                            this.cells[row][column].getActor()?.setSize(cellSize_, cellSize_)
                            this.cells[row][column].getActor()?.setPosition(column * cellSize_, row * cellSize_)
                            this.cells[row][column].setState(CellState.MATCHED)
                            // Set to -1 so clearMatched in the same turn brings it to 0. The cell
                            // is erased once level exceeds matchDelay.
                            this.cells[row][column].setLevel(-1)

                            this.cells[row][column].getActor()?.setGreenAssets(game.assets)
                            this.cells[row][column].getActor()?.setMaxStep(matchDelay)
                            this.cells[row][column].getActor()?.setScale(0f)
                            this.cells[row][column].getActor()?.addAction(Actions.scaleTo(1f, 1f, 0.4f, Interpolation.swingOut))

                            addActor(this.cells[row][column].getActor())
                            delay = 0.4f
                        }
                    }
                }
            }
        }

        // Any match raises the multiplier and a turn without one resets it to 1.
        if (erased > 0) {
            multiplier.setState(multiplier.getState() + 1)
            TritbitsGame.getInstance().sounds.playSound(SoundEffect.MATCH)
        } else {
            multiplier.setState(1)
        }

        // The multiplier is capped at 10. Going from 10 to 11 falls back to 10 with no listener
        // call, so onMaxMultiplier fires only when the multiplier reaches 10.
        if (multiplier.getState() > 10) {
            multiplier.setState(10)
        } else {
            listener?.onMultiplierChanged(multiplier.getState())

            if (multiplier.getState() == 10) {
                listener?.onMaxMultiplier()
            }
        }

        return delay
    }

    /**
     * Tries to erase matched cells.
     * @return The given delay plus the time which scales all the matched cells.
     */
    private fun clearMatched(timeFromStart: Float): Float {
        var matched = 0
        var delay = 0f
        var neighbours = 0

        for (i in 0 until boardSize) {
            for (j in 0 until boardSize) {
                val cell = cells[i][j]

                if (cell.getState() != CellState.MATCHED) {
                    /* Ok. Skip this entry. */
                    continue
                }

                cell.setLevel(cell.getLevel() + 1)

                if (cell.getLevel() <= matchDelay) {
                    /* We should wait a little more. */
                    continue
                }

                ++matched
                delay = 0.4f

                /* Should disappear, now. */
                cell.getActor()?.toFront()
                cell.getActor()?.addAction(Actions.sequence(Actions.delay(timeFromStart), Actions.scaleTo(0f, 0f, 0.4f, Interpolation.swingIn), Actions.removeActor()))

                val actor = game.objectManager.obtainExplosion()
                actor.setSize(cellSize_ * 3, cellSize_ * 3)
                actor.setPosition(j * cellSize_ + cellSize_ / 2f - actor.width / 2f, i * cellSize_ + cellSize_ / 2f - actor.height / 2f)
                actor.setOrigin(Align.center)
                actor.setScale(0f)

                addActor(actor)

                actor.addAction(Actions.sequence(Actions.delay(timeFromStart), Actions.parallel(Actions.scaleTo(1f, 1f, 0.5f, Interpolation.pow2Out), Actions.fadeOut(0.5f)), Actions.removeActor()))

                cell.clear(false)

                neighbours += knockOffNeighbours(i, j, timeFromStart)
            }
        }

        if (matched > 0) {
            // Knocked-off frozen neighbours count double, and the sum is multiplied by the
            // multiplier. For example, 3 matched cells and 2 knocked-off cells at multiplier 4 add
            // (3 + 2*2) * 4 = 28.
            score.adjustState((matched + neighbours * 2) * multiplier.getState())
            listener?.onScoreChanged(score.getState())



            if (score.getState() > bestScore.getState()) {
                bestScore.setState(score.getState())
                listener?.onBestScoreChanged(bestScore.getState())
            }

            val shakeAction = Actions.action(ShakeAction::class.java)
            shakeAction.setDuration(0.1f)
            shakeAction.setIntensity(18f)

            addAction(Actions.sequence(Actions.delay(timeFromStart), Actions.run(clearAction), shakeAction))
        }

        return timeFromStart + delay
    }

    /**
     * Increments age of all the normal cells and freezes the ones which are old enough.
     * @return The given delay plus the time to scale the cells.
     */
    private fun freezeAged(timeFromStart: Float): Float {
        var delay = timeFromStart
        var frozen = 0f

        for (i in 0 until boardSize) {
            for (j in 0 until boardSize) {
                if (cells[i][j].isEmpty() || cells[i][j].getState() != CellState.NORMAL) {
                    /* Ok. Skip this one. */
                    continue
                }

                cells[i][j].setLevel(cells[i][j].getLevel() + 1)

                if (cells[i][j].getLevel() > freezeDelay) {
                    frozen = 0.3f

                    /* Begin freezing the cell. */
                    cells[i][j].setState(CellState.FROZEN)

                    /* Remove the old block after a delay. */
                    cells[i][j].getActor()?.addAction(Actions.sequence(Actions.delay(delay + 0.3f), Actions.removeActor()))
                    cells[i][j].setActor(game.objectManager.obtainEffect())
                    cells[i][j].getActor()?.setRedAssets(game.assets)
                    cells[i][j].getActor()?.setSize(cellSize_, cellSize_)
                    cells[i][j].getActor()?.setPosition(j * cellSize_, i * cellSize_)
                    cells[i][j].getActor()?.setMaxStep(spreadDelay)
                    cells[i][j].getActor()?.setScale(0f)
                    cells[i][j].getActor()?.addAction(Actions.sequence(Actions.delay(delay), Actions.scaleTo(1f, 1f, 0.3f, Interpolation.swingOut)))
                    // Set to -1 so spreadFrost's increment later this turn brings it to 0, like a
                    // freshly placed cell.
                    cells[i][j].setLevel(-1)

                    addActor(cells[i][j].getActor())
                }
            }
        }

        // frozen is either 0 or 0.3, so the tolerance only tells the two apart.
        if (frozen > 0.01f) {
            val soundAction = Actions.action(EntityGroup::class.java)
            soundAction.setSound(SoundEffect.FREEZE)

            addAction(Actions.sequence(Actions.delay(0.12f + delay), soundAction))
        }

        return timeFromStart + frozen
    }

    private fun isOutside(row: Int, column: Int): Boolean {
        return row < 0 || column < 0 || row >= boardSize || column >= boardSize
    }

    private fun playEraseSound() {
        TritbitsGame.getInstance().sounds.playSound(SoundEffect.ERASE)
    }

    /**
     * Knocks off the frozen cells around the given one.
     * @return Amount of knocked off cells.
     */
    private fun knockOffNeighbours(baseRow: Int, baseColumn: Int, delay: Float): Int {
        var knockedOff = 0

        /* Row above and the same row. */
        knockedOff += knockOffCell(baseRow, baseColumn, baseRow + 1, baseColumn - 1, delay)
        knockedOff += knockOffCell(baseRow, baseColumn, baseRow + 1, baseColumn + 0, delay)
        knockedOff += knockOffCell(baseRow, baseColumn, baseRow + 1, baseColumn + 1, delay)
        knockedOff += knockOffCell(baseRow, baseColumn, baseRow  , baseColumn + 1, delay)
        knockedOff += knockOffCell(baseRow, baseColumn, baseRow  , baseColumn - 1, delay)

        /* Row below. */
        knockedOff += knockOffCell(baseRow, baseColumn, baseRow - 1, baseColumn - 1, delay)
        knockedOff += knockOffCell(baseRow, baseColumn, baseRow - 1, baseColumn - 0, delay)
        knockedOff += knockOffCell(baseRow, baseColumn, baseRow - 1, baseColumn + 1, delay)

        return knockedOff
    }

    /**
     * Knocks the given cell off the board if it's frozen.
     * @return 1 if the cell has been knocked off, 0 otherwise.
     */
    private fun knockOffCell(baseRow: Int, baseColumn: Int, row: Int, column: Int, delay: Float): Int {
        if (isOutside(row, column) || cells[row][column].getState() != CellState.FROZEN) {
            return 0
        }

        val movementOffset: Float

        // The offset bounds depend on the side. Left neighbours get -2.5 to -1.5 cells, the same
        // column -1 to 1 cell, and right neighbours 1.5 to 2.5 cells.
        if (column < baseColumn) {
            movementOffset = MathUtils.random(-cellSize_ * 2.5f, -cellSize_ * 1.5f)
        } else if (column == baseColumn) {
            movementOffset = MathUtils.random(-cellSize_, cellSize_)
        } else {
            movementOffset = MathUtils.random(1.5f * cellSize_, cellSize_ * 2.5f)
        }

        // The drop distance includes the board's own y plus 1.2 heights, which is enough to carry
        // any block below the board's lower edge.
        val distance = y + height * 1.2f





        cells[row][column].getActor()?.toFront()

        // Blocks above the cleared cell fall over 0.7s and the others over 0.56s.
        if (row > baseRow) {
            cells[row][column].getActor()?.addAction(Actions.sequence(Actions.delay(delay + 0.1f), Actions.parallel(Actions.moveBy(movementOffset, 0f, 0.7f), Actions.moveBy(0f, -distance, 0.7f, Interpolation.swingIn)), Actions.removeActor()))
        } else {
            cells[row][column].getActor()?.addAction(Actions.sequence(Actions.delay(delay + 0.1f), Actions.parallel(Actions.moveBy(movementOffset, 0f, 0.7f), Actions.moveBy(0f, -distance, 0.56f, Interpolation.exp5In)), Actions.removeActor()))
        }

        cells[row][column].clear(false)

        return 1

    }

    /**
     * Increments age of all the frozen cells and lets the old enough ones spawn a frozen neighbour.
     */
    private fun spreadFrost(delay: Float) {
        var spawned = 0

        for (row in 0 until boardSize) {
            for (column in 0 until boardSize) {
                if (cells[row][column].getState() == CellState.FROZEN) {
                    cells[row][column].setLevel(cells[row][column].getLevel() + 1)
                }
            }
        }

        // This pass is separate from the increment pass, so cells spawned this turn skip this
        // turn's increment.
        for (row in 0 until boardSize) {
            for (column in 0 until boardSize) {
                if (cells[row][column].getState() == CellState.FROZEN && cells[row][column].getLevel() > spreadDelay) {
                    // Reset to 0 rather than -1, so the next spread from this cell comes after
                    // spreadDelay + 1 more turns.
                    cells[row][column].setLevel(0)

                    /* Spread the frost to a neighbour cell. */
                    spawned += spawnNearby(row, column, delay)
                }
            }
        }

        if (spawned > 0) {
            val soundAction = Actions.action(EntityGroup::class.java)
            soundAction.setSound(SoundEffect.CLICK)

            addAction(Actions.sequence(Actions.delay(delay + 0.1f), soundAction))
        }
    }

    /**
     * Spawns a  new frozen cell near a given one.
     * @return 1 if a cell has been spawned, 0 otherwise.
     */
    private fun spawnNearby(row: Int, column: Int, delay: Float): Int {
        var position: Int

        when (mode) {
            GameMode.ADVENTURE -> {
                position = random.nextInt(directions.size)
            }

            else -> {
                // Outside adventure mode the choice does not use the seeded generator, so it is
                // not reproducible.
                position = (Math.random() * directions.size).toInt()
            }
        }


        // Scans all eight directions, starting at a random one and wrapping with the modulo. Any
        // free neighbour is found regardless of the start; offset reaches at most 14.
        for (i in directions.indices) {

            val offset = position + i
            val newRow = row + directions[offset % directions.size].x
            val newColumn = column + directions[offset % directions.size].y

            if (!isOutside(newRow, newColumn) && cells[newRow][newColumn].isEmpty()) {
                /* Ok finally. Place a new cell here. */
                spawnFrozen(row, column, newRow, newColumn, delay)

                /* Done here. */
                return 1
            }
        }

        /* Couldn't find any space near the given cell. */
        return 0
    }

    /*
        An animation of spawning a new frozen cell.
     */
    private fun spawnFrozen(fromRow: Int, fromColumn: Int, row: Int, column: Int, delay: Float) {
        if (!cells[row][column].isEmpty()) {
            throw IllegalStateException("Spawning frozen to occupied cell")
        }

        // Frost only spawns into the source cell itself or one of its eight neighbours.
        // freezeCells passes the same cell as source and target.
        if (Math.abs(fromRow - row) > 1 || Math.abs(fromColumn - column) > 1) {
            throw IllegalStateException("spawning distance greater than 1: [" + fromRow + "," + fromColumn + "] -> [" + row + "," + column + "]")
        }

        cells[row][column].setActor(game.objectManager.obtainEffect())
        cells[row][column].getActor()?.setRedAssets(game.assets)
        cells[row][column].getActor()?.setMaxStep(spreadDelay)
        cells[row][column].getActor()?.setSize(cellSize_, cellSize_)
        cells[row][column].getActor()?.setPosition(fromColumn * cellSize_, fromRow * cellSize_)
        cells[row][column].getActor()?.setScale(0f)

        // A cell spawned in place pops in after a random extra delay of up to 0.3s. Otherwise it
        // starts at the source cell, then grows and slides into place.
        if (fromRow == row && fromColumn == column) {
            cells[row][column].getActor()?.addAction(Actions.sequence(Actions.delay(delay + Math.random().toFloat() * 0.3f), Actions.scaleTo(1f, 1f, 0.5f, Interpolation.swingOut)))
        } else {
            cells[row][column].getActor()?.addAction(Actions.sequence(Actions.delay(delay - 0.1f), Actions.scaleTo(0.3f, 0.3f, 0.1f), Actions.parallel(Actions.scaleTo(1f, 1f, 0.2f), Actions.moveTo(column * cellSize_, row * cellSize_, 0.2f))))
        }

        addActor(cells[row][column].getActor())
        // Both the new and the source block are sent behind other blocks, so the slide passes
        // under them.
        cells[row][column].getActor()?.toBack()
        cells[fromRow][fromColumn].getActor()?.toBack()
        cells[row][column].setState(CellState.FROZEN)
        cells[row][column].setLevel(0)
    }


}
