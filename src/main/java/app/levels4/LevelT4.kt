package app.levels4

import figure.Figure

/**
 * Three blocks in a row with one above the middle; four rotations.
 */
class LevelT4 : Figure() {
    init {
        setShape(4, 0, 0, 0, 1, 0, 2, 1, 1)
    }

    override fun getFigureName() = "T4"
}
