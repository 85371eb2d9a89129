package app.game2

/**
 * A class that contains figure name and position to be placed in the gameboard.
 */
data class FigurePlaceData(
	val name: String,
	val rotation: Int,
	val x: Float, val y: Float)
