package services

import android.content.Context
import app.game2.CellState
import app.game2.GameMode
import app.ui.ValueStore
import org.robolectric.RuntimeEnvironment

/** The game's preferences ("tritbits.prefs"), as they are before the game starts. */
fun gamePrefs() = RuntimeEnvironment.getApplication().getSharedPreferences("tritbits.prefs", Context.MODE_PRIVATE)

/**
 * A saved 2x2 survival game whose 8x8 board is frozen all over: continuing it (the "four" button)
 * finds no room for the figure and ends the game with [score].
 */
fun saveStuckSurvivalGame(score: Int) {
    val m = GameMode.SURVIVAL_2X2.name
    val grid = (0 until 100).map { if (it / 10 < 8 && it % 10 < 8) CellState.FROZEN.ordinal * 10 else -1 }.joinToString(",")
    gamePrefs().edit()
        .putBoolean(m + "_SAVED", true)
        .putString("SC_$m", ValueStore().apply { setState(score) }.sign("SC_$m"))
        .putString("GR_$m", grid).putInt("GR_${m}_C", grid.hashCode())
        .putString("DISP_${m}_F", "O4").putString("DISP_${m}_N", "O4")
        .commit()
}
