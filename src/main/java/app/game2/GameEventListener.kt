package app.game2

/**
 * Receives match, erase, freeze and reset events, with the gained score or count where one
 * applies.
 */
interface GameEventListener {
	fun onMatch(gainedScores: Int)
	fun onErase(eraseCount: Int)
	fun onFreeze(freezeCount: Int)
	fun onReset()
}
