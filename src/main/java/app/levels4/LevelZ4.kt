package app.levels4

import figure.Figure

/**
 * Two blocks with two more above, shifted one to the left; two rotations.
 */
class LevelZ4 : Figure() {
    init {
        setShape(2, 0, 1, 0, 2, 1, 0, 1, 1)
    }

    override fun getFigureName() = "Z4"
}
