package app.levels5

import figure.Figure

/**
 * A plus sign of five blocks; one rotation.
 */
class LevelX5 : Figure() {
    init {
        setShape(1, 0, 1, 1, 0, 1, 1, 1, 2, 2, 1)
    }

    override fun getFigureName() = "X5"
}
