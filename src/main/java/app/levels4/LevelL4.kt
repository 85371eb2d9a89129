package app.levels4

import figure.Figure

/**
 * Three blocks in a row with one above the right end; four rotations.
 */
class LevelL4 : Figure() {
    init {
        setShape(4, 0, 0, 0, 1, 0, 2, 1, 2)
    }

    override fun getFigureName() = "L4"
}
