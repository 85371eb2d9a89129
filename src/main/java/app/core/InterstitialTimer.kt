/*
 * Decides when the action resolver shows an interstitial. Nothing is ever shown while signed in.
 * Otherwise checkAndShow shows one only when six minutes have passed since it last showed one, and
 * either no level start has been counted or the check count is even. onLevelStart feeds the level
 * count. onFirstLevelCheck shows one only before any level start, and it does not restart the
 * six-minute window.
 */
package app.core

import app.game.ActionResolver
import app.game.TritbitsGame

class InterstitialTimer(private val actionResolver: ActionResolver) {

    private var levelStartCount = 0
    private var interstitialChecks = 0
    /**
     * Starting at 0 makes the six-minute test pass on the first check.
     */
    private var lastInterstitialTime: Long = 0
    private val shouldShowInterstitial: Boolean
        get() {
            if (TritbitsGame.getInstance().isSignedIn()) {
                return false
            }
            // The six-minute window (1000 * 60 * 6 = 360000 ms) counts from the last interstitial
            // that checkAndShow showed.
            val timePassed = System.currentTimeMillis() - lastInterstitialTime >= 1000 * 60 * 6
            val showInterstitial = levelStartCount == 0 || interstitialChecks % 2 == 0
            return timePassed && showInterstitial
        }

    fun onLevelStart() {
        levelStartCount += 1
    }

    fun onFirstLevelCheck() {
        if (TritbitsGame.getInstance().isSignedIn()) {
            return
        }

        if (levelStartCount == 0) {
            actionResolver.showInterstitial()
        }
    }

    fun checkAndShow(): Boolean {

        val showInterstitial = shouldShowInterstitial
        // The count rises after the decision is read. So the first call sees 0 (even) and may
        // show, and the second sees 1 and may not.
        interstitialChecks += 1

        if (showInterstitial) {
            lastInterstitialTime = System.currentTimeMillis()
            actionResolver.showInterstitial()
            return true
        }

        return false
    }
}
