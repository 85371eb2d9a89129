package app.levels4

import figure.Figure

/**
 * Four blocks in a row; two rotations.
 */
class LevelI4 : Figure() {
    init {
        setShape(2, 0, 0, 0, 1, 0, 2, 0, 3)
    }

    override fun getFigureName() = "I4"
}
