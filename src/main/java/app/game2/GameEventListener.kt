package app.game2

/**
 * Receives the multiplier, the score and the best score as they change, and the multiplier
 * reaching its maximum.
 */
interface GameEventListener {
	fun onMultiplierChanged(multiplier: Int)
	fun onScoreChanged(score: Int)
	fun onBestScoreChanged(bestScore: Int)
	fun onMaxMultiplier()
}
