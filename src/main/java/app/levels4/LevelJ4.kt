package app.levels4

import figure.Figure

/**
 * Three blocks in a row with one above the left end; four rotations.
 */
class LevelJ4 : Figure() {
    init {
        setShape(4, 0, 0, 0, 1, 0, 2, 1, 0)
    }

    override fun getFigureName() = "J4"
}
