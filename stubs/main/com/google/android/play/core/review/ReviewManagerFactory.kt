// Stand-in for Play In-App Review's com.google.android.play.core.review.ReviewManagerFactory,
// ReviewManager and ReviewInfo (the library is not served here). requestReviewFlow hands out a
// ReviewInfo; launchReviewFlow counts the flow as shown.
// Test hook: `ReviewManagerFactory.launchCount: Int`, the review flows launched in this process.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task

object ReviewManagerFactory {
    @JvmStatic
    var launchCount = 0

    @JvmStatic
    fun create(context: Context): ReviewManager = StandInReviewManager()
}

interface ReviewManager {
    fun requestReviewFlow(): Task<ReviewInfo>

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void?>
}

class ReviewInfo internal constructor()

private class StandInReviewManager : ReviewManager {
    override fun requestReviewFlow(): Task<ReviewInfo> =
        Task<ReviewInfo>().also { it.finish(ReviewInfo()) }

    override fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void?> {
        ReviewManagerFactory.launchCount++
        return Task<Void?>().also { it.finish(null) }
    }
}
