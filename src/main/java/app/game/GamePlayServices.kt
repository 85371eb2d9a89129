/*
 * Scores and achievements are recorded in a ScoreStore backed by the game_services preferences,
 * and sendStored pushes them to the sign-in client only while it is signed in and the store is
 * dirty. Each submit records first and then tries to send. runWhenConnected signs in and, on
 * success, sends the stored entries and runs the action on the libGDX thread through postRunnable.
 * Leaderboard ids are the GameMode names, and onPause saves the store so unsent entries are kept.
 */
package app.game

import android.app.Activity
import android.content.Context
import app.game2.GameMode
import com.badlogic.gdx.Gdx
import services.signin.SignInClient

/**
 * Scores and achievements land in the ScoreStore first; once signed in, what it holds is sent to
 * the service and the store is reset.
 */
class GamePlayServices(activity: Activity) : PlayServices {
    private val client = SignInClient(activity)
    private val leaderboardIds = GameMode.values().map { it.name }
    private val scoreStore = ScoreStore(activity.getSharedPreferences("game_services", Context.MODE_PRIVATE))

    init {
        scoreStore.load(leaderboardIds)
    }

    override fun supportsSignIn(): Boolean = true

    override fun isSignedIn(): Boolean = client.isSignedIn

    override fun runWhenConnected(action: () -> Unit) {
        // If sign-in fails, nothing is sent and the action does not run.
        client.signIn { signedIn ->
            if (signedIn) {
                Gdx.app.postRunnable {
                    sendStored()
                    action()
                }
            }
        }
    }

    override fun submitScore(mode: GameMode, score: Int) {
        scoreStore.submitScore(mode.name, score)
        sendStored()
    }

    override fun unlockAchievement(id: String) {
        scoreStore.unlockAchievement(id)
        sendStored()
    }

    override fun showLeaderboards() {
        if (client.isSignedIn) client.showLeaderboards() else runWhenConnected { client.showLeaderboards() }
    }

    override fun showAchievements() {
        if (client.isSignedIn) client.showAchievements() else runWhenConnected { client.showAchievements() }
    }

    override fun onPause() {
        scoreStore.save()
    }

    private fun sendStored() {
        if (!client.isSignedIn || !scoreStore.isDirty())
            return
        for (id in leaderboardIds) {
            val score = scoreStore.getScore(id)
            // Only positive scores are submitted.
            if (score > 0)
                client.submitScore(id, score.toLong())
        }
        for (achievement in scoreStore.getAchievements())
            client.unlockAchievement(achievement)
        // Reset comes after everything has been handed to the client, so the next send carries
        // only later entries.
        scoreStore.reset()
    }
}
