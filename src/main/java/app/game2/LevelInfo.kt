package app.game2

import x1.g_2

/**
 * Settings of a level.
 */
data class LevelInfo(val name: String,
					 val size: Int,
					 val freeze: Int,
					 val erase: Int,
					 val spawn: Int,
					 val pattern: Array<g_2>,
					 val frozen: Array<g_2>,
					 val figures: Array<String>,
					 val positions: Array<FigurePlaceData>) {
	/**
	 * Arrays are printed with contentToString so the elements appear instead of array identities.
	 */
	override fun toString(): String {
		return "LevelInfo(name=$name, size=$size, freeze=$freeze, erase=$erase," +
				" spawn=$spawn, pattern=${pattern.contentToString()}," +
				" frozen=${frozen.contentToString()}," +
				" figures=${figures.contentToString()}," +
				" positions=${positions.contentToString()})"
	}
}
