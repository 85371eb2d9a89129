/*
 * Starts the Play in-app review flow for the given activity and implements StatusProvider.
 */
package app.game

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory

class ReviewLauncher(private val activity: Activity) : StatusProvider {
    /**
     * Always reports ready; no state is kept between launchReview calls.
     */
    override val isReady: Boolean
        get() = true

    override fun launchReview() {
        // Each call creates a new ReviewManager and requests a fresh review flow.
        ReviewManagerFactory.create(activity).let { manager ->
            manager.requestReviewFlow().addOnCompleteListener { task ->
                if (task.isSuccessful)
                    // The flow launches only when the request succeeded; a failed request is
                    // dropped without a report.
                    manager.launchReviewFlow(activity, task.result)
            }
        }
    }
}
