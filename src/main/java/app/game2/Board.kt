package app.game2

import a2.a_2
import app.game.TritbitsGame
import app.util.ShakeAction
import app.util.SoundAction
import app.util.ValueStore
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.utils.Align
import figure.Figure
import java.util.Random
import x1.g_2
import x1.h_2
import x1.i_2
import x1.o_2

class Board : Group() {

    lateinit var pattern: Array<g_2>



    /**
     * Stays 0 until setBoardSize is given a positive size.
     */
    val cellSize: Float
        get() = cellSize_

    /* Turns a placed cell waits before it freezes. */
    var freezeDelay: Int = 0
        set(delay) {
            field = delay
        }

    var matchDelay: Int = 0

    var thawDelay: Int = 0

    lateinit var  mode: GameMode

    private var cellSize_: Float = 0f

    var listener: GameEventListener? = null

    val score = ValueStore()

    val bestScore = ValueStore()

    private val level = ValueStore()

    private val game  = TritbitsGame.instance

    /**
     * Fixed at 10x10, so boardSize must never exceed 10 or indexing throws.
     */
    private val cells = Array(10, { Array(10, {GaugeController() })})

    private var boardSize = 0

    private val emptyTexture = game.assets.getRegion("empty")

    private val tmpVector = o_2()

    /**
     * Holds five entries, so locateFigure supports figures of at most five blocks.
     */
    private val spawnBuffer = Array(5, { g_2() })

    private val directions = arrayOf(g_2(1, -1), g_2(1, 0), g_2(1, 1),
            g_2(0, -1), g_2(0, 1), g_2(-1, -1), g_2(-1, 0), g_2(-1, 1))

    /**
     * Fixed seed, so the adventure-mode frost spread repeats for the same moves.
     */
    private val random = Random(2018)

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
                        val row = rowIndex + block.rowOffset
                        val column = columnIndex + block.colOffset

                        if (isOutside(row, column) || !cells[row][column].isEmpty) {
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
    fun freezeCells(frozen: Array<g_2>) {
        for (i in frozen.indices) {
            // Throws if a listed cell is already occupied.
            spawnFrozen(frozen[i].n, frozen[i].o, frozen[i].n, frozen[i].o, 0f)
        }
    }

    /**
     * Returns an array of cells which the given figure occupies on the board, null if it's cannot be placed.
     */
     fun locateFigure(figure: Figure): Array<g_2>? {
        val block = figure.getBlock(0)

        /* Get the stage coordinates of the block's center. */
        block.localToStageCoordinates(tmpVector.f(cellSize_ / 2f, cellSize_ / 2f))

        val relativeX = tmpVector.n - x
        val relativeY = tmpVector.o - y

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

        val baseRow = figure.currentRotation.offsets[0].rowOffset
        val baseColumn = figure.currentRotation.offsets[0].colOffset

        // Offsets are taken relative to block 0, since only block 0's position was mapped onto the
        // grid.
        for (i in 0 until figure.blockCount) {
            val row = rowIndex + figure.currentRotation.offsets[i].rowOffset - baseRow
            val column = columnIndex + figure.currentRotation.offsets[i].colOffset - baseColumn

            if (isOutside(row, column) || !cells[row][column].isEmpty) {
                return null
            }

            spawnBuffer[i].n = row
            spawnBuffer[i].o = column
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
                if (cells[rowIndex][columnIndex].isEmpty || cells[rowIndex][columnIndex].state == CellState.MATCHED) {
                    return true
                }
            }
        }

        return false
    }

     fun hasMatched(): Boolean {
        for (rowIndex in 0 until boardSize) {
            for (columnIndex in 0 until boardSize) {
                if (cells[rowIndex][columnIndex].state == CellState.MATCHED) {
                    return true
                }
            }
        }

        return false
    }

     fun load() {
        reset()

        val data = game.gameData.getSlot(mode)

        score.set(data.scoreCount)
        // Stored fields are reused: boardCount holds the best score and moveCount the combo level,
        // mirroring pushBoard and pushMoves in save.
        bestScore.set(data.boardCount)
        level.set(data.moveCount)

        // Zero means no level was saved, and the level never goes below 1.
        if (level.get() == 0) {
            level.set(1)
        }

        /* Load the game settings. */
        if (mode === GameMode.ADVENTURE) {
            val settings = data as AdventureGameFieldSave
            setBoardSize(settings.gridSize)
            freezeDelay = settings.freezeTime
            matchDelay = settings.eraseTime
            thawDelay = settings.spawnTime
            pattern = settings.pattern

            /* Recalculate the cell size. */
            cellSize_ = width / boardSize
        }

        for (i in 0 until boardSize) {
            for (j in 0 until boardSize) {
                val state = data.getCellState(i, j)

                if (state != CellState.EMPTY) {
                    /* Allocate new sprite. */
                    cells[i][j].state = state
                    cells[i][j].actor = game.objectManager.obtainBlock()

                    when (state) {

                        CellState.NORMAL -> {
                            cells[i][j].actor?.setBlueAssets(game.assets)
                            cells[i][j].actor?.maxStep = freezeDelay
                        }

                        CellState.MATCHED -> {
                            cells[i][j].actor?.setGreenAssets(game.assets)
                            cells[i][j].actor?.maxStep = matchDelay
                        }

                        CellState.FROZEN -> {
                            cells[i][j].actor?.setRedAssets(game.assets)
                            cells[i][j].actor?.maxStep = thawDelay
                        }

                        else-> {
                        }
                    }

                    cells[i][j].actor?.setPosition(j * cellSize_, i * cellSize_)
                    cells[i][j].actor?.setSize(cellSize_, cellSize_)
                    cells[i][j].level = data.getCellFigure(i, j)
                    cells[i][j].actor?.setScale(0f)
                    cells[i][j].actor?.addAction(a_2.C(a_2.f(0.5f + Math.random().toFloat() * 0.3f), a_2.B(1f, 1f, 0.5f, h_2.O)))

                    addActor(cells[i][j].actor)
                }
            }
        }

        listener?.onErase(score.get())
        listener?.onFreeze(bestScore.get())
        listener?.onMatch(level.get())
    }

    /**
     *  Places a figure on the board.
     *  @param gridIndexes An array of cells where the figure has been placed.
     *  @param count Amount of cells to take from the array.
     */
     fun placeFigure(gridIndexes: Array<g_2>, count: Int) {
        for (i in 0 until count) {
            val cell = this.cells[gridIndexes[i].n][gridIndexes[i].o]

            // Each cell is checked only as it is placed. Callers are expected to validate the
            // position with locateFigure first.
            if (!cell.isEmpty) {
                throw IllegalArgumentException("Cell already occupied")
            }

            cell.actor = game.objectManager.obtainBlock()
            cell.actor?.setSize(cellSize_, cellSize_)
            cell.actor?.maxStep = freezeDelay
            // Starts at -1 because freezeAged runs in the same turn and raises it to 0. The cell
            // freezes once level exceeds freezeDelay. With freezeDelay 2, that is the third turn
            // after placement, unless a match claims it first.
            cell.level = -1

            /* Position the block at its grid cell. */
            cell.actor?.x = gridIndexes[i].o * cellSize_
            cell.actor?.y = gridIndexes[i].n * cellSize_
            cell.state = CellState.NORMAL

            addActor(cell.actor)
        }

        ++moveCount

        // Matching runs before the turn, so a fresh match delays the clear/freeze animations by
        // its scale-in time.
        var delay = applyPattern(gridIndexes, count)

        runTurn(delay)
    }

     fun save() {
        val data = game.gameData.getSlot(mode)

        if (mode == GameMode.ADVENTURE) {
            val settings = data as AdventureGameFieldSave
            settings.gridSize = boardSize
            settings.lineCount = mode.bestLevel
            settings.freezeTime = freezeDelay
            settings.eraseTime = matchDelay
            settings.spawnTime = thawDelay
            settings.pattern = pattern
        }

        data.pushScores(score.get())
        data.pushBoard(bestScore.get())
        data.pushMoves(level.get())
        // Receives the whole 10x10 array, not just the active boardSize area.
        data.saveGrid(cells)
        data.setSaved(true)

        game.gameData.save()
    }


     override fun draw(batch: j1.a_2, parentAlpha: Float) {
        val color = this.color
        batch.setColor(color.a, color.b, color.c, color.d * parentAlpha)

        for (i in 0 until boardSize) {
            for (j in 0 until boardSize) {
                // x uses i and y uses j, the reverse of block placement. Because the grid is
                // square, every background cell is still drawn.
                batch.C(emptyTexture, x + i * cellSize_, y + j * cellSize_, cellSize_, cellSize_)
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
        random.setSeed(seed + 2018L)
    }

     fun runTurn(delay_: Float): Float {
        var delay = delay_
        // Order matters. Matched cells clear first and knock off frozen neighbours, so cells
        // frozen later this turn cannot be knocked off until the next turn. Aged cells freeze
        // before the frost spreads.
        delay = clearMatched(delay)
        delay = freezeAged(delay)

        /* Then, the frozen cells should spread. */
        thawFrozen(delay)

        /* Turn should be finished. Let's return delay time. */
        return delay + 0.3f
    }

     fun finish(after: ()->Unit) {
        var delay = 0f

        for (i in 0 until boardSize) {
            for (j in 0 until boardSize) {
                if (!cells[i][j].isEmpty) {
                    // The integer division i / 6 halves the stagger from row 6 on. Rows 0-5 wait 0
                    // to 0.5s, and rows 6-9 wait 0.3 to 0.45s.
                    delay = 0.1f * i / (i / 6 + 1)
                    cells[i][j].actor?.addAction(a_2.C(a_2.f(delay), a_2.B(0f, 0f, 0.5f, h_2.N)))
                }
            }
        }

        // The callback waits for the delay of the last non-empty cell in scan order plus 0.6s. On
        // an empty board it runs at once.
        delay = if (delay > 0) delay + 0.6f else delay;

        addAction(a_2.C(a_2.f(delay), a_2.y {
            after()
        }))
    }

     fun reset() {
        score.set(0)
        level.set(1)
        listener?.onErase(0)
        listener?.onMatch(1)

        // Covers the full 10x10 array rather than boardSize, so cells left over from a larger
        // board are cleared too.
        for (i in 0 until 10) {
            for (j in 0 until 10) {
                if (!cells[i][j].isEmpty) {
                    cells[i][j].clear(true)
                }
            }
        }

        // Restores the default sequence, which is the same one setSeed(0) produces.
        random.setSeed(2018)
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
    private fun applyPattern(cells: Array<g_2>, count: Int): Float {
        var erased = 0
        var delay = 0f

        for (i in 0 until count) {
            // Every pattern point is tried as the anchor at each placed cell. A match is found
            // whenever any point of the pattern lies on a new cell and all pattern cells are
            // occupied and not frozen.
            for (startPoint in pattern) {
                val baseRow = startPoint.n
                val baseColumn = startPoint.o

                var allFree = true

                for (point in pattern) {
                    val row = cells[i].n + point.n - baseRow
                    val column = cells[i].o + point.o - baseColumn

                    if (isOutside(row, column) || this.cells[row][column].isEmpty || this.cells[row][column].state == CellState.FROZEN) {
                        allFree = false
                        break
                    }
                }

                if (allFree) {
                    for (point in pattern) {
                        val row = cells[i].n + point.n - baseRow
                        val column = cells[i].o + point.o - baseColumn

                        // Cells already MATCHED stay as they are and are not counted again, so
                        // overlapping matches score each cell once.
                        if (this.cells[row][column].state == CellState.NORMAL) {
                            ++erased

                            /* Replace the block with a matched one. */
                            if (this.cells[row][column].actor != null) {
                                this.cells[row][column].actor!!.addAction(a_2.C(a_2.f(0.4f), a_2.s()))
                            }

                            this.cells[row][column].actor = game.objectManager.obtainBlock()
                            this.cells[row][column].actor?.setSize(cellSize_, cellSize_)
                            this.cells[row][column].actor?.setPosition(column * cellSize_, row * cellSize_)
                            this.cells[row][column].state = CellState.MATCHED
                            // Set to -1 so clearMatched in the same turn brings it to 0. The cell
                            // is erased once level exceeds matchDelay.
                            this.cells[row][column].level = -1

                            this.cells[row][column].actor?.setGreenAssets(game.assets)
                            this.cells[row][column].actor?.maxStep = matchDelay
                            this.cells[row][column].actor?.setScale(0f)
                            this.cells[row][column].actor?.addAction(a_2.B(1f, 1f, 0.4f, h_2.O))

                            addActor(this.cells[row][column].actor)
                            delay = 0.4f
                        }
                    }
                }
            }
        }

        // Any match raises the combo level and a turn without one resets it to 1.
        if (erased > 0) {
            level.set(level.get() + 1)
            TritbitsGame.instance.sounds.play(SoundEffect.MATCH)
        } else {
            level.set(1)
        }

        // Level is capped at 10. Going from 10 to 11 falls back to 10 with no listener call, so
        // onReset fires only when the level reaches 10.
        if (level.get() > 10) {
            level.set(10)
        } else {
            listener?.onMatch(level.get())

            if (level.get() == 10) {
                listener?.onReset()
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

                if (cell.state != CellState.MATCHED) {
                    /* Ok. Skip this entry. */
                    continue
                }

                ++cell.level

                if (cell.level <= matchDelay) {
                    /* We should wait a little more. */
                    continue
                }

                ++matched
                delay = 0.4f

                /* Should disappear, now. */
                cell.actor?.toFront()
                cell.actor?.addAction(a_2.D(a_2.f(timeFromStart), a_2.B(0f, 0f, 0.4f, h_2.N), a_2.s()))

                val actor = game.objectManager.obtainEffect()
                actor.setSize(cellSize_ * 3, cellSize_ * 3)
                actor.setPosition(j * cellSize_ + cellSize_ / 2f - actor.width / 2f, i * cellSize_ + cellSize_ / 2f - actor.height / 2f)
                actor.setOrigin(Align.center)
                actor.setScale(0f)

                addActor(actor)

                val delayTime = timeFromStart
                actor.addAction(a_2.D(a_2.f(delayTime), a_2.r(a_2.B(1f, 1f, 0.5f, h_2.i), a_2.i(0.5f)), a_2.s()))

                cell.clear(false)

                neighbours += freezeNeighbours(i, j, timeFromStart)
            }
        }

        if (matched > 0) {
            // Knocked-off frozen neighbours count double, and the sum is multiplied by the combo
            // level. For example, 3 matched cells and 2 knocked-off cells at level 4 add (3 + 2*2)
            // * 4 = 28.
            score.add((matched + neighbours * 2) * level.get())
            listener?.onErase(score.get())



            if (score.get() > bestScore.get()) {
                bestScore.set(score.get())
                listener?.onFreeze(bestScore.get())
            }

            val shakeAction = a_2.a(ShakeAction::class.java)
            shakeAction.setAmplitude(0.1f)
            shakeAction.setFrequency(18f)

            addAction(a_2.D(a_2.f(timeFromStart), a_2.y(clearAction), shakeAction))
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
                if (cells[i][j].isEmpty || cells[i][j].state != CellState.NORMAL) {
                    /* Ok. Skip this one. */
                    continue
                }

                ++cells[i][j].level

                if (cells[i][j].level > freezeDelay) {
                    frozen = 0.3f

                    /* Begin freezing the cell. */
                    cells[i][j].state = CellState.FROZEN

                    /* Remove the old block after a delay. */
                    cells[i][j].actor?.addAction(a_2.C(a_2.f(delay + 0.3f), a_2.s()))
                    cells[i][j].actor = game.objectManager.obtainBlock()
                    cells[i][j].actor?.setRedAssets(game.assets)
                    cells[i][j].actor?.setSize(cellSize_, cellSize_)
                    cells[i][j].actor?.setPosition(j * cellSize_, i * cellSize_)
                    cells[i][j].actor?.maxStep = thawDelay
                    cells[i][j].actor?.setScale(0f)
                    cells[i][j].actor?.addAction(a_2.C(a_2.f(delay), a_2.B(1f, 1f, 0.3f, h_2.O)))
                    // Set to -1 so thawFrozen's increment later this turn brings it to 0, like a
                    // freshly placed cell.
                    cells[i][j].level = -1

                    addActor(cells[i][j].actor)
                }
            }
        }

        // frozen is either 0 or 0.3, so the tolerance only tells the two apart.
        if (frozen > 0.01f) {
            val soundAction = a_2.a(SoundAction::class.java)
            soundAction.sound = SoundEffect.FREEZE

            addAction(a_2.C(a_2.f(0.12f + delay), soundAction))
        }

        return timeFromStart + frozen
    }

    private fun isOutside(row: Int, column: Int): Boolean {
        return row < 0 || column < 0 || row >= boardSize || column >= boardSize
    }

    private fun playEraseSound() {
        TritbitsGame.instance.sounds.play(SoundEffect.ERASE)
    }

    /**
     * Knocks off the frozen cells around the given one.
     * @return Amount of knocked off cells.
     */
    private fun freezeNeighbours(baseRow: Int, baseColumn: Int, delay: Float): Int {
        var frozen = 0

        /* Row above and the same row. */
        frozen += freezeCell(baseRow, baseColumn, baseRow + 1, baseColumn - 1, delay)
        frozen += freezeCell(baseRow, baseColumn, baseRow + 1, baseColumn + 0, delay)
        frozen += freezeCell(baseRow, baseColumn, baseRow + 1, baseColumn + 1, delay)
        frozen += freezeCell(baseRow, baseColumn, baseRow  , baseColumn + 1, delay)
        frozen += freezeCell(baseRow, baseColumn, baseRow  , baseColumn - 1, delay)

        /* Row below. */
        frozen += freezeCell(baseRow, baseColumn, baseRow - 1, baseColumn - 1, delay)
        frozen += freezeCell(baseRow, baseColumn, baseRow - 1, baseColumn - 0, delay)
        frozen += freezeCell(baseRow, baseColumn, baseRow - 1, baseColumn + 1, delay)

        return frozen
    }

    /**
     * Knocks the given cell off the board if it's frozen.
     * @return 1 if the cell has been knocked off, 0 otherwise.
     */
    private fun freezeCell(baseRow: Int, baseColumn: Int, row: Int, column: Int, delay: Float): Int {
        if (isOutside(row, column) || cells[row][column].state != CellState.FROZEN) {
            return 0
        }

        val movementOffset: Float

        // The offset bounds depend on the side. Left neighbours get -2.5 to -1.5 cells, the same
        // column -1 to 1 cell, and right neighbours 1.5 to 2.5 cells.
        if (column < baseColumn) {
            movementOffset = i_2.m(-cellSize_ * 2.5f, -cellSize_ * 1.5f)
        } else if (column == baseColumn) {
            movementOffset = i_2.m(-cellSize_, cellSize_)
        } else {
            movementOffset = i_2.m(1.5f * cellSize_, cellSize_ * 2.5f)
        }

        // The drop distance includes the board's own y plus 1.2 heights, which is enough to carry
        // any block below the board's lower edge.
        val distance = y + height * 1.2f





        cells[row][column].actor?.toFront()

        // Blocks above the cleared cell fall over 0.7s and the others over 0.56s.
        if (row > baseRow) {
            cells[row][column].actor?.addAction(a_2.D(a_2.f(delay + 0.1f), a_2.r(a_2.l(movementOffset, 0f, 0.7f), a_2.m(0f, -distance, 0.7f, h_2.N)), a_2.s()))
        } else {
            cells[row][column].actor?.addAction(a_2.D(a_2.f(delay + 0.1f), a_2.r(a_2.l(movementOffset, 0f, 0.7f), a_2.m(0f, -distance, 0.56f, h_2.E)), a_2.s()))
        }

        cells[row][column].clear(false)

        return 1

    }

    /**
     * Increments age of all the frozen cells and lets the old enough ones spawn a frozen neighbour.
     */
    private fun thawFrozen(delay: Float) {
        var spawned = 0

        for (row in 0 until boardSize) {
            for (column in 0 until boardSize) {
                if (cells[row][column].state == CellState.FROZEN) {
                    ++cells[row][column].level
                }
            }
        }

        // This pass is separate from the increment pass, so cells spawned this turn skip this
        // turn's increment.
        for (row in 0 until boardSize) {
            for (column in 0 until boardSize) {
                if (cells[row][column].state == CellState.FROZEN && cells[row][column].level > thawDelay) {
                    // Reset to 0 rather than -1, so the next spread from this cell comes after
                    // thawDelay + 1 more turns.
                    cells[row][column].level = 0

                    /* Spread the frost to a neighbour cell. */
                    spawned += spawnNearby(row, column, delay)
                }
            }
        }

        if (spawned > 0) {
            val soundAction = a_2.a(SoundAction::class.java)
            soundAction.sound = SoundEffect.CLICK

            addAction(a_2.C(a_2.f(delay + 0.1f), soundAction))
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
            val newRow = row + directions[offset % directions.size].n
            val newColumn = column + directions[offset % directions.size].o

            if (!isOutside(newRow, newColumn) && cells[newRow][newColumn].isEmpty) {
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
        if (!cells[row][column].isEmpty) {
            throw IllegalStateException("Spawning frozen to occupied cell")
        }

        // Frost only spawns into the source cell itself or one of its eight neighbours.
        // freezeCells passes the same cell as source and target.
        if (Math.abs(fromRow - row) > 1 || Math.abs(fromColumn - column) > 1) {
            throw IllegalStateException("spawning distance greater than 1: [" + fromRow + "," + fromColumn + "] -> [" + row + "," + column + "]")
        }

        cells[row][column].actor = game.objectManager.obtainBlock()
        cells[row][column].actor?.setRedAssets(game.assets)
        cells[row][column].actor?.maxStep = thawDelay
        cells[row][column].actor?.setSize(cellSize_, cellSize_)
        cells[row][column].actor?.setPosition(fromColumn * cellSize_, fromRow * cellSize_)
        cells[row][column].actor?.setScale(0f)

        // A cell spawned in place pops in after a random extra delay of up to 0.3s. Otherwise it
        // starts at the source cell, then grows and slides into place.
        if (fromRow == row && fromColumn == column) {
            cells[row][column].actor?.addAction(a_2.C(a_2.f(delay + Math.random().toFloat() * 0.3f), a_2.B(1f, 1f, 0.5f, h_2.O)))
        } else {
            cells[row][column].actor?.addAction(a_2.D(a_2.f(delay - 0.1f), a_2.A(0.3f, 0.3f, 0.1f), a_2.r(a_2.A(1f, 1f, 0.2f), a_2.o(column * cellSize_, row * cellSize_, 0.2f))))
        }

        // Both the new and the source block are sent behind other blocks, so the slide passes
        // under them.
        cells[row][column].actor?.toBack()
        cells[fromRow][fromColumn].actor?.toBack()
        cells[row][column].state = CellState.FROZEN
        cells[row][column].level = 0

        addActor(cells[row][column].actor)
    }


}
