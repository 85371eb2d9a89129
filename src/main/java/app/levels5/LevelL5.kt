package app.levels5

import figure.Figure

/**
 * Four blocks in a row with one above the right end; four rotations.
 */
class LevelL5 : Figure() {
    init {
        setShape(4, 0, 0, 0, 1, 0, 2, 0, 3, 1, 3)
    }

    override fun getFigureName() = "L5"
}
