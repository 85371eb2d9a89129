package app.game2

import com.badlogic.gdx.math.GridPoint2

/**
 * The three match patterns: filled squares of 2x2, 3 wide x 2 high and 3x3 cells, as
 * GridPoint2(row, column). Every call returns the same array, so callers compare patterns with ===.
 */
object PatternPresets {
    private val twoByTwo = arrayOf(GridPoint2(0, 0), GridPoint2(0, 1),
            GridPoint2(1, 0), GridPoint2(1, 1))
    private val threeByTwo = arrayOf(GridPoint2(0, 0), GridPoint2(0, 1), GridPoint2(0, 2),
            GridPoint2(1, 0), GridPoint2(1, 1), GridPoint2(1, 2))
    private val threeByThree = arrayOf(GridPoint2(0, 0), GridPoint2(0, 1), GridPoint2(0, 2),
            GridPoint2(1, 0), GridPoint2(1, 1), GridPoint2(1, 2),
            GridPoint2(2, 0), GridPoint2(2, 1), GridPoint2(2, 2))

    fun twoByTwo(): Array<GridPoint2> = twoByTwo
    fun threeByTwo(): Array<GridPoint2> = threeByTwo
    fun threeByThree(): Array<GridPoint2> = threeByThree

    // The stored pattern ids 1, 2 and 3 (GravityFieldSettings) name the same three arrays.
    fun defaultPattern(): Array<GridPoint2> = twoByTwo
    fun secondPattern(): Array<GridPoint2> = threeByTwo
    fun thirdPattern(): Array<GridPoint2> = threeByThree
}
