// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (the library
// is not served here). One instance per process, as getInstance gives; logEvent keeps each event
// in the order logged.
// Test hook: `loggedEvents: MutableList<String>` on the instance, the names logged so far.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    val loggedEvents: MutableList<String> = ArrayList()

    fun logEvent(name: String, params: Bundle?) {
        loggedEvents.add(name)
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: FirebaseAnalytics().also { instance = it }
    }
}
