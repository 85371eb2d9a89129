package app.levels4

import figure.Figure

/**
 * Two blocks with two more above, shifted one to the right; two rotations.
 */
class LevelS4 : Figure() {
    init {
        setShape(2, 0, 0, 0, 1, 1, 1, 1, 2)
    }

    override fun getFigureName() = "S4"
}
