/*
 * Tracks one cell's gauge actor, level and state. setLevel forwards the level to the actor as its
 * step. clear resets the state to EMPTY and drops the actor, removing it from the stage, and so
 * returning it to its pool, only when asked; the level is kept.
 */
package app.game2

class GaugeController {
    private var actor: GaugeActor? = null
    private var level: Int = 0
    private var state: CellState = CellState.EMPTY

    fun clear(removeActor: Boolean) {
        state = CellState.EMPTY
        actor?.let {
            if (removeActor) it.remove()
        }
        actor = null
    }

    fun isEmpty(): Boolean = actor == null

    fun getLevel(): Int = level
    fun getState(): CellState = state
    fun getActor(): GaugeActor? = actor

    fun setState(state: CellState) {
        this.state = state
    }

    fun setActor(actor: GaugeActor?) {
        this.actor = actor
    }

    fun setLevel(newLevel: Int) {
        this.level = newLevel

        actor?.setStep(newLevel)
    }
}
