package app.levels4

import figure.Figure

/**
 * A 2x2 square; one rotation.
 */
class LevelO4 : Figure() {
    init {
        setShape(1, 0, 0, 0, 1, 1, 0, 1, 1)
    }

    override fun getFigureName() = "O4"
}
