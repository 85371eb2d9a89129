/*
 * Holds one lazily created ConsentFlagStore for the app's activities.
 */
package io.github.teldenia.tritbits

import android.app.Application
import app.game.ConsentFlagStore

class MyApplication : Application() {
    val component: ConsentFlagStore by lazy {
        ConsentFlagStore(this)
    }
}
