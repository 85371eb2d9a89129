/*
 * Holds one level's settings, including grid-point arrays, figure names and figure placements.
 */
package app.game2

import com.badlogic.gdx.math.GridPoint2

/**
 * Settings of a level.
 */
data class LevelInfo(val name: String,
					 val size: Int,
					 val freeze: Int,
					 val erase: Int,
					 val spawn: Int,
					 val pattern: Array<GridPoint2>,
					 val frozen: Array<GridPoint2>,
					 val figures: Array<String>,
					 val positions: Array<FigurePlaceData>) {
	/**
	 * contentToString prints array elements; the generated equals and hashCode still compare these
	 * arrays by reference.
	 */
	override fun toString(): String {
		return "LevelInfo(name=$name, size=$size, freeze=$freeze, erase=$erase," +
				" spawn=$spawn, pattern=${pattern.contentToString()}," +
				" frozen=${frozen.contentToString()}," +
				" figures=${figures.contentToString()}," +
				" positions=${positions.contentToString()})"
	}
}
