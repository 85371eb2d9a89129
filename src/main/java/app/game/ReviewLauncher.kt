package app.game

import android.app.Activity
import y4.a_2
import y4.c_2

class ReviewLauncher(private val activity: Activity) : StatusProvider {
    /**
     * Always reports ready; no state is kept between refresh calls.
     */
    override val isReady: Boolean
        get() = true

    override fun refresh() {
        c_2.a(activity).let { manager ->
            manager.a().d { task ->
                if (task.q())
                    manager.b(activity, task.n() as a_2)
            }
        }
    }
}
