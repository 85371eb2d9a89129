/*
 * Declares a readiness flag and a call that launches the review.
 */
package app.game

interface StatusProvider {
    val isReady: Boolean

    fun launchReview()
}
