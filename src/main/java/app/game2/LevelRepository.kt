package app.game2

import com.badlogic.gdx.math.GridPoint2

/**
 * The adventure levels: three sections (2x2, 2x3, 3x3 patterns) of three levels each.
 */
object LevelRepository {

	private val levels = arrayOf(
			// 2x2
			// Two I4 side by side match and leave room for the O4; apart, they leave none and the
			// level is lost.
			LevelInfo("1", 4, 1, 1, 1, PatternPresets.twoByTwo(),
					cells(),
					arrayOf("I4", "I4", "O4"),
					arrayOf(at("I4", 0, 4, 0, 0), at("I4", 0, 4, 1, 0), at("O4", 0, 4, 2, 0))),
			LevelInfo("2", 6, 3, 2, 3, PatternPresets.twoByTwo(),
					cells(2, 2, 2, 5),
					arrayOf("I4", "I4", "O4"),
					arrayOf(at("I4", 0, 6, 0, 1), at("I4", 0, 6, 1, 1), at("O4", 0, 6, 4, 0))),
			LevelInfo("3", 7, 5, 2, 5, PatternPresets.twoByTwo(),
					cells(3, 3, 4, 4, 2, 6),
					arrayOf("I4", "I4", "O4", "I4", "I4"),
					arrayOf(at("I4", 1, 7, 0, 0), at("I4", 1, 7, 0, 1), at("O4", 0, 7, 0, 5),
							at("I4", 0, 7, 5, 2), at("I4", 0, 7, 6, 2))),
			// 2x3
			LevelInfo("4", 7, 4, 1, 4, PatternPresets.threeByTwo(),
					cells(2, 0, 2, 1, 3, 4),
					arrayOf("I4", "I4", "O4", "O4"),
					arrayOf(at("I4", 0, 7, 0, 0), at("I4", 0, 7, 1, 0), at("O4", 0, 7, 4, 3),
							at("O4", 0, 7, 4, 5))),
			LevelInfo("5", 8, 5, 2, 5, PatternPresets.threeByTwo(),
					cells(4, 0, 4, 1, 4, 2),
					arrayOf("I4", "I4", "I4", "O4", "O4"),
					arrayOf(at("I4", 1, 8, 0, 0), at("I4", 1, 8, 0, 1), at("I4", 1, 8, 0, 2),
							at("O4", 0, 8, 5, 4), at("O4", 0, 8, 5, 6))),
			// O4, upright I4, O4 fill a 3 wide, 4 high block.
			LevelInfo("6", 8, 5, 2, 5, PatternPresets.threeByTwo(),
					cells(0, 4, 4, 1, 5, 3),
					arrayOf("O4", "I4", "O4", "I4", "I4"),
					arrayOf(at("O4", 0, 8, 0, 0), at("I4", 1, 8, 0, 2), at("O4", 0, 8, 2, 0),
							at("I4", 0, 8, 6, 2), at("I4", 0, 8, 7, 2))),
			// 3x3
			LevelInfo("7", 9, 3, 2, 3, PatternPresets.threeByThree(),
					cells(3, 1, 3, 2),
					arrayOf("I4", "I4", "I4"),
					arrayOf(at("I4", 0, 9, 0, 0), at("I4", 0, 9, 1, 0), at("I4", 0, 9, 2, 0))),
			LevelInfo("8", 9, 6, 2, 6, PatternPresets.threeByThree(),
					cells(4, 3, 5, 5),
					arrayOf("I4", "I4", "I4", "I4", "I4", "I4"),
					arrayOf(at("I4", 1, 9, 0, 0), at("I4", 1, 9, 0, 1), at("I4", 1, 9, 0, 2),
							at("I4", 0, 9, 6, 4), at("I4", 0, 9, 7, 4), at("I4", 0, 9, 8, 4))),
			// Two O4 and an upright I4 fill 3x4; an I4 under two O4 fill 4x3.
			LevelInfo("9", 10, 6, 2, 6, PatternPresets.threeByThree(),
					cells(4, 0, 4, 1, 4, 2, 6, 5, 5, 9),
					arrayOf("O4", "O4", "I4", "I4", "O4", "O4"),
					arrayOf(at("O4", 0, 10, 0, 0), at("O4", 0, 10, 2, 0), at("I4", 1, 10, 0, 2),
							at("I4", 0, 10, 7, 6), at("O4", 0, 10, 8, 6), at("O4", 0, 10, 8, 8))))

	fun levelAt(index: Int): LevelInfo = levels[index]

	fun levelCount(): Int = levels.size

	fun levels2x2(): Array<String> = arrayOf("1", "2", "3")

	fun levels2x3(): Array<String> = arrayOf("4", "5", "6")

	fun levels3x3(): Array<String> = arrayOf("7", "8", "9")

	/**
	 * GameScreen passes the number of the level after the completed one, so completing the last
	 * level gives levelCount.
	 */
	fun ratePromptLevel(): Int = levels.size

	/** Pairs of (row, column). */
	private fun cells(vararg rc: Int): Array<GridPoint2> =
			Array(rc.size / 2) { GridPoint2(rc[it * 2], rc[it * 2 + 1]) }

	/**
	 * Dispenser-local position for Figure.moveTo that puts the figure's lower-left block on
	 * (row, column) of a board of [size] cells. GameScreen: board 976 square at (280, 452),
	 * dispenser at (256, 36), so the board starts at (24, 416) in the dispenser. The figure group
	 * is 6 * 73 = 438 square and arrangeScaled centres the rotation's w x h cells of side
	 * cellSize in it. Block 0's centre then lies in the middle of its cell.
	 */
	private fun at(name: String, rotation: Int, size: Int, row: Int, column: Int): FigurePlaceData {
		val cell = 976f / size
		// Width and height in cells of the rotation used.
		val w = if (name == "O4") 2 else if (rotation == 0) 4 else 1
		val h = if (name == "O4") 2 else if (rotation == 0) 1 else 4
		return FigurePlaceData(name, rotation,
				24f + column * cell - (438f - w * cell) / 2f,
				416f + row * cell - (438f - h * cell) / 2f)
	}
}
