/*
 * Declares two no-argument callbacks, onPause2 and onResume2.
 */
package app.game

interface LifecycleListener {
    fun onPause2()
    fun onResume2()
}
