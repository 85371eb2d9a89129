/*
 * Holds one mode's saved game in Preferences: the best score, the current score, the multiplier, a
 * 10x10 cell grid, and the shown figure names and figure index. Each value is kept under a key
 * built from the mode name. Values are read once at construction, and each setter updates memory
 * and writes to the preferences without flushing. Scores, best score and multiplier go through
 * ValueStore sign and verify, using the same key they are stored under.
 */
package app.game2

import com.badlogic.gdx.Preferences
import app.ui.ValueStore

/**
 * A game progress.
 */
open class SaveSlot(private val prefs: Preferences, private val mode: GameMode) {
	private var saved : Boolean = false
	private var figureIndex: Int = 0
	private val scores = ValueStore()
	private val bestScore = ValueStore()
	private val multiplier = ValueStore()
	/**
	 * Row-major 10x10 cells at index i*10+j. -1 marks an empty cell; any other value is the state
	 * ordinal times 10 plus the level.
	 */
	private val grid = Array<Int>(100) { -1 }
	private var figureDisplay = ""
	private var nextDisplay = ""

	init {
		setSaved(prefs.getBoolean(mode.name + "_SAVED", false))
		// The best score is always decoded; scores, multiplier, grid and display values are decoded
		// only when the saved flag is set.
		bestScore.verify(
			prefs.getString("BS_" + mode.name),
			"BS_" + mode.name
		)
		if (saved) {
			scores.verify(
				prefs.getString("SC_" + mode.name),
				"SC_" + mode.name
			)
			multiplier.verify(
				prefs.getString("ML_" + mode.name),
				"ML_" + mode.name
			)
			loadGrid()
			setFigureDisplay(prefs.getString("DISP_" + mode.name + "_F", ""))
			setNextDisplay(prefs.getString("DISP_" + mode.name + "_N", ""))
			setFigureIndex(prefs.getInteger("DISP_" + mode.name + "_C", 0))
		}
	}

	private fun resetGrid() {
		for (i in grid.indices) grid[i] = -1
		scores.setState(0)
		// The multiplier restarts at 1, scores at 0.
		multiplier.setState(1)
	}

	private fun loadGrid() {
		val grid = prefs.getString("GR_" + mode.name)
		val hash = prefs.getInteger("GR_" + mode.name + "_C")
		// The stored hash of the joined string must match, otherwise grid, scores and multiplier are
		// reset.
		if (grid.hashCode() != hash) {
			// Any failed check discards the whole grid and also resets the scores and the
			// multiplier, even though those were read separately.
			resetGrid()
			return
		}

		val cells = grid.split(",")
		if (cells.size != 100) {
			resetGrid()
			return
		}

		for (i in 0 until 10) {
			for (j in 0 until 10) {
				try {
					this.grid[i * 10 + j] = cells[i * 10 + j].toInt()
				} catch (e: NumberFormatException) {
					// Cells parsed before the bad one are cleared too, since resetGrid rewrites
					// all 100.
					resetGrid()
					return
				}
			}
		}
	}

	/**
	 * The tens digit holds the state: a stored 23 gives ordinal 2 here and level 3 in
	 * getCellLevel.
	 */
	fun getCellState(i: Int, j: Int) = when (grid[i*10+j]/10) {
		CellState.NORMAL.ordinal -> CellState.NORMAL
		CellState.FROZEN.ordinal -> CellState.FROZEN
		CellState.MATCHED.ordinal -> CellState.MATCHED
		else -> CellState.EMPTY
	}

	fun getCellLevel(i: Int, j: Int): Int {
		return grid[i*10+j] % 10
	}

	fun pushMultiplier(value: Int) {
		multiplier.setState(value)
		prefs.putString(
			"ML_" + mode.name,
			multiplier.sign("ML_" + mode.name)
		)
	}

	fun setSaved(value: Boolean) {
		saved = value
		prefs.putBoolean(mode.name + "_SAVED", value)
	}

	fun pushScores(value: Int) {
		scores.setState(value)
		prefs.putString(
			"SC_" + mode.name,
			scores.sign("SC_" + mode.name)
		)
	}

	fun pushBestScore(value: Int) {
		bestScore.setState(value)
		prefs.putString(
			"BS_" + mode.name,
			bestScore.sign("BS_" + mode.name)
		)
	}

	fun setFigureIndex(value: Int) {
		figureIndex = value
		prefs.putInteger(
			"DISP_" + mode.name + "_C",
			value
		)
	}

	fun setFigureDisplay(value: String) {
		figureDisplay = value
		prefs.putString(
			"DISP_" + mode.name + "_F",
			value
		)
	}

	fun setNextDisplay(value: String) {
		nextDisplay = value
		prefs.putString(
			"DISP_" + mode.name + "_N",
			value
		)
	}

	fun saveGrid(sourceGrid: Array<Array<GaugeController>>) {
		// sourceGrid must be at least 10 by 10.
		for (i in 0 until 10) {
			for (j in 0 until 10) {
				this.grid[i*10+j] = if (sourceGrid[i][j].isEmpty()) {
					-1
				} else {
					// Levels must stay within 0 to 9; a larger level would spill into the state
					// digit.
					sourceGrid[i][j].getState().ordinal * 10 + sourceGrid[i][j].getLevel()
				}
			}
		}
		val joined = grid.joinToString(",")
		prefs.putString("GR_" + mode.name, joined)
		// loadGrid compares this stored hash with the string before parsing it.
		prefs.putInteger("GR_" + mode.name + "_C", joined.hashCode())
	}

	fun getBestScore() = bestScore.getState()
	fun getFigureIndex() = figureIndex
	fun getFigureDisplay() = figureDisplay
	fun getNextDisplay() = nextDisplay
	fun getMultiplier() = multiplier.getState()
	protected fun getPrefs() = prefs
	fun isSaved() = saved
	fun getScoreCount() = scores.getState()
}
