package app.levels5

import figure.Figure

/**
 * Five blocks in a row; two rotations.
 */
class LevelI5 : Figure() {
    init {
        setShape(2, 0, 0, 0, 1, 0, 2, 0, 3, 0, 4)
    }

    override fun getFigureName() = "I5"
}
