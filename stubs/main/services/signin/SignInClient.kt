// Stand-in for a game sign-in service with leaderboards and achievements (no such service is
// served here). The service's side lives in this process: the signed-in state, each
// leaderboard's best score and the unlocked achievements. Answers reach the caller on the main
// thread; showLeaderboards / showAchievements show what the service holds in a dialog.
// Test hooks (static, on SignInClient): `signedIn: Boolean` (read/write),
// `leaderboards: MutableMap<String, Long>` (best score per leaderboard id),
// `achievements: MutableSet<String>` (unlocked achievement ids).
package services.signin

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper

class SignInClient(private val activity: Activity) {
    private val handler = Handler(Looper.getMainLooper())

    val isSignedIn: Boolean
        get() = signedIn

    fun signIn(onResult: (Boolean) -> Unit) {
        handler.post {
            signedIn = true
            onResult(true)
        }
    }

    fun submitScore(leaderboardId: String, score: Long) {
        synchronized(leaderboards) {
            if (score > (leaderboards[leaderboardId] ?: Long.MIN_VALUE))
                leaderboards[leaderboardId] = score
        }
    }

    fun unlockAchievement(achievementId: String) {
        synchronized(achievements) { achievements.add(achievementId) }
    }

    fun showLeaderboards() {
        val text = synchronized(leaderboards) { leaderboards.entries.joinToString("\n") { "${it.key}: ${it.value}" } }
        show(text)
    }

    fun showAchievements() {
        val text = synchronized(achievements) { achievements.joinToString("\n") }
        show(text)
    }

    private fun show(text: String) {
        handler.post { AlertDialog.Builder(activity).setMessage(text).setPositiveButton(android.R.string.ok, null).show() }
    }

    companion object {
        @JvmStatic
        @Volatile
        var signedIn = false

        @JvmStatic
        val leaderboards: MutableMap<String, Long> = HashMap()

        @JvmStatic
        val achievements: MutableSet<String> = HashSet()
    }
}
