/*
 * Keeps the best score for each leaderboard in a ValueStore and keeps a set of unlocked
 * achievement keys, persisting both to SharedPreferences. load fills them from preferences,
 * submitScore and unlockAchievement change them, and save writes them back: each score goes under
 * its leaderboard id as the string from ValueStore.sign, and the achievements go as one
 * comma-joined string under "ACH". The dirty flag turns true once any positive score or any
 * achievement is held, and only reset sets it back to false; reset also clears memory and
 * preferences together.
 */
package app.game

import android.content.SharedPreferences
import app.ui.ValueStore
import com.badlogic.gdx.utils.StringBuilder

class ScoreStore(private val preferences: SharedPreferences) {
    private var dirty = false
    private val scores = HashMap<String, ValueStore>()
    private val achievements = HashSet<String>()

    fun unlockAchievement(key: String) {
        // add returns false for a key already held, so a duplicate unlock leaves dirty unchanged.
        if (achievements.add(key))
            dirty = true
    }

    fun reset() {
        dirty = false
        scores.values.forEach { it.reset() }
        achievements.clear()
        preferences.edit().apply {
            clear()
            apply()
        }
    }

    fun getScore(leaderboardId: String): Int {
        val data = scores[leaderboardId]
        // An id that was never loaded or submitted yields 0.
        return data?.getState() ?: 0
    }

    fun load(leaderboardIds: List<String>) {
        for (leaderBoardId in leaderboardIds) {
            var store = scores[leaderBoardId]
            if (store == null) {
                store = ValueStore()
                scores[leaderBoardId] = store
            }
            // A missing key reads as the empty string, which still goes through verify.
            val data = preferences.getString(leaderBoardId, "") ?: ""
            store.verify(data, leaderBoardId)
            if (store.getState() > 0)
                dirty = true
        }
        (preferences.getString("ACH", "") ?: "").let { achievementData ->
            if (achievementData.length > 1) {
                // Strings of length 0 or 1 are skipped, and the empty piece left by the trailing
                // comma is filtered out, so "a,b," gives a and b.
                achievements.addAll(achievementData.split(",").filter { it.isNotEmpty() })
                if (achievements.size > 0)
                    dirty = true
            }
        }

    }

    fun save() {
        preferences.edit().run {
            for ((key, value) in scores) {
                // Only positive scores are written, so a score reset to 0 leaves its earlier
                // stored string in place.
                if (value.getState() > 0)
                    putString(key, value.sign(key))
            }
            if (achievements.size > 0) {
                StringBuilder().apply {
                    for (achievement in achievements) {
                        // Every key gets a trailing comma, which load's empty-piece filter
                        // discards.
                        append(achievement).append(",")
                    }
                }.toString().let {
                    putString("ACH", it)
                }
            }
            apply()
        }
    }

    fun submitScore(leaderboardId: String, score: Int) {
        // A new id gets an empty ValueStore registered first; the score is kept only if it beats
        // the held state.
        scores[leaderboardId].let {
            it ?: ValueStore().let { store ->
                scores[leaderboardId] = store
                store
            }
        }.let { store ->
            if (score > store.getState()) {
                store.setState(score)
                dirty = true
            }
        }
    }

    fun getAchievements(): Set<String> {
        // Returns the live set, so later unlocks and locks show through it.
        return achievements
    }

    fun isDirty(): Boolean {
        return dirty
    }

    fun lockAchievement(key: String) {
        // Neither dirty nor preferences change here; the removal reaches storage only through a
        // later save.
        achievements.remove(key)
    }

    fun resetScore(leaderboardId: String) {
        // Unknown ids are ignored, and dirty is not changed.
        scores[leaderboardId]?.setState(0)
    }

}
