// The start command's entry (see README): starts the game under Robolectric with the stand-in
// renderer, runs a few seconds of frames and prints the screen that shows.
package host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartGame {
    @Test
    fun start() {
        println(GameHost().start(seconds = System.getProperty("seconds", "3").toFloat()).describe())
    }
}
