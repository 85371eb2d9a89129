package app.game

import app.game2.GameMode

/**
 * Sign-in, leaderboards and achievements as the game asks for them; the host calls onPause.
 */
interface PlayServices {
    fun supportsSignIn(): Boolean

    fun isSignedIn(): Boolean

    /**
     * Signs in, then runs the action on the game's thread.
     */
    fun runWhenConnected(action: () -> Unit)

    fun submitScore(mode: GameMode, score: Int)

    fun unlockAchievement(id: String)

    fun showLeaderboards()

    fun showAchievements()

    fun onPause()
}
