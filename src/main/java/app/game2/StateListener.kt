package app.game2

/**
 * Callbacks from the board when the figure index changes, the figure count is set, or figures
 * run out.
 */
interface StateListener {
	fun onFiguresExhausted()
	fun onFigureCountSet(count : Int)
	fun onFigureIndexChanged(index : Int)
}
